/*
 * Reads, inserts and deletes rows of the SQLite table active_timer through a
 * TimerSQLiteOpenHelper, converting between rows and ActiveTimerMapper objects. Dates are stored
 * as text in one fixed format, written by getActiveTimerValues and parsed back by
 * convertActiveTimer. Each public method fetches a database from the helper into the shared
 * database field before using it. A row's type column separates kinds of active timer, and lookups
 * and deletions are done by that type.
 */
package com.garretia.teo.baby.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garretia.teo.baby.repository.mapper.ActiveTimerMapper;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.Date;

public class ActiveTimerRepository {

    private SQLiteDatabase database;
    private TimerSQLiteOpenHelper helper;
    /**
     * Used both to write and to parse dates; changing it means rows already stored in the old
     * format no longer match when read back.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private ActiveTimerRepository(TimerSQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a new repository on each call; separate instances share only the helper passed in.
     */
    public static ActiveTimerRepository getInstance(TimerSQLiteOpenHelper helper) {
        return new ActiveTimerRepository(helper);
    }

    /**
     * Returns the active_timer row of the given type with the latest start_at, or null when there
     * is no such row.
     */
    public ActiveTimerMapper findActiveTimerOne(ActiveType activeType){
        database = helper.getReadableDatabase();

        // Sorting the text column gives time order because the year-first, zero-padded format
        // sorts the same as the moment it encodes; the limit of one keeps only the newest row.
        Cursor c = database.query("active_timer", null, "type = ?", new String[]{activeType.toString()}, null, null,
                "start_at desc" , String.valueOf(1));

        ActiveTimerMapper activeTimer = null;
        // Only the last row read is kept; with the limit of one the loop body runs at most once.
        while (c.moveToNext()) {
            activeTimer = convertActiveTimer(c);
            Log.i("ACTIVE_TIMER" , activeTimer.toString());
        }

        c.close();
        database.close();

        return activeTimer;
    }



    /**
     * Inserts the mapper as a new row and returns SQLiteDatabase.insert's result, the new row id,
     * or -1 when the insert fails.
     */
    public long saveActiveTimer(ActiveTimerMapper activeTimer) {
        database = helper.getWritableDatabase();

        ContentValues values = getActiveTimerValues(activeTimer);
        long id = database.insert("active_timer", null, values);

        database.close();

        return id;
    }


    /**
     * Removes every active_timer row of the given type; no row matching is not an error.
     */
    public void deleteActiveTimer(ActiveType activeType) {
        database = helper.getWritableDatabase();

        database.delete("active_timer", " type = ?",
                new String[]{activeType.toString()});

    }

    /**
     * Builds the column values for an insert. The id is put only when present, so a null id lets
     * SQLite assign one; the other columns are always put.
     */
    private ContentValues getActiveTimerValues(ActiveTimerMapper activeTimer) {
        ContentValues values = new ContentValues();
        if (activeTimer.getId() != null) {
            values.put("id", activeTimer.getId());
        }
        values.put("type" , activeTimer.getType().toString());
        values.put("timer_type", activeTimer.getTimerType().toString());
        values.put("start_at", DateUtils.format(activeTimer.getStartAt(), DATE_FORMAT));
        values.put("pause_at", DateUtils.format(activeTimer.getPauseAt(), DATE_FORMAT));
        values.put("elapse_real_time", activeTimer.getElapseRealTime());
        values.put("pause", activeTimer.getPause());
        values.put("first_timer_id" , activeTimer.getFirstTimerId());
        values.put("meta", activeTimer.getMeta());

        return values;
    }

    /**
     * Reads the row the cursor is positioned on into an ActiveTimerMapper; the caller must move
     * the cursor first.
     */
    private ActiveTimerMapper convertActiveTimer(Cursor c) {
        int id = c.getInt(c.getColumnIndex("id"));

        String type = c.getString(c.getColumnIndex("type"));
        String timerType = c.getString(c.getColumnIndex("timer_type"));
        String startAt = c.getString(c.getColumnIndex("start_at"));
        String pauseAt = c.getString(c.getColumnIndex("pause_at"));

        Date now = new Date();
        // A missing pause_at becomes the time of reading, so a timer never paused reports now as
        // its pause time.
        Date dPauseAt = (pauseAt != null) ? DateUtils.getDate(pauseAt ,DATE_FORMAT ) : now;
        long elapseRealTime = c.getLong(c.getColumnIndex("elapse_real_time"));
        int pause = c.getInt(c.getColumnIndex("pause"));
        String meta = c.getString(c.getColumnIndex("meta"));
        
        // A stored value of 0 or less means there is no first timer
        Integer firstTimerId = null;
        int iFirstTimerId = c.getInt(c.getColumnIndex("first_timer_id"));
        if (iFirstTimerId > 0){
            firstTimerId = c.getInt(c.getColumnIndex("first_timer_id"));
        }


        // The type columns are turned back with valueOf, so they must hold text that valueOf
        // accepts, as written by getActiveTimerValues via toString.
        return new ActiveTimerMapper(id, ActiveType.valueOf(type), TimerType.valueOf(timerType),
                DateUtils.getDate(startAt, DATE_FORMAT), dPauseAt, elapseRealTime, pause , firstTimerId, meta);
    }
    

}
