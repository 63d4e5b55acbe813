/*
 * Gives formula feeding guidance for months 0 through 5, one constant per month, with a label and
 * text for amount per feed, interval and daily count. findByMonth selects by exact month and
 * toString joins the texts into one line.
 */
package com.garretia.teo.baby.repository.type;

/**
 * 분유량 증가 테이블
 * 그때 그때의 개월에 대한 분유 수유 관련 Constants
 * - 기본값
 */
public enum PowderMilkStandardTable {
    MONTH_0(0, "신생아", "1회 60~90ml", "3~4시간 간격", "하루 7~8회", ""),
    MONTH_1_2(1, "1~2개월", "1회 120~160ml", "4~5시간 간격", "하루 5~6회", ""),
    MONTH_2_3(2, "2~3개월", "1회 160ml", "4~5시간 간격", "하루 5~6회", ""),
    MONTH_3_4(3, "3~4개월", "1회 160~200ml", "5시간 간격", "하루 5회", ""),
    MONTH_4_5(4, "4~5개월", "1회 180~200ml", "5시간 간격", "하루 5회", ""),
    MONTH_5_6(5, "5~6개월", "1회 200~240ml", "5~6시간 간격", "하루 4~5회", ""),
    ;

    private static final String DELEMITER = ", ";

    private int month;
    private String name;
    private String quantity;                //수유량
    private String term;                    //수유 간격
    private String count;                   //일 수유 횟수
    /**
     * Every constant passes an empty string here, and toString does not include it.
     */
    private String total;                   //일 총 수유량

    PowderMilkStandardTable(int month, String name, String quantity, String term, String count, String total) {
        this.month = month;
        this.name = name;
        this.quantity = quantity;
        this.term = term;
        this.count = count;
        this.total = total;
    }


    /**
     * Compares each constant's month in declaration order; 3 gives MONTH_3_4, while 6 or more, or
     * a negative value, returns null because no constant covers it.
     */
    public static PowderMilkStandardTable findByMonth(int month) {
        for (PowderMilkStandardTable table : PowderMilkStandardTable.values()) {
            if (table.getMonth() == month) {
                return table;
            }
        }

        return null;
    }

    public String toString() {
        // For MONTH_0 this gives the label, " : ", then amount, interval and count separated by ",
        // ".
        return name + " : " + quantity + DELEMITER + term + DELEMITER + count;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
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
