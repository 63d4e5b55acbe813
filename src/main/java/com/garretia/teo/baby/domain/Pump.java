/*
 * Timer variant whose TimerType is supplied to the factory, so one class can serve several pump
 * types. Unlike Feed it keeps no first-timer id, and all other behaviour comes from Timer.
 */
package com.garretia.teo.baby.domain;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.widget.TeoChronometer;

public class Pump extends Timer {

    public static Pump getInstance(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler, TimerType timerType) {
        return new Pump(context, button, chronometer, timerMode, sqLiteHandler, timerHandler, timerType);
    }

    /**
     * Set once in the constructor and returned by getTimerType, which decides the action type,
     * icon, label and saved record type.
     */
    private TimerType timerType;

    private Pump(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler, TimerType timerType) {
        super(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
        this.timerType = timerType;
    }

    @Override
    public TimerType getTimerType() {
        return timerType;
    }

    @Override
    public Integer getFirstTimerId() {
        // Always null, so records saved by complete for this type carry no first-timer link.
        return null;
    }

    @Override
    public void setFirstTimerId(Integer firstTimerId) {
        //ignore
    }
}
