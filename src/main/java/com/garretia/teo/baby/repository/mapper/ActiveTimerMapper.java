/*
 * Holds one timer record as a mutable bean: an id, an ActiveType state, a TimerType, start and
 * pause moments, a pause value, an elapsed real-time count, a link to a first timer and free-form
 * meta text. Every field is a nullable wrapper or reference, so a record built with the empty
 * constructor has all of them null until they are set.
 */
package com.garretia.teo.baby.repository.mapper;

import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.TimerType;

import java.util.Date;

public class ActiveTimerMapper {
    private Integer id;
    private ActiveType type;
    private TimerType timerType;
    private Date startAt;
    private Date pauseAt;
    private Integer pause;
    /**
     * Kept as a Long, so it can be null; unboxing it into a long without a check throws
     * NullPointerException when it is unset.
     */
    private Long elapseRealTime;
    private Integer firstTimerId;               //first timer id
    private String meta;

    /**
     * Leaves every field null; callers fill the record through the setters.
     */
    public ActiveTimerMapper() {
    }

    /**
     * Parameters do not follow field order: elapseRealTime is sixth and pause seventh. A swap with
     * null arguments still compiles, so keep this order when calling.
     */
    public ActiveTimerMapper(Integer id, ActiveType type, TimerType timerType, Date startAt, Date pauseAt, Long elapseRealTime, Integer pause, Integer firstTimerId, String meta) {
        this.id = id;
        this.type = type;
        this.timerType = timerType;
        this.startAt = startAt;
        this.pauseAt = pauseAt;
        this.pause = pause;
        this.elapseRealTime = elapseRealTime;
        this.firstTimerId = firstTimerId;
        this.meta = meta;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ActiveType getType() {
        return type;
    }

    public void setType(ActiveType type) {
        this.type = type;
    }

    public TimerType getTimerType() {
        return timerType;
    }

    public void setTimerType(TimerType timerType) {
        this.timerType = timerType;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public Long getElapseRealTime() {
        return elapseRealTime;
    }

    public void setElapseRealTime(Long elapseRealTime) {
        this.elapseRealTime = elapseRealTime;
    }

    public Date getPauseAt() {
        return pauseAt;
    }

    public void setPauseAt(Date pauseAt) {
        this.pauseAt = pauseAt;
    }

    public Integer getPause() {
        return pause;
    }

    public void setPause(Integer pause) {
        this.pause = pause;
    }

    public Integer getFirstTimerId() {
        return firstTimerId;
    }

    public void setFirstTimerId(Integer firstTimerId) {
        this.firstTimerId = firstTimerId;
    }
}
