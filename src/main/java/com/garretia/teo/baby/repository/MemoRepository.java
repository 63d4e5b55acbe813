/*
 * Reads and writes memo rows in the SQLite "memo" table through the supplied open helper. Each
 * public method opens a readable or writable database from the helper, keeps it in the shared
 * database field, runs one insert, query, update or delete, and turns result rows into MemoMapper
 * objects with convertMemo. Writes build their column values in getMemoValues. Dates are stored as
 * text in DATE_FORMAT, so text comparisons and ordering on start_at follow time order.
 */
package com.garretia.teo.baby.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoRepository {

    private TimerSQLiteOpenHelper helper;

    /**
     * Fixed-width, zero-padded and largest unit first, so comparing two stored strings character
     * by character orders them by time. convertMemo parses with the same pattern, so stored text
     * and this pattern must stay in step.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shared by every method and replaced by each call that opens the database.
     */
    private SQLiteDatabase database;

    private MemoRepository(TimerSQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a new repository on every call; nothing is cached between callers.
     */
    public static MemoRepository getInstance(TimerSQLiteOpenHelper helper) {
        return new MemoRepository(helper);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. If the
     * mapper already carries an id, getMemoValues includes it, so the row is inserted under that
     * id.
     */
    public long saveMemo(MemoMapper memoMapper) {
        database = helper.getWritableDatabase();
        ContentValues values = getMemoValues(memoMapper);
        long memoId = database.insert("memo", null, values);
        database.close();
        return memoId;
    }

    public MemoMapper findMemoOne(Integer memoId) {
        database = helper.getReadableDatabase();
        // The id is bound as text and the query is limited to one row, so at most one memo comes
        // back.
        Cursor cursor = database.query("memo", null, "id = ?", new String[]{String.valueOf(memoId)}, null, null, null, String.valueOf(1));
        List<MemoMapper> memos = new ArrayList<>();
        while(cursor.moveToNext()) {
            memos.add(convertMemo(cursor));
        }
        cursor.close();
        // No matching row gives null.
        if (memos != null && !memos.isEmpty()) {
            return memos.get(0);
        }
        return null;
    }

    public MemoMapper findMemoByTimerId(Integer timerId) {
        database = helper.getReadableDatabase();
        // No order is given, so if several memos share the timer id, this query does not define
        // which one is returned.
        Cursor cursor = database.query("memo", null, "timer_id = ?", new String[]{String.valueOf(timerId)}, null, null, null, String.valueOf(1));
        List<MemoMapper> memos = new ArrayList<>();
        while(cursor.moveToNext()) {
            memos.add(convertMemo(cursor));
        }
        cursor.close();
        if (memos != null && !memos.isEmpty()) {
            return memos.get(0);
        }
        return null;
    }

    public List<MemoMapper> findMemos() {
        database = helper.getReadableDatabase();
        // Every memo, newest start first, using the text order of start_at.
        Cursor cursor = database.query("memo", null, null, null, null, null, "start_at desc", null);
        List<MemoMapper> memos = new ArrayList<>();
        while(cursor.moveToNext()) {
            memos.add(convertMemo(cursor));
        }
        cursor.close();
        return memos;
    }

    public List<MemoMapper> findMemoByStartAt(Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // BETWEEN includes both ends, so a range from a day's 00:00:00 to its 23:59:59 covers that
        // whole day.
        Cursor cursor = database.query("memo", null, "start_at BETWEEN ? AND ?", new String[]{startAt, endAt}, null, null, "start_at asc", null);
        List<MemoMapper> memos = new ArrayList<>();
        while(cursor.moveToNext()) {
            memos.add(convertMemo(cursor));
        }
        cursor.close();
        database.close();
        return memos;
    }

    public void deleteMemo(Integer memoId) {
        database = helper.getWritableDatabase();
        database.delete("memo", "id = ?",  new String[]{memoId.toString()});
        database.close();
    }

    public void updateMemo(MemoMapper memoMapper) {
        database = helper.getWritableDatabase();
        // A mapper without an id is treated as new and inserted through saveMemo. Otherwise the
        // row with that id is updated.
        if (memoMapper.getId() == null) {
            saveMemo(memoMapper);
        } else {
            database.update("memo", getMemoValues(memoMapper), "id = ?", new String[]{memoMapper.getId().toString()});
        }
    }

    /**
     * Null fields are left out, so an update keeps the stored column and an insert falls back to
     * the column default. meta is always put, so a null meta writes NULL.
     */
    private ContentValues getMemoValues(MemoMapper memoMapper) {
        ContentValues values = new ContentValues();
        if (memoMapper.getId() != null) {
            values.put("id", memoMapper.getId());
        }
        if (memoMapper.getMemo() != null) {
            values.put("memo", memoMapper.getMemo());
        }
        if (memoMapper.getTimerId() != null) {
            values.put("timer_id", memoMapper.getTimerId());
        }
        if (memoMapper.getType() != null) {
            // convertMemo reads this back with MemoType.valueOf, so the stored text must be the
            // constant's name.
            values.put("type", memoMapper.getType().toString());
        }
        if (memoMapper.getStartAt() != null) {
            values.put("start_at", DateUtils.format(memoMapper.getStartAt(), DATE_FORMAT));
        }
        if (memoMapper.getEndAt() != null) {
            values.put("end_at", DateUtils.format(memoMapper.getEndAt(), DATE_FORMAT));
        }
        if (memoMapper.getCreateAt() != null) {
            values.put("create_at", DateUtils.format(memoMapper.getCreateAt(), DATE_FORMAT));
        }
        values.put("meta", memoMapper.getMeta());
        return values;
    }

    /**
     * Columns are looked up by name. Cursor.getInt returns 0 for a NULL column, so a memo with no
     * timer_id comes back with timer id 0.
     */
    private MemoMapper convertMemo(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String memo = cursor.getString(cursor.getColumnIndex("memo"));
        int timerId = cursor.getInt(cursor.getColumnIndex("timer_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String startAt = cursor.getString(cursor.getColumnIndex("start_at"));
        String endAt = cursor.getString(cursor.getColumnIndex("end_at"));
        String createAt = cursor.getString(cursor.getColumnIndex("create_at"));
        String meta = cursor.getString(cursor.getColumnIndex("meta"));
        return new MemoMapper(Integer.valueOf(id)
                , memo
                , Integer.valueOf(timerId)
                , MemoType.valueOf(type)
                , DateUtils.getDate(startAt, DATE_FORMAT)
                , DateUtils.getDate(endAt, DATE_FORMAT)
                , DateUtils.getDate(createAt, DATE_FORMAT)
                , meta);
    }
}
