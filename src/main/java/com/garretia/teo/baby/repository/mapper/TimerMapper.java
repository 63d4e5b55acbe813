/*
 * A mutable bean for timer data with identity rules of its own. Equality and hashing rest only on
 * id. Stored rows compare by id, while unsaved or grouped instances, which carry no id, each equal
 * only themselves. The grouping constructor sets just type, quantity and startAt and leaves id,
 * duration, endAt, firstTimerId, switching and meta null.
 */
package com.garretia.teo.baby.repository.mapper;

import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.Date;

/**
 * Holder for one row of the timer table, or for one row of a grouping query (type, summed
 * quantity and the day or month it belongs to).
 */
public class TimerMapper {
    private Integer id;
    private TimerType type;
    private Long duration;                      //millis
    private Integer quantity;
    private Date startAt;
    private Date endAt;
    private Integer firstTimerId;               //first timer id
    private Integer switching;
    private String meta;

    public TimerMapper() {
    }

    /**
     * Row form: stores every value as given, with no checks.
     */
    public TimerMapper(Integer id, TimerType type, Long duration, Integer quantity, Date startAt, Date endAt, Integer firstTimerId, Integer switching, String meta) {
        this.id = id;
        this.type = type;
        this.duration = duration;
        this.quantity = quantity;
        this.startAt = startAt;
        this.endAt = endAt;
        this.firstTimerId = firstTimerId;
        this.switching = switching;
        this.meta = meta;
    }

    /**
     * Grouped row: the period ("20240315" or "202403") is parsed with timeFormat into startAt.
     */
    public TimerMapper(TimerType type, Integer quantity, String period, String timeFormat) {
        this.type = type;
        this.quantity = quantity;
        // Only startAt holds the grouped period; endAt stays null, so a grouped row has no end
        // time.
        this.startAt = DateUtils.getDate(period, timeFormat);
    }

    public Integer getId() {
        return id;
    }

    public TimerType getType() {
        return type;
    }

    public void setType(TimerType type) {
        this.type = type;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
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

    public Integer getFirstTimerId() {
        return firstTimerId;
    }

    public void setFirstTimerId(Integer firstTimerId) {
        this.firstTimerId = firstTimerId;
    }

    public Integer getSwitching() {
        return switching;
    }

    public void setSwitching(Integer switching) {
        this.switching = switching;
    }

    public String getMeta() {
        return meta;
    }

    /**
     * Two mappers of the same stored row are equal. Without an id (new or grouped objects) only
     * the same instance is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // TimerMapper even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TimerMapper that = (TimerMapper) o;
        // Mappers with ids 5 and 5 are equal. A mapper with id 5 and one with a null id are not,
        // and two distinct mappers with null ids are not either, because this returns false
        // whenever this.id is null.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. This stays consistent with equals because an id-less object
        // equals only itself, so sharing that hash bucket cannot break lookups.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Lists every field for logging; null fields print as null and Dates use Date.toString.
        return "TimerMapper{" +
                "id=" + id +
                ", type=" + type +
                ", duration=" + duration +
                ", quantity=" + quantity +
                ", startAt=" + startAt +
                ", endAt=" + endAt +
                ", firstTimerId=" + firstTimerId +
                ", switching=" + switching +
                ", meta='" + meta + '\'' +
                '}';
    }
}
