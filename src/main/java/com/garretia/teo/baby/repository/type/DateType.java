/*
 * Pairs each of three time scales, YEAR, MONTH and DAY, with three date pattern strings and two
 * Android string resource ids for labels. The key pattern grows finer with the scale: "yyyy" gives
 * a four-digit key, "yyyyMM" six digits and "yyyyMMdd" eight.
 */
package com.garretia.teo.baby.repository.type;

import com.garretia.teo.baby.R;

public enum DateType {
    YEAR("MMM", "yyyy", "yyyy",
            R.string.graph_detailmsg_datetype_month, R.string.graph_detailmsg_month_avg), MONTH("M.d", "yyyyMM", "yyyy.MM",
            R.string.graph_detailmsg_datetype_day, R.string.graph_detailmsg_day_avg), DAY("a h:mm", "yyyyMMdd", "yyyy.MM.dd",
            R.string.graph_detailmsg_datetype_count, R.string.graph_detailmsg_count_avg) ;

    private String displayDateFormat;
    private String dateFormat;
    private String chartDateFormat;
    /**
     * Android R.string ids; they become text only when resolved through a Context or Resources.
     */
    private int dateTypeId;
    private int avgTypeId;

    private DateType(String displayDateFormat, String dateFormat, String chartDateFormat,
                     int dateTypeId, int avgTypeId) {
        this.displayDateFormat = displayDateFormat;
        this.dateFormat = dateFormat;
        this.chartDateFormat = chartDateFormat;
        this.dateTypeId = dateTypeId;
        this.avgTypeId = avgTypeId;
    }

    public String getDisplayDateFormat() {
        return displayDateFormat;
    }

    /**
     * Constants live for the whole process, so any setter call here changes the value every user
     * of that constant sees afterward.
     */
    public void setDisplayDateFormat(String displayDateFormat) {
        this.displayDateFormat = displayDateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getChartDateFormat() {
        return chartDateFormat;
    }

    public void setChartDateFormat(String chartDateFormat) {
        this.chartDateFormat = chartDateFormat;
    }

    public int getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(int dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public int getAvgTypeId() {
        return avgTypeId;
    }

    public void setAvgTypeId(int avgTypeId) {
        this.avgTypeId = avgTypeId;
    }
}
