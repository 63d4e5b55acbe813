/*
 * Carries one user's alarm settings as a mutable bean keyed by a string user id, pairing an alarm
 * time with the id, term and type text of the timer it refers to.
 */
package com.garretia.teo.baby.repository.mapper;

public class UserMetaMapper {
    private String userId;
    /**
     * Primitive fields cannot be null: an unset alarm time, timer id or term reads as 0, while
     * user id and timer type read as null.
     */
    private long alarmTime;                             //alarm time
    private int alarmTimerId;                           //active timer ID
    private int alarmTerm;                              //term
    private String alarmTimerType;                      //active timer type

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getAlarmTimerId() {
        return alarmTimerId;
    }

    public void setAlarmTimerId(int alarmTimerId) {
        this.alarmTimerId = alarmTimerId;
    }

    public int getAlarmTerm() {
        return alarmTerm;
    }

    public void setAlarmTerm(int alarmTerm) {
        this.alarmTerm = alarmTerm;
    }

    public String getAlarmTimerType() {
        return alarmTimerType;
    }

    public void setAlarmTimerType(String alarmTimerType) {
        this.alarmTimerType = alarmTimerType;
    }
}
