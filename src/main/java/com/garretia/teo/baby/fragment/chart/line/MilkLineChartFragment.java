/*
 * Configures the shared timer line chart for milk records, naming three milk timer types and the
 * milk chart layout; drawEtc is left empty, so no extra view is drawn alongside.
 */
package com.garretia.teo.baby.fragment.chart.line;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.chart.TimerLineChartFragment;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.TimerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MilkLineChartFragment extends TimerLineChartFragment {

    /**
     * Declared to return the base TimerLineChartFragment type, so callers need a cast to reach
     * MilkLineChartFragment.
     */
    public static TimerLineChartFragment newInstance() {
        MilkLineChartFragment fragment = new MilkLineChartFragment();
        return fragment;
    }

    @Override
    public List<TimerType> getTimerTypes() {
        // The order is POWDER_MILK, FEED_MILK, then FOOD_MILK, in a fresh list on each call.
        List<TimerType> timerTypes = new ArrayList<>();
        timerTypes.add(TimerType.POWDER_MILK);
        timerTypes.add(TimerType.FEED_MILK);
        timerTypes.add(TimerType.FOOD_MILK);
        return timerTypes;
    }

    @Override
    public void drawEtc(Map<TimerType, List<TimerMapper>> timerListMap, ChartType type) {

    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_milk_line_chart;
    }
}
