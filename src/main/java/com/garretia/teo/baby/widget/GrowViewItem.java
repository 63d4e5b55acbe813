package com.garretia.teo.baby.widget;

import java.util.Date;

/**
 * One row of the grow list: a measurement and the baby's age in months on that date.
 */
public class GrowViewItem {
    private Integer id;
    private Date date;
    private Integer month;                          //age in months
    private Float height;                           //cm
    private Float weight;                           //kg

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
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
}
