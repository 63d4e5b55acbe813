/*
 * Reads, writes and summarises rows of the SQLite "timer" table through the supplied open helper.
 * Each method opens a database from the helper into the shared database field, runs one statement,
 * and closes it again. Rows with a NULL first_timer_id are listed as top-level timers, while rows
 * whose first_timer_id holds another timer's id are fetched or deleted through that id. Detail
 * queries map full rows with convertTimer. Report queries group start_at by day or month with
 * SQLite strftime, sum quantity, and map each group with convertDayTimer. The "like" variants put
 * "%" in front of the given type, so they match every type name that ends with it.
 */
package com.garretia.teo.baby.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.collect.Lists;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerRepository {

    private TimerSQLiteOpenHelper helper;

    /**
     * "yyyy-MM-dd HH:mm:ss" produces one of the time-string forms SQLite's strftime accepts, which
     * lets the report queries group on start_at directly. It is fixed-width, so text comparison
     * also orders by time.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SQLiteDatabase database;

    private TimerRepository(TimerSQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static TimerRepository getInstance(TimerSQLiteOpenHelper helper) {
        return new TimerRepository(helper);
    }

    /**
     * Writes every column. The type must not be null because toString is called on it. Returns the
     * new row id, or -1 if the insert fails.
     */
    public long insertTimer(TimerMapper timerMapper) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", timerMapper.getType().toString());
        values.put("duration", timerMapper.getDuration());
        values.put("quantity", timerMapper.getQuantity());

        values.put("start_at", DateUtils.format(timerMapper.getStartAt(), DATE_FORMAT));
        values.put("end_at", DateUtils.format(timerMapper.getEndAt(), DATE_FORMAT));
        values.put("first_timer_id", timerMapper.getFirstTimerId());

        values.put("switching", timerMapper.getSwitching());
        values.put("meta", timerMapper.getMeta());
        long timerId = database.insert("timer", null, values);
        database.close();
        return timerId;
    }

    /**
     * Changes only duration, quantity, the two times and meta. Type, first_timer_id and switching
     * stay as stored. The mapper must have an id.
     */
    public void updateTimer(TimerMapper timerMapper) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("duration", timerMapper.getDuration());
        values.put("quantity", timerMapper.getQuantity());
        values.put("start_at", DateUtils.format(timerMapper.getStartAt(), DATE_FORMAT));
        values.put("end_at", DateUtils.format(timerMapper.getEndAt(), DATE_FORMAT));
        values.put("meta", timerMapper.getMeta());
        database.update("timer", values, "id = ?", new String[]{timerMapper.getId().toString()});
        database.close();
    }

    public void deleteTimer(Integer timerId) {
        database = helper.getWritableDatabase();
        database.delete("timer", "id = ?",  new String[]{timerId.toString()});
        database.close();
    }

    /**
     * Removes every row whose first_timer_id equals the argument. The row whose own id equals the
     * argument is not touched by this statement.
     */
    public void deleteTimerByFirstTimerId(Integer firstTimerId) {
        database = helper.getWritableDatabase();
        database.delete("timer", "first_timer_id = ?",  new String[]{firstTimerId.toString()});
        database.close();
    }

    /**
     * Only top-level timers (first_timer_id NULL), latest start first. nums becomes the SQL LIMIT.
     */
    public List<TimerMapper> listTimerOrderbyStartAt(int nums) {
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("timer", null, "first_timer_id is null", null, null, null, "start_at desc", String.valueOf(nums));
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            timers.add(convertTimer(cursor));
        }
        cursor.close();
        database.close();
        return timers;
    }

    /**
     * Same filter as listTimerOrderbyStartAt, but ordered by id, i.e. most recently inserted first
     * rather than latest start.
     */
    public List<TimerMapper> listTimerOrderbyId(int nums) {
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("timer", null, "first_timer_id is null", null, null, null, "id desc", String.valueOf(nums));
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            timers.add(convertTimer(cursor));
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> listTimerByTypeAndStartAt(int nums, TimerType type, Date date) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(date, DATE_FORMAT);
        // Exact type, a start strictly before the given date, and ordered by id rather than start.
        // There is no first_timer_id filter, so linked rows are included.
        Cursor cursor = database.query("timer", null, "type = ? and start_at < ?", new String[]{type.toString(), startAt}, null, null, "id desc", String.valueOf(nums));
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            timers.add(convertTimer(cursor));
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAt(TimerType type, Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // Both ends of BETWEEN are inclusive.
        Cursor cursor = database.query("timer", null, "type = ? and start_at BETWEEN ? AND ?", new String[]{type.toString(), startAt, endAt}, null, null, "start_at desc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAtGroupByDay(TimerType type, String date) {
        database = helper.getReadableDatabase();
        // day is start_at reduced to eight digits (year, month, day) and total is the summed
        // quantity per group. Because type is filtered for equality, the bare type column is the
        // same for every row in a group.
        String[] columns = new String[]{"type", "strftime('%Y%m%d', start_at) as day", "sum(quantity) as total"};
        // The date argument must be six digits, year then month, to equal strftime('%Y%m'). Groups
        // never overlap, so sorting on start_at lists days newest first.
        Cursor cursor = database.query("timer", columns, "type = ? and strftime('%Y%m',start_at) = ?", new String[]{type.toString(), date}, "strftime('%Y%m%d', start_at)", null, "start_at desc", null);
        List<TimerMapper> timers = Lists.newArrayList();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertDayTimer(cursor, "yyyyMMdd");
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public TimerMapper findTimerByTypeAndStartAtGroupByDay(TimerType type, String date) {
        database = helper.getReadableDatabase();
        String[] columns = new String[]{"type", "strftime('%Y%m%d', start_at) as day", "sum(quantity) as total"};
        // Without GROUP BY, the sum makes SQLite return exactly one row even when nothing matches.
        // In that case type and total are NULL, and convertDayTimer then returns null. date must
        // be eight digits, year, month and day.
        Cursor cursor = database.query("timer", columns, "type = ? and strftime('%Y%m%d',start_at) = ?", new String[]{type.toString(), date}, null, null, null, null);
        TimerMapper result = null;
        while(cursor.moveToNext()) {
            result = convertDayTimer(cursor, "yyyyMMdd");
        }
        cursor.close();
        database.close();
        return result;
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAtGroupByMonth(TimerType type, String date) {
        database = helper.getReadableDatabase();
        String[] columns = new String[]{"type", "strftime('%Y%m', start_at) as day", "sum(quantity) as total"};
        // Groups by month within one year, so date is four digits. Each result's period is six
        // digits, parsed with "yyyyMM".
        Cursor cursor = database.query("timer", columns, "type = ? and strftime('%Y',start_at) = ?", new String[]{type.toString(), date}, "strftime('%Y%m', start_at)", null, "start_at desc", null);
        List<TimerMapper> timers = Lists.newArrayList();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertDayTimer(cursor, "yyyyMM");
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAt(String type, Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // A leading wildcard only, so the type must end with the given text. For example, "FEED"
        // matches both LEFT_FEED and RIGHT_FEED. SQLite's LIKE ignores ASCII case.
        String innerType = "%" + type;
        Cursor cursor = database.query("timer", null, "type like ? and start_at BETWEEN ? AND ?", new String[]{innerType, startAt, endAt}, null, null, "start_at desc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public TimerMapper findTimerByTypeLikeAndStartAtGroupByDay(String type, String date) {
        database = helper.getReadableDatabase();
        String[] columns = new String[]{"type", "strftime('%Y%m%d', start_at) as day", "sum(quantity) as total"};
        String innerType = "%" + type;
        // One summed row for the day across every type ending in the given text. The type column
        // then comes from one of the matched rows.
        Cursor cursor = database.query("timer", columns, "type like ? and strftime('%Y%m%d',start_at) = ?", new String[]{innerType, date}, null, null, null, null);
        TimerMapper result = null;
        while(cursor.moveToNext()) {
            result = convertDayTimer(cursor, "yyyyMMdd");
        }
        cursor.close();
        database.close();
        return result;
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtGroupByDay(String type, String date) {
        database = helper.getReadableDatabase();
        String[] columns = new String[]{"type", "strftime('%Y%m%d', start_at) as day", "sum(quantity) as total"};
        String innerType = "%" + type;
        // With LIKE, one day's group can mix several types. The sum covers all of them, but the
        // type returned is taken from just one row of the group.
        Cursor cursor = database.query("timer", columns, "type like ? and strftime('%Y%m',start_at) = ?", new String[]{innerType, date}, "strftime('%Y%m%d', start_at)", null, "start_at desc", null);
        List<TimerMapper> timers = Lists.newArrayList();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertDayTimer(cursor, "yyyyMMdd");
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtGroupByMonth(String type, String date) {
        database = helper.getReadableDatabase();
        String[] columns = new String[]{"type", "strftime('%Y%m', start_at) as day", "sum(quantity) as total"};
        String innerType = "%" + type;
        // Monthly version of the query above, with the same mixed-type grouping and a four-digit
        // year as date.
        Cursor cursor = database.query("timer", columns, "type like ? and strftime('%Y',start_at) = ?", new String[]{innerType, date}, "strftime('%Y%m', start_at)", null, "start_at desc", null);
        List<TimerMapper> timers = Lists.newArrayList();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertDayTimer(cursor, "yyyyMM");
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByBetweenStartAt(Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // Every type within the inclusive range, including linked rows.
        Cursor cursor = database.query("timer", null, "start_at BETWEEN ? AND ?", new String[]{startAt, endAt}, null, null, "start_at desc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByBetweenStartAtAndFirstTimerIdIsNotNull(Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // Only feed rows that are linked to a first timer, in insertion order. The type names are
        // fixed in the SQL rather than bound.
        Cursor cursor = database.query("timer", null, "(type = 'LEFT_FEED' OR type = 'RIGHT_FEED') AND first_timer_id IS NOT NULL and start_at BETWEEN ? AND ?", new String[]{startAt, endAt}, null, null, "id asc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAtOrEndAt(TimerType type, Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // A timer matches when its start or its end falls inside the window. A timer that starts
        // before the window and ends after it matches neither test and is not returned.
        Cursor cursor = database.query("timer", null, "type = ? and ((start_at BETWEEN ? AND ?) or (end_at BETWEEN ? AND ?))", new String[]{type.toString(), startAt, endAt, startAt, endAt}, null, null, "start_at desc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtOrEndAt(String type, Date startDate, Date endDate) {
        database = helper.getReadableDatabase();
        String startAt = DateUtils.format(startDate, DATE_FORMAT);
        String endAt = DateUtils.format(endDate, DATE_FORMAT);
        // Same overlap test as the previous method, with the suffix LIKE on type.
        Cursor cursor = database.query("timer", null, "type like ? and ((start_at BETWEEN ? AND ?) or (end_at BETWEEN ? AND ?))", new String[]{"%" + type, startAt, endAt, startAt, endAt}, null, null, "start_at desc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    public TimerMapper findTimerOneByType(String type) {
        database = helper.getReadableDatabase();
        // A wildcard on both sides, so the text may appear anywhere in the type name. id desc with
        // LIMIT 1 gives the most recently inserted match.
        String innerType = "%" + type + "%";
        Cursor cursor = database.query("timer", null, "type like ?", new String[]{innerType}, null, null, "id desc", String.valueOf(1));
        TimerMapper timerMapper = null;
        while(cursor.moveToNext()) {
            timerMapper = convertTimer(cursor);
        }
        cursor.close();
        database.close();
        return timerMapper;
    }

    public List<TimerMapper> findTimerByFirstTimerId(Integer firstTimerId) {
        database = helper.getReadableDatabase();
        Cursor cursor = database.query("timer", null, "first_timer_id = ?", new String[]{firstTimerId.toString()}, null, null, "id asc", null);
        List<TimerMapper> timers = new ArrayList<>();
        while(cursor.moveToNext()) {
            TimerMapper timerMapper = convertTimer(cursor);
            timers.add(timerMapper);
            Log.i("TIMER", timerMapper.toString());
        }
        cursor.close();
        database.close();
        return timers;
    }

    /**
     * The top-level timer with the latest start, or null if the table has none.
     */
    public TimerMapper lastTimerOrderbyStartAt() {
        List<TimerMapper> timers = listTimerOrderbyStartAt(1);
        if (timers != null && !timers.isEmpty()) {
            return timers.get(0);
        }
        return null;
    }

    /**
     * The most recently inserted top-level timer, or null if there is none.
     */
    public TimerMapper lastTimerOrderbyId() {
        List<TimerMapper> timers = listTimerOrderbyId(1);
        if (timers != null && !timers.isEmpty()) {
            return timers.get(0);
        }
        return null;
    }

    public TimerMapper findOne(Integer timerId) {
        database = helper.getReadableDatabase();
        // Bound as text and limited to one row, so the loop runs at most once. null comes back
        // when nothing matches.
        Cursor cursor = database.query("timer", null, "id = ?", new String[]{String.valueOf(timerId)}, null, null, null, String.valueOf(1));
        TimerMapper timerMapper = null;
        while(cursor.moveToNext()) {
            timerMapper = convertTimer(cursor);
        }
        cursor.close();
        database.close();
        return timerMapper;
    }

    /**
     * The highest-id timer of this type that started before the given date, or null.
     */
    public TimerMapper lastTimerByTypeAndStartAt(TimerType type, Date date) {
        List<TimerMapper> timers = listTimerByTypeAndStartAt(1, type, date);
        if (timers != null && !timers.isEmpty()) {
            return timers.get(0);
        }
        return null;
    }

    private TimerMapper convertTimer(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
        String startAt = cursor.getString(cursor.getColumnIndex("start_at"));
        String endAt = cursor.getString(cursor.getColumnIndex("end_at"));
        // getInt returns 0 for NULL, so any value that is not positive becomes null. This keeps
        // top-level timers reporting no first timer.
        Integer firstTimerId = (cursor.getInt(cursor.getColumnIndex("first_timer_id")) > 0)
                ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex("first_timer_id"))) : null;
        // A NULL switching column reads as 0.
        Integer switching = cursor.getInt(cursor.getColumnIndex("switching"));
        String meta = cursor.getString(cursor.getColumnIndex("meta"));
        return new TimerMapper(Integer.valueOf(id)
                    , TimerType.valueOf(type)
                    , Long.valueOf(duration)
                    , Integer.valueOf(quantity)
                    , DateUtils.getDate(startAt, DATE_FORMAT)
                    , DateUtils.getDate(endAt, DATE_FORMAT)
                    , firstTimerId
                    , switching
                    , meta);
    }

    /**
     * Maps an aggregate row. The day alias holds the period text in the same shape as timeFormat
     * ("yyyyMMdd" for days, "yyyyMM" for months), and total holds the summed quantity.
     */
    private TimerMapper convertDayTimer(Cursor cursor, String timeFormat) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        int quantity = cursor.getInt(cursor.getColumnIndex("total"));
        String period = cursor.getString(cursor.getColumnIndex("day"));
        // This is the empty-match row of the ungrouped day queries, where type is NULL. Returning
        // null here keeps TimerType.valueOf from being called with null.
        if (type == null) return null;
        return new TimerMapper(TimerType.valueOf(type)
                            , Integer.valueOf(quantity)
                            , period
                            , timeFormat);
    }
}
