/*
 * A mutable bean with no logic of its own. Each field is a boxed type, Date or String and may be
 * null. meta has a getter but no setter, so only the six-argument constructor can fill it.
 */
package com.garretia.teo.baby.repository.mapper;

import java.util.Date;

/**
 * Holder for one grow row: height in cm and weight in kg measured on date.
 */
public class GrowMapper {
    private Integer id;
    /**
     * Boxed, so a row can leave height or weight unset as null instead of zero.
     */
    private Float height;
    private Float weight;
    private Date date;
    private Date createAt;
    private String meta;

    /**
     * Leaves every field null for setters to fill later; meta then stays null for good.
     */
    public GrowMapper() {
    }

    /**
     * Stores each argument as given, with no checks; the Date references are kept, not copied.
     */
    public GrowMapper(Integer id, Float height, Float weight, Date date, Date createAt, String meta) {
        this.id = id;
        this.height = height;
        this.weight = weight;
        this.date = date;
        this.createAt = createAt;
        this.meta = meta;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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
