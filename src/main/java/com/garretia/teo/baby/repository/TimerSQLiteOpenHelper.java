/*
 * Defines the SQLite schema of five tables (timer, user, active_timer, grow, memo) and brings
 * older files up to date. SQLiteOpenHelper calls onCreate when the file is first made, and
 * onUpgrade when the stored version is below the one given to the constructor, which
 * TimerSQLiteHandler sets to 15. onUpgrade adds later columns and then reruns onCreate, so the
 * create statements must stay repeatable.
 */
package com.garretia.teo.baby.repository;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimerSQLiteOpenHelper extends SQLiteOpenHelper {

    public TimerSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public TimerSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses if not exists because onUpgrade calls this method on a file whose
        // tables already exist. Date defaults use SQLite's current_timestamp, which is UTC text in
        // the same yyyy-MM-dd HH:mm:ss pattern as the repositories' DATE_FORMAT.
        String sql = "create table if not exists timer ( " +
                "id integer primary key autoincrement, " +
                "type text, " +
                "duration integer, " +
                "quantity long, " +
                "start_at datetime default current_timestamp, " +
                "end_at datetime default current_timestamp, " +
                "first_timer_id integer, " +
                "switching integer default 0, " +
                "meta text)";

        db.execSQL(sql);

        sql = "create table if not exists user ( " +
                "id integer primary key autoincrement, " +
                "nickname text, " +
                "name text, " +
                "image text, " +
                "gender text, " +
                "birthday datetime default current_timestamp, " +
                "meta text )";

        db.execSQL(sql);

        sql = "create table if not exists active_timer ( " +
                "id integer primary key autoincrement, " +
                "type text, " +
                "timer_type text, " +
                "start_at datetime default current_timestamp, " +
                "pause_at datetime default current_timestamp, " +
                "pause integer default 0, " +
                "elapse_real_time integer, " +
                "first_timer_id integer, " +
                "meta text )";

        db.execSQL(sql);

        sql = "create table if not exists grow ( " +
                "id integer primary key autoincrement, " +
                "height real, " +
                "weight real, " +
                "date datetime default current_timestamp, " +
                "create_at datetime default current_timestamp, " +
                "meta text )";

        db.execSQL(sql);

        // timer_id holds a timer row's id, and TimerSQLiteHandler's timer deletes use it to find
        // memos. No foreign key is declared, so SQLite itself never removes memos.
        sql = "create table if not exists memo ( " +
                "id integer primary key autoincrement, " +
                "memo text, " +
                "timer_id integer, " +
                "type text, " +
                "start_at datetime default current_timestamp, " +
                "end_at datetime default current_timestamp, " +
                "create_at datetime default current_timestamp, " +
                "meta text )";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The guards chain. A file at version 13 runs both blocks, one at 14 runs only the second,
        // and one at 15 runs neither. A fresh file gets these columns from onCreate and never
        // comes here.
        if (oldVersion < 14) {
            sqLiteDatabase.execSQL("alter table timer add column first_timer_id integer");
            sqLiteDatabase.execSQL("alter table active_timer add column first_timer_id integer");

        }

        if (oldVersion < 15) {
            sqLiteDatabase.execSQL("alter table timer add column switching integer default 0");
        }

        // Running onCreate last adds any table the old file lacks. Existing tables are left as
        // they are, so column changes must go in the guarded blocks above.
        this.onCreate(sqLiteDatabase);
    }
}
