/*
 * Holds a standard weight and height for boys at each month of age from 0 to 23, one constant per
 * month. findByMonth picks the constant by exact month and toString renders its label with height
 * and weight. Months that share a range label, such as 12 to 14, repeat the same figures.
 */
package com.garretia.teo.baby.repository.type;

/**
 * 성장 매트릭스 - 남자 (테이블로)
 * (단위-kg, cm)
 */
public enum GrowManStandardTable {
    MONTH_0(0, "신생아", 3.41F, 50.12F),
    MONTH_1_2(1, "1~2개월", 5.68F, 57.7F),
    MONTH_2_3(2, "2~3개월", 6.45F, 60.9F),
    MONTH_3_4(3, "3~4개월", 7.04F, 63.47F),
    MONTH_4_5(4, "4~5개월", 7.54F, 65.65F),
    MONTH_5_6(5, "5~6개월", 7.97F, 67.56F),
    MONTH_6_7(6, "6~7개월", 8.36F, 69.27F),
    MONTH_7_8(7, "7~8개월", 8.71F, 70.83F),
    MONTH_8_9(8, "8~9개월", 9.04F, 72.26F),
    MONTH_9_10(9, "9~10개월", 9.34F, 73.6F),
    MONTH_10_11(10, "10~11개월", 9.63F, 74.85F),
    MONTH_11_12(11, "11~12개월", 9.9F, 76.03F),
    MONTH_12_13(12, "12~15개월", 10.41F, 78.22F),
    MONTH_13_14(13, "12~15개월", 10.41F, 78.22F),
    MONTH_14_15(14, "12~15개월", 10.41F, 78.22F),
    MONTH_15_16(15, "15~18개월", 11.1F, 81.15F),
    MONTH_16_17(16, "15~18개월", 11.1F, 81.15F),
    MONTH_17_18(17, "15~18개월", 11.1F, 81.15F),
    MONTH_18_19(18, "18~21개월", 11.74F, 83.77F),
    MONTH_19_20(19, "18~21개월", 11.74F, 83.77F),
    MONTH_20_21(20, "18~21개월", 11.74F, 83.77F),
    MONTH_21_22(21, "21~24개월", 12.33F, 86.15F),
    MONTH_22_23(22, "21~24개월", 12.33F, 86.15F),
    MONTH_23_24(23, "21~24개월", 12.33F, 86.15F)
    ;

    private static final String DELEMITER = ", ";
    private int month;
    private String name;
    private float weight;
    private float height;

    GrowManStandardTable(int month, String name, float weight, float height) {
        this.month = month;
        this.name = name;
        this.weight = weight;
        this.height = height;
    }

    /**
     * Linear scan comparing each constant's month to the argument; 13 returns MONTH_13_14 with
     * 10.41 kg and 78.22 cm, while 24 or any negative value matches nothing and returns null.
     */
    public static GrowManStandardTable findByMonth(int month) {
        for (GrowManStandardTable table : GrowManStandardTable.values()) {
            if (table.getMonth() == month) {
                return table;
            }
        }

        return null;
    }

    public String toString() {
        // Floats print through Float.toString, so 78.22F shows as 78.22, and the cm and kg
        // suffixes are added here.
        return name + " 표준 : 키 " + height + "cm, 몸무게 " + weight + "kg";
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
     * Setters change the shared constant for the whole process, which also changes later
     * findByMonth results.
     */
    public void setMonth(int month) {
        this.month = month;
    }
}
