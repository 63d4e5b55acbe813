/*
 * Configures the shared timer line chart for diaper records by naming the PEE and DUNG timer types
 * and the diaper chart layout, and gives the drawEtc hook an empty body so this chart adds no
 * extra view.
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

public class DiaperLineChartFragment extends TimerLineChartFragment {

    public static DiaperLineChartFragment newInstance() {
        DiaperLineChartFragment fragment = new DiaperLineChartFragment();
        return fragment;
    }

    @Override
    public List<TimerType> getTimerTypes() {
        // Builds a new list on each call, with PEE first and DUNG second.
        List<TimerType> timerTypes = new ArrayList<>();
        timerTypes.add(TimerType.PEE);
        timerTypes.add(TimerType.DUNG);
        return timerTypes;
    }

    @Override
    public void drawEtc(Map<TimerType, List<TimerMapper>> timerListMap, ChartType type) {
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_diaper_line_chart;
    }
}
