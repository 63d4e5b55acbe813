/*
 * Maps each tracked baby activity (milk, breast feeding, pumping, diapers, sleep, food) to
 * everything the screens need to draw and edit it: a display-name string resource, an action
 * style, an icon drawable, the view ids of its chart widgets, a unit, two flags, an optional
 * partner constant name, a default quantity with its step, and a color resource. search turns a
 * localized display name back into a constant by comparing it with getName(context) of each
 * constant, so the lookup depends on the strings of the current locale. The setters change the
 * shared enum constants, so any change is seen by every user of that constant in the process.
 */
package com.garretia.teo.baby.repository.type;

import android.content.Context;

import com.garretia.teo.baby.R;

/**
 * Each constant passes its values in constructor order, not field order: name, action, icon, then
 * chart, pieChart, chartText, standardText, chartView, pieChartView, pieChartProgress,
 * chartEmptyText, chartTimerType, chartUnitType, then unit, option, switching, partner name,
 * default quantity, increase and color; a 0 stands where a constant has no such icon or view.
 */
public enum TimerType {

    /** 우유 타이머 **/
    MILK(R.string.timer_milk, ActionType.TIMER_ONE, R.drawable.ic_baby_bottle_outline_100,
            R.id.powderMilkClockChart, R.id.powderMilkClockChart, R.id.powderMilkClockChart, R.id.powderMilkClockChart,
            R.id.powderMilkClockChart, R.id.powderMilkClockChartView, R.id.powderMilkClockChartProgress, R.id.powderMilkClockChart,
            R.id.powderTimerType, R.id.powderUnitType, UnitType.ML, true, false,
            null, 30, 1, R.color.Khaki),

    /** 분유 타이머 **/
    POWDER_MILK(R.string.timer_power_milk, ActionType.TIMER_ONE, R.drawable.ic_baby_puree_pot_and_a_spoon_100,
            R.id.powderMilkChart, R.id.powderMilkClockChart, R.id.powderMilkChartText, R.id.powderMilkStandardText, R.id.powderMilkChartView,
            R.id.powderMilkClockChartView, R.id.powderMilkClockChartProgress, R.id.powderMilkChartEmptyText,
            R.id.powderTimerType, R.id.powderUnitType, UnitType.ML,  true, false,
            null, 30, 1, R.color.OliveDrab),

    /** 총 수유 타이머 **/
    TOTAL_FEED(R.string.timer_total_feed, ActionType.TIMER_ONE, 0,
            R.id.totalFeedChart, R.id.totalFeedClockChart, R.id.totalFeedChartText, 0, R.id.totalFeedChartView,
            R.id.totalFeedClockChartView, R.id.totalFeedClockChartProgress, R.id.totalFeedChartEmptyText,
            0, 0, UnitType.MIN, false, false,
            null, 10, 1, R.color.Crimson),

    /** 왼쪽 수유 타이머 **/
    LEFT_FEED(R.string.timer_left_feed, ActionType.TIMER_ONE, R.drawable.ic_breast_feed_left_100,
            R.id.leftFeedChart, R.id.leftFeedClockChart, R.id.leftFeedChartText, 0, R.id.leftFeedChartView,
            R.id.leftFeedClockChartView, R.id.leftFeedClockChartProgress, R.id.leftFeedChartEmptyText,
            R.id.leftFeedTimerType, R.id.leftFeedUnitType, UnitType.MIN, false, true,
            "RIGHT_FEED", 10, 1, R.color.Crimson),

    /** 오른쪽 수유 타이머 **/
    RIGHT_FEED(R.string.timer_right_feed, ActionType.TIMER_ONE, R.drawable.ic_breast_feed_right_100,
            R.id.rightFeedChart, R.id.rightFeedClockChart, R.id.rightFeedChartText, 0, R.id.rightFeedChartView,
            R.id.rightFeedClockChartView, R.id.rightFeedClockChartProgress, R.id.rightFeedChartEmptyText,
            R.id.rightFeedTimerType, R.id.rightFeedUnitType, UnitType.MIN, false, true,
            "LEFT_FEED", 10, 1, R.color.Crimson),

    /** 대변 타이머 **/
    DUNG(R.string.timer_dung, ActionType.CLICK, R.drawable.ic_baby_cream_outline_100,
            R.id.dungChart, R.id.dungClockChart, R.id.dungChartText, 0, R.id.dungChartView,
            R.id.dungClockChartView, R.id.dungClockChartProgress, R.id.dungChartEmptyText,
            R.id.dungTimerType, R.id.dungUnitType, UnitType.NUM, false, false,
            null, 1, 1, R.color.yellow),

    /** 소변 타이머  **/
    PEE(R.string.timer_pee, ActionType.CLICK, R.drawable.ic_baby_diaper_outline_100,
            R.id.peeChart, R.id.peeClockChart, R.id.peeChartText, 0, R.id.peeChartView,
            R.id.peeClockChartView, R.id.peeClockChartProgress, R.id.peeChartEmptyText,
            R.id.peeTimerType, R.id.peeUnitType, UnitType.NUM,  false, false,
            null, 1, 1, R.color.blue_dark),

    /** 수면 타이머 **/
    SLEEP(R.string.timer_sleep, ActionType.TIMER_MIX, R.drawable.ic_sleeping_baby_100,
            R.id.sleepChart, R.id.sleepClockChart, R.id.sleepChartText, 0, R.id.sleepChartView,
            R.id.sleepClockChartView, R.id.sleepClockChartProgress, R.id.sleepChartEmptyText,
            R.id.sleepTimerType, R.id.sleepUnitType, UnitType.MIN,  false, false,
            null, 30, 5, R.color.Black),

    /** 모유수유 타이머 **/
    FEED_MILK(R.string.timer_feed_milk, ActionType.TIMER_ONE, R.drawable.ic_breast_pump_color_100,
            R.id.feedMilkChart, R.id.feedMilkClockChart, R.id.feedMilkChartText, 0, R.id.feedMilkChartView,
            R.id.feedMilkClockChartView, R.id.feedMilkClockChartProgress, R.id.feedMilkChartEmptyText,
            R.id.feedTimerType, R.id.feedUnitType, UnitType.ML,  true, false,
            null, 30, 1, R.color.orange_dark),

    /** 이유식 타이머 **/
    FOOD_MILK(R.string.timer_food, ActionType.TIMER_ONE, R.drawable.ic_cup_with_a_spoon_inside_100,
            R.id.foodMilkChart, R.id.foodMilkClockChart, R.id.foodMilkChartText, 0,  R.id.foodMilkChartView,
            R.id.foodMilkClockChartView, R.id.foodMilkClockChartProgress, R.id.foodMilkChartEmptyText,
            R.id.foodTimerType, R.id.foodUnitType, UnitType.GRAM,  true, false,
            null, 30, 1, R.color.ForestGreen),

    /** 총 유축 타이머 **/
    TOTAL_PUMP(R.string.timer_total_pump, ActionType.TIMER_ONE, 0,
            R.id.totalPumpChart, R.id.totalPumpClockChart, R.id.totalPumpChartText, 0, R.id.totalPumpChartView,
            R.id.totalPumpClockChartView, R.id.totalPumpClockChartProgress, R.id.totalPumpChartEmptyText,
            0, 0, UnitType.ML, true, false,
            null, 30, 1, R.color.Salmon),

    /** 왼쪽 유축 타이머 **/
    LEFT_PUMP(R.string.timer_left_pump, ActionType.TIMER_ONE, R.drawable.ic_breast_pump_left_100,
            R.id.leftPumpChart, R.id.leftPumpClockChart, R.id.leftPumpChartText, 0, R.id.leftPumpChartView,
            R.id.leftPumpClockChartView, R.id.leftPumpClockChartProgress, R.id.leftPumpChartEmptyText,
            R.id.leftPumpTimerType, R.id.leftPumpUnitType, UnitType.ML, true, false,
            null, 30, 1, R.color.Salmon),

    /** 오른쪽 유축 타이머 **/
    RIGHT_PUMP(R.string.timer_rifht_pump, ActionType.TIMER_ONE, R.drawable.ic_breast_pump_right_100,
            R.id.rightPumpChart, R.id.rightPumpClockChart, R.id.rightPumpChartText, 0, R.id.rightPumpChartView,
            R.id.rightPumpClockChartView, R.id.rightPumpClockChartProgress, R.id.rightPumpChartEmptyText,
            R.id.rightPumpTimerType, R.id.rightPumpUnitType, UnitType.ML,  true, false,
            null, 30, 1, R.color.Salmon);

    /** 이름  **/
    private int nameId;
    /** 버튼 모양 **/
    private ActionType actionType;
    /** 아이콘  **/
    private int icon;
    /** 라벨 단위  **/
    private UnitType unitType;
    /** 오버레이 옵션 있는지  **/
    private boolean option;
    /** chart view ID  **/
    private int chart;
    /**
     * View id of the clock-style chart; MILK and POWDER_MILK both point at powderMilkClockChart,
     * and MILK also reuses that id for most of its other view slots.
     */
    private int pieChart;
    /** chart text view ID  **/
    private int chartText;
    /** chart standard text view ID  **/
    private int standardText;
    /** chart view Layout ID  **/
    private int chartView;
    /**
     * View id of the layout that holds the clock chart; every constant supplies a non-zero id
     * here.
     */
    private int pieChartView;
    /**
     * View id of the progress widget inside the clock chart layout.
     */
    private int pieChartProgress;
    /** chart empty text view ID  **/
    private int chartEmptyText;
    /** chart 타이머 타입 ID  **/
    private int chartTimerType;
    /** chart 유닛 타입 ID  **/
    private int chartUnitType;
    /** chart 스위칭 여부 **/
    private boolean switching;
    /** chart 스위치 타이머 타입 이름  **/
    private String switchTimerTypeName;
    /** 기본 수량 **/
    private int defaultQuantity;
    /** 증감 변위  **/
    private int increase;

    /**
     * A color resource id (R.color), not a resolved ARGB value, so it has to be resolved through
     * the resources before it is drawn; LEFT_FEED, RIGHT_FEED and TOTAL_FEED share one color, and
     * the three pump constants share another.
     */
    private int color;

    /** Enum Constructor  **/
    TimerType(int nameId, ActionType actionType, int icon, int chart, int pieChart, int chartText,
              int standardText, int chartView, int pieChartView, int pieChartProgress,
              int chartEmptyText, int chartTimerType, int chartUnitType,
              UnitType unitType, boolean option, boolean switching,
              String switchTimerTypeName, int defaultQuantity, int increase, int color) {
        // Fields are assigned in this order only for readability; nothing reads them during
        // construction, so reordering these lines changes nothing as long as each argument still
        // lands in its own field.
        this.nameId = nameId;
        this.actionType = actionType;
        this.icon = icon;
        this.unitType = unitType;
        this.option = option;
        this.chart = chart;
        this.pieChart = pieChart;
        this.chartText = chartText;
        this.standardText = standardText;
        this.chartView = chartView;
        this.pieChartView = pieChartView;
        this.pieChartProgress = pieChartProgress;
        this.chartEmptyText = chartEmptyText;
        this.chartTimerType = chartTimerType;
        this.chartUnitType = chartUnitType;
        // switching is true only for LEFT_FEED and RIGHT_FEED, and each names the other as its
        // partner, so a caller can flip between the two breasts.
        this.switching = switching;
        // The partner is stored as an enum constant name such as "RIGHT_FEED", not as a display
        // name, so it resolves with valueOf; search would not find it, because search compares
        // localized names.
        this.switchTimerTypeName = switchTimerTypeName;
        // Starting amount in the constant's unit: for example 30 ml for the milk and pump
        // constants, 10 min for feeding, 1 for DUNG and PEE.
        this.defaultQuantity = defaultQuantity;
        // Step for each increase or decrease; SLEEP is the only constant whose step is 5, so from
        // its default of 30 the next values are 35 and 40.
        this.increase = increase;
        this.color = color;
    }

    /** Search Method  **/
    public static TimerType search(Context context, String timerTypeName) {
        // Linear scan over all 13 constants in declaration order; if two names ever resolved to
        // the same text, the one declared earlier would win.
        for (TimerType timerType : TimerType.values()) {
            // Calling equals on the resolved name makes a null timerTypeName simply fail to match,
            // so the method returns null instead of throwing.
            if (timerType.getName(context).equals(timerTypeName)) {
                return timerType;
            }
        }
        // No match, for example a name saved while another locale was active; callers must handle
        // null.
        return null;
    }

    /** Getter & Setter  **/
    public String getName(Context context) {
        // The name is resolved again on every call, so it always follows the locale of the given
        // Context.
        return context.getString(getNameId());
    }

    public int getNameId() {
        return nameId;
    }

    /**
     * Like every setter here, this changes the shared enum constant for the whole process; the
     * change is not persisted and is gone when the class is loaded again in a new process.
     */
    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    /**
     * CLICK for DUNG and PEE, TIMER_MIX only for SLEEP, and TIMER_ONE for all other constants.
     */
    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Returns 0 for TOTAL_FEED and TOTAL_PUMP, which have no icon.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * ML for milk and pump constants, GRAM for FOOD_MILK, NUM for DUNG and PEE, MIN for the
     * feeding constants and SLEEP.
     */
    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    /**
     * True for MILK, POWDER_MILK, FEED_MILK, FOOD_MILK and the three pump constants, false for the
     * rest.
     */
    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public int getChart() {
        return chart;
    }

    public void setChart(int chart) {
        this.chart = chart;
    }

    public int getChartText() {
        return chartText;
    }

    public void setChartText(int chartText) {
        this.chartText = chartText;
    }

    public int getChartView() {
        return chartView;
    }

    public void setChartView(int chartView) {
        this.chartView = chartView;
    }

    public int getChartEmptyText() {
        return chartEmptyText;
    }

    public void setChartEmptyText(int chartEmptyText) {
        this.chartEmptyText = chartEmptyText;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public String getSwitchTimerTypeName() {
        return switchTimerTypeName;
    }

    public void setSwitchTimerTypeName(String switchTimerTypeName) {
        this.switchTimerTypeName = switchTimerTypeName;
    }

    public int getDefaultQuantity() {
        return defaultQuantity;
    }

    public void setDefaultQuantity(int defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public int getIncrease() {
        return increase;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    /**
     * Returns 0 for TOTAL_FEED and TOTAL_PUMP, which have no timer-type view; the same holds for
     * getChartUnitType.
     */
    public int getChartTimerType() {
        return chartTimerType;
    }

    public void setChartTimerType(int chartTimerType) {
        this.chartTimerType = chartTimerType;
    }

    public int getChartUnitType() {
        return chartUnitType;
    }

    public void setChartUnitType(int chartUnitType) {
        this.chartUnitType = chartUnitType;
    }

    public int getPieChart() {
        return pieChart;
    }

    public void setPieChart(int pieChart) {
        this.pieChart = pieChart;
    }

    public int getPieChartView() {
        return pieChartView;
    }

    public void setPieChartView(int pieChartView) {
        this.pieChartView = pieChartView;
    }

    public int getPieChartProgress() {
        return pieChartProgress;
    }

    public void setPieChartProgress(int pieChartProgress) {
        this.pieChartProgress = pieChartProgress;
    }

    /**
     * Only MILK and POWDER_MILK carry a non-zero id here; every other constant passes 0.
     */
    public int getStandardText() {
        return standardText;
    }

    public void setStandardText(int standardText) {
        this.standardText = standardText;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
