/*
 * Timer variant fixed to the MILK type: a static factory wraps the private constructor, and all
 * button, chronometer, storage and handler behaviour comes from Timer. No first-timer id is kept.
 */
package com.garretia.teo.baby.domain;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.widget.TeoChronometer;

public class Milk extends Timer {

    public static Milk getInstance(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler) {
        return new Milk(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
    }

    private Milk(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler) {
        super(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
    }

    @Override
    public TimerType getTimerType() {
        return TimerType.MILK;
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
