/*
 * Configures the shared timer line chart for sleep records with a single SLEEP timer type, the
 * sleep chart layout and an empty drawEtc hook.
 */
package com.garretia.teo.baby.fragment.chart.line;

import android.os.Bundle;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.chart.TimerLineChartFragment;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.TimerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SleepLineChartFragment extends TimerLineChartFragment {

    public static SleepLineChartFragment newInstance() {
        SleepLineChartFragment fragment = new SleepLineChartFragment();
        // An empty argument bundle is attached; no values are put in it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<TimerType> getTimerTypes() {
        // Only one type is listed, so the chart covers sleep records alone.
        List<TimerType> timerTypes = new ArrayList<>();
        timerTypes.add(TimerType.SLEEP);
        return timerTypes;
    }

    @Override
    public void drawEtc(Map<TimerType, List<TimerMapper>> timerListMap, ChartType type) {
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_sleep_line_chart;
    }
}
