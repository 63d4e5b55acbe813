package com.garretia.teo.baby.widget;

import android.graphics.drawable.Drawable;

import com.garretia.teo.baby.repository.mapper.TimerMapper;

/**
 * One row of the timer list: the timer and the texts shown for it.
 */
public class ListViewItem {
    private TimerMapper timer;
    private Drawable timerIcon;
    private String duration;                        //time range text
    private String quntity;                         //quantity text
    private String memo;                            //null when there is no memo

    public TimerMapper getTimer() {
        return timer;
    }

    public void setTimer(TimerMapper timer) {
        this.timer = timer;
    }

    public Drawable getTimerIcon() {
        return timerIcon;
    }

    public void setTimerIcon(Drawable timerIcon) {
        this.timerIcon = timerIcon;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getQuntity() {
        return quntity;
    }

    public void setQuntity(String quntity) {
        this.quntity = quntity;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
