/*
 * Stores rows of height, weight and date in the SQLite table grow through a TimerSQLiteOpenHelper
 * and maps them to GrowMapper objects. Dates go in and out as text in one fixed format, written by
 * getGrowValues and parsed by convertGrow. Each public method fetches a database from the helper
 * into the shared database field. Reads order by the date text, so the newest entry comes first,
 * and updates fall back to an insert for records without an id.
 */
package com.garretia.teo.baby.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class GrowRepository {

    private SQLiteDatabase database;
    private TimerSQLiteOpenHelper helper;

    /**
     * Year-first and zero-padded, so sorting the text sorts by time; changing it means rows
     * already stored no longer match when parsed.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private GrowRepository(TimerSQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a new repository on each call; separate instances share only the helper passed in.
     */
    public static GrowRepository getInstance(TimerSQLiteOpenHelper helper) {
        return new GrowRepository(helper);
    }

    /**
     * Inserts the record and returns SQLiteDatabase.insert's result, the new row id, or -1 when
     * the insert fails.
     */
    public long saveGrow(GrowMapper grow) {
        database = helper.getWritableDatabase();

        ContentValues values = getGrowValues(grow);
        long id = database.insert("grow", null, values);

        database.close();

        return id;
    }

    /**
     * Returns the row with the latest date, or null when the table is empty; the limit of one
     * keeps only that row.
     */
    public GrowMapper findGrowOne() {
        database = helper.getReadableDatabase();

        Cursor c = database.query("grow", null, null, null, null, null,
                "date desc" , String.valueOf(1));

        List<GrowMapper> grows = new ArrayList<GrowMapper>();
        while (c.moveToNext()) {
            grows.add(convertGrow(c));
        }
        c.close();

        if (grows != null && !grows.isEmpty()) {
            return grows.get(0);
        } else {
            return null;
        }
    }


    /**
     * Returns the row with the given id, or null when none matches; a null id becomes the text
     * null through String.valueOf, matches no row, and so also gives null.
     */
    public GrowMapper findGrowOne(Integer id) {
        database = helper.getReadableDatabase();

        Cursor c = database.query("grow", null, "id = ?",  new String[]{ String.valueOf(id) }   , null, null,
                null, String.valueOf(1));

        List<GrowMapper> grows = new ArrayList<GrowMapper>();
        while (c.moveToNext()) {
            grows.add(convertGrow(c));
        }
        c.close();

        if (grows != null && !grows.isEmpty()) {
            return grows.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns all rows newest first by date; an empty table gives an empty list, not null.
     */
    public List<GrowMapper> findGrows() {
        database = helper.getReadableDatabase();

        Cursor c = database.query("grow", null, null, null, null,
                null, "date desc", null);

        List<GrowMapper> rtns = new ArrayList<GrowMapper>();
        while (c.moveToNext()) {
            rtns.add(convertGrow(c));
        }
        c.close();
        return rtns;
    }

    /**
     * The id must not be null, since toString is called on it to build the argument.
     */
    public void deleteGrow(Integer id) {
        database = helper.getWritableDatabase();

        database.delete("grow", "id = ?",
                new String[]{id.toString()});

        database.close();

    }

    /**
     * With no id, the record is inserted through saveGrow, which opens and closes its own
     * database. Otherwise the row with that id is overwritten with the non-null fields from
     * getGrowValues, so columns whose field is null keep their stored values.
     */
    public void updateGrow(GrowMapper grow) {

        database = helper.getWritableDatabase();

        if (grow.getId() == null) {
            saveGrow(grow);
        } else {
            database.update("grow", getGrowValues(grow), "id = ?", new String[]{grow.getId().toString()});
        }
    }

    /**
     * Only non-null fields are put, so an insert leaves missing columns at their defaults and an
     * update leaves them unchanged; meta is always put, even when it is null.
     */
    private ContentValues getGrowValues(GrowMapper grow) {
        ContentValues values = new ContentValues();
        if (grow.getId() != null) {
            values.put("id", grow.getId());
        }
        if (grow.getHeight() != null) {
            values.put("height", grow.getHeight());
        }
        if (grow.getWeight() != null) {
            values.put("weight", grow.getWeight());
        }
        if (grow.getDate() != null) {
            values.put("date", DateUtils.format(grow.getDate(), DATE_FORMAT));
        }
        if (grow.getCreateAt() != null) {
            values.put("create_at", DateUtils.format(grow.getCreateAt(), DATE_FORMAT));
        }
        values.put("meta", grow.getMeta());
        return values;
    }

    /**
     * Reads the row the cursor is positioned on; the caller moves the cursor and closes it
     * afterwards.
     */
    private GrowMapper convertGrow(Cursor c) {
        int id = c.getInt(c.getColumnIndex("id"));
        float height = c.getFloat(c.getColumnIndex("height"));
        float weight = c.getFloat(c.getColumnIndex("weight"));
        String date = c.getString(c.getColumnIndex("date"));
        String createAt = c.getString(c.getColumnIndex("create_at"));
        String meta = c.getString(c.getColumnIndex("meta"));

        return new GrowMapper(id, height, weight, DateUtils.getDate(date, DATE_FORMAT)
                , DateUtils.getDate(createAt, DATE_FORMAT)
                , meta);
    }
}
