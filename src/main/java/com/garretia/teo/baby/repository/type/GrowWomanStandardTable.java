/*
 * Holds a standard weight and height for girls at each month of age from 0 to 23, one constant per
 * month; findByMonth selects by exact month and toString renders a label with height and weight.
 * Months under one range label, such as 15 to 17, repeat the same figures.
 */
package com.garretia.teo.baby.repository.type;

/**
 *
 * 성장 매트릭스 - 여자
 * (단위-kg, cm)
 */
public enum GrowWomanStandardTable {
    MONTH_0(0, "신생아", 3.29F, 49.35F),
    MONTH_1_2(1, "1~2개월", 5.37F, 56.65F),
    MONTH_2_3(2, "2~3개월", 6.08F, 59.76F),
    MONTH_3_4(3, "3~4개월", 6.64F, 62.28F),
    MONTH_4_5(4, "4~5개월", 7.1F, 64.42F),
    MONTH_5_6(5, "5~6개월", 7.51F, 66.31F),
    MONTH_6_7(6, "6~7개월", 7.88F, 68.01F),
    MONTH_7_8(7, "7~8개월", 8.21F, 69.56F),
    MONTH_8_9(8, "8~9개월", 8.52F, 70.99F),
    MONTH_9_10(9, "9~10개월", 8.81F, 72.33F),
    MONTH_10_11(10, "10~11개월", 9.09F, 73.58F),
    MONTH_11_12(11, "11~12개월", 9.35F, 74.76F),
    MONTH_12_13(12, "12~15개월", 9.84F, 76.96F),
    MONTH_13_14(13, "12~15개월", 9.84F, 76.96F),
    MONTH_14_15(14, "12~15개월", 9.84F, 76.96F),
    MONTH_15_16(15, "15~18개월", 10.51F, 79.91F),
    MONTH_16_17(16, "15~18개월", 10.51F, 79.91F),
    MONTH_17_18(17, "15~18개월", 10.51F, 79.91F),
    MONTH_18_19(18, "18~21개월", 11.13F, 82.55F),
    MONTH_19_20(19, "18~21개월", 11.13F, 82.55F),
    MONTH_20_21(20, "18~21개월", 11.13F, 82.55F),
    MONTH_21_22(21, "21~24개월", 11.7F, 84.97F),
    MONTH_22_23(22, "21~24개월", 11.7F, 84.97F),
    MONTH_23_24(23, "21~24개월", 11.7F, 84.97F)
    ;

    private static final String DELEMITER = ", ";
    private int month;
    private String name;
    private float weight;
    private float height;

    GrowWomanStandardTable(int month, String name, float weight, float height) {
        this.month = month;
        this.name = name;
        this.weight = weight;
        this.height = height;
    }

    /**
     * Returns the first constant whose month equals the argument: 0 gives MONTH_0 with 3.29 kg and
     * 49.35 cm, while months above 23 or below 0 return null.
     */
    public static GrowWomanStandardTable findByMonth(int month) {
        for (GrowWomanStandardTable table : GrowWomanStandardTable.values()) {
            if (table.getMonth() == month) {
                return table;
            }
        }

        return null;
    }

    public String toString() {
        // Unlike the boys' table no units are added; MONTH_0 prints its label, " : ", the height
        // 49.35, DELEMITER and then the weight 3.29.
        return name + " : 키 " + height + DELEMITER + "몸무게 " + weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Changing month on a constant changes which argument findByMonth matches for it.
     */
    public void setMonth(int month) {
        this.month = month;
    }
}
