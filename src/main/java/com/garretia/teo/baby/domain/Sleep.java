/*
 * Timer variant fixed to the SLEEP type. Timer.start treats this type specially: a running sleep
 * timer becomes the background timer when another timer starts, and reset restores its display
 * later.
 */
package com.garretia.teo.baby.domain;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.service.TimerHandler;
import com.garretia.teo.baby.widget.TeoChronometer;

public class Sleep extends Timer {

    public static Sleep getInstance(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler) {
        return new Sleep(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
    }

    private Sleep(Context context, ImageButton button, TeoChronometer chronometer, TextView timerMode, TimerSQLiteHandler sqLiteHandler, TimerHandler timerHandler) {
        super(context, button, chronometer, timerMode, sqLiteHandler, timerHandler);
    }


    @Override
    public TimerType getTimerType() {
        return TimerType.SLEEP;
    }

    @Override
    public Integer getFirstTimerId() {
        // Always null, so records saved by complete for this type carry no first-timer link.
        return null;
    }

    @Override
    public void setFirstTimerId(Integer firstTimerId) {
        //IGNORE
    }
}
