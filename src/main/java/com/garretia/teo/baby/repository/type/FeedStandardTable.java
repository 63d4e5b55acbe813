/*
 * Lists breastfeeding guidance by baby age in months, each constant holding the months it covers,
 * a label and text for amount, interval and daily count. findByMonth maps a month number to its
 * constant and toString joins the texts into one line.
 */
package com.garretia.teo.baby.repository.type;

/**
 * 수유 정보
 */
public enum FeedStandardTable {
    MONTH_0(new int[]{0}, "0개월", "1회 10~40분", "1.5~2시간 간격", "하루 10~12회", ""),
    MONTH_1_2(new int[]{1, 2}, "1~2개월", "1회 10~30분", "2~2.5시간 간격", "하루 10회", ""),
    MONTH_3_4(new int[]{3, 4}, "3~4개월", "1회 10~30분", "2.5~3시간 간격", "하루 8회", ""),
    MONTH_5_6(new int[]{5, 6}, "5~6개월", "1회 10~30분", "3시간 간격", "하루 6~7회", ""),
    MONTH_7(new int[]{7, 8, 9, 10, 11, 12}, "6개월이후", "1회 10~30분", "3.5~4시간 간격", "하루 6회", "");

    private static final String DELEMITER = ", ";

    private int[] months;                   //해당 개월 수
    private String name;
    private String quantity;                //수유량
    private String term;                    //수유 간격
    private String count;                   //일 수유 횟수
    private String total;                   //일 총 수유량

    FeedStandardTable(int[] months, String name, String quantity, String term, String count, String total) {
        this.months = months;
        this.name = name;
        this.quantity = quantity;
        this.term = term;
        this.count = count;
        this.total = total;
    }

    /**
     * Scans constants in declaration order and each one's months, returning the first hit: 4 gives
     * MONTH_3_4, 9 gives MONTH_7 and 6 gives MONTH_5_6. A month not listed, such as 13 or a
     * negative value, returns null, so callers must check.
     */
    public static FeedStandardTable findByMonth(int month) {
        for (FeedStandardTable table : FeedStandardTable.values()) {
            int[] months = table.getMonths();
            for (int m : months) {
                if (m == month) {
                    return table;
                }
            }
        }

        return null;
    }

    public String toString() {
        // Total is left out; for MONTH_1_2 the result is the label, " : ", then amount, interval
        // and count joined by ", ".
        return name + " : " + quantity + DELEMITER + term + DELEMITER + count;
    }

    /**
     * Returns the internal array itself, so edits to it change what findByMonth matches.
     */
    public int[] getMonths() {
        return months;
    }

    public void setMonths(int[] months) {
        this.months = months;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
