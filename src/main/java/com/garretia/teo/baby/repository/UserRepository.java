/*
 * Stores and reads the user profile in the user table. insertUser checks for an existing row
 * through findUserOne and, if it finds one, updates that row instead of adding another.
 * getUserValues builds the columns for both insert and update, and convertUser turns a cursor row
 * back into a UserMapper. Each method fetches the database from the shared helper first.
 */
package com.garretia.teo.baby.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UserRepository {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimerSQLiteOpenHelper helper;

    private SQLiteDatabase database;

    private UserRepository(TimerSQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Despite the name, this builds a new repository on every call; all of them share the helper
     * passed in.
     */
    public static UserRepository getInstance(TimerSQLiteOpenHelper helper) {
        return new UserRepository(helper);
    }

    /**
     * Changes the caller's object. For example, with a stored row of id 3, inserting a user with
     * no id updates row 3 and leaves user.getId() at 3.
     */
    public void insertUser(UserMapper user) {
        database = helper.getWritableDatabase();

        UserMapper selectUser = findUserOne();

        if (selectUser != null) {
            user.setId(selectUser.getId());
            updateUser(user);
        } else {
            database.insert("user", null, getUserValues(user));
        }
    }

    /**
     * The user's id must be set, or the toString call throws. Null name, nickname, image and
     * birthday leave those columns as they are, and so does a null meta. Gender is always
     * written, as getUserValues shows.
     */
    public void updateUser(UserMapper user) {
        database = helper.getWritableDatabase();

        database.update("user", getUserValues(user), "id = ?", new String[]{ user.getId().toString() });
    }

    public UserMapper findUserOne() {
        database = helper.getReadableDatabase();

        // Descending id with a limit of 1 gives the newest row if several exist; an empty table
        // gives null.
        Cursor cursor = database.query("user", null, null, null, null, null, "id desc", String.valueOf(1));

        List<UserMapper> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            list.add(convertUser(cursor));
        }

        cursor.close();

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    private UserMapper convertUser(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String gender = cursor.getString(cursor.getColumnIndex("gender"));
        String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        String meta = cursor.getString(cursor.getColumnIndex("meta"));

        // Gender is null only when the column is null. Any other text must be a GenderType
        // constant name, or valueOf throws IllegalArgumentException.
        GenderType genderType = null;
        if (gender != null) {
            genderType = GenderType.valueOf(gender);
        }

        return new UserMapper(id
                , nickname
                , name
                , image
                , DateUtils.getDate(birthday, DATE_FORMAT)
                , genderType
                , meta);
    }

    private ContentValues getUserValues(UserMapper user) {
        ContentValues contentValues = new ContentValues();

        // When set, the id is written too. On update this is the row's own id; on insert it forces
        // that explicit id.
        if (user.getId() != null) {
            contentValues.put("id", user.getId());
        }

        if (user.getName() != null) {
            contentValues.put("name", user.getName());
        }

        if (user.getNickname() != null) {
            contentValues.put("nickname", user.getNickname());
        }

        if (user.getImage() != null) {
            contentValues.put("image", user.getImage());
        }

        // Because a null gender is written as MALE, an update with a mapper that has no gender
        // replaces any other stored gender with MALE.
        if (user.getGenderType() != null) {
            contentValues.put("gender", user.getGenderType().toString());
        } else {
            contentValues.put("gender", GenderType.MALE.toString());
        }

        // Written in the same pattern convertUser reads back, so the value round-trips to the
        // second and milliseconds are dropped.
        if (user.getBirthday() != null) {
            contentValues.put("birthday", DateUtils.format(user.getBirthday(), DATE_FORMAT));
        }

        // A null meta leaves the stored alarm and chat id as they are.
        if (user.getMeta() != null) {
            contentValues.put("meta", user.getMeta());
        }

        return contentValues;
    }
}
