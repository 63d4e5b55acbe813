/*
 * Timer variant whose TimerType is chosen per instance by the caller of the factory, and the only
 * one of these variants that keeps a first-timer id. That id lets Timer.complete link a second
 * action to an earlier record through insertTimer.
 */
package com.garretia.teo.baby.domain;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.widget.TeoChronometer;

public class Feed extends Timer {

    private TimerType timerType;
    /**
     * Static, so every Feed instance reads and writes the same value. Timer.start stores the given
     * id only in test mode and null otherwise, and a non-background reset clears it.
     */
    private static Integer firstTimerId;

    public static Feed getInstance(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler, TimerType timerType) {
        return new Feed(context, button, chronometer, timerMode, sqLiteHandler, timerHandler, timerType);
    }

    private Feed(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler, TimerType timerType) {
        super(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
        this.timerType = timerType;
    }

    @Override
    public TimerType getTimerType() {
        return this.timerType;
    }

    @Override
    public Integer getFirstTimerId() {
        return firstTimerId;
    }

    @Override
    public void setFirstTimerId(Integer firstTimerId) {
        // Although it is written through this, the assignment targets the static field shared by
        // all Feed instances.
        this.firstTimerId = firstTimerId;
    }
}
