/*
 * A plain mutable bean for memo data, with no validation. id and meta have getters only, so both
 * can come only from the eight-argument constructor. Every other field can still be changed with
 * its setter after the object is built.
 */
package com.garretia.teo.baby.repository.mapper;

import com.garretia.teo.baby.repository.type.MemoType;

import java.util.Date;

/**
 * Holder for one memo row. A TIMER memo carries the id of its timer in timerId.
 */
public class MemoMapper {
    /**
     * No setter, so a memo built with the no-arg constructor never gets an id through this class.
     */
    private Integer id;
    private String memo;
    private Integer timerId;
    private MemoType type;
    private Date startAt;
    private Date endAt;
    private Date createAt;
    private String meta;

    /**
     * id and meta stay null here permanently, since neither has a setter.
     */
    public MemoMapper() {
    }

    /**
     * Each argument is stored as given; the MemoType and Date references are shared with the
     * caller, not copied.
     */
    public MemoMapper(Integer id, String memo, Integer timerId, MemoType type, Date startAt, Date endAt, Date createAt, String meta) {
        this.id = id;
        this.memo = memo;
        this.timerId = timerId;
        this.type = type;
        this.startAt = startAt;
        this.endAt = endAt;
        this.createAt = createAt;
        this.meta = meta;
    }

    public Integer getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getTimerId() {
        return timerId;
    }

    public void setTimerId(Integer timerId) {
        this.timerId = timerId;
    }

    public MemoType getType() {
        return type;
    }

    public void setType(MemoType type) {
        this.type = type;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public String getMeta() {
        return meta;
    }
}
