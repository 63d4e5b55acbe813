package com.garretia.teo.baby;

import android.app.Application;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for every test. The app keeps one database handler for its
 * whole life, so a new application starts without one, as a new process would.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field handler = TimerSQLiteHandler.class.getDeclaredField("handler");
            handler.setAccessible(true);
            handler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
