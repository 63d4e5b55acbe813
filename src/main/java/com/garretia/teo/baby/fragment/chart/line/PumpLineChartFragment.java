/*
 * Configures the shared timer line chart for pump records and, through drawEtc, adds a pie showing
 * how pumped quantity splits between left and right. drawEtc looks up the LEFT_PUMP and RIGHT_PUMP
 * lists in the map, adds up each side's record quantities, converts the two sums into percentages
 * of their combined total and hands two slices to the layout's PieView.
 */
package com.garretia.teo.baby.fragment.chart.line;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.fragment.chart.TimerLineChartFragment;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.ChartType;
import com.garretia.teo.baby.repository.type.TimerType;

import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PumpLineChartFragment extends TimerLineChartFragment {

    /**
     * Attaches an empty argument bundle; nothing is stored in it.
     */
    public static PumpLineChartFragment newInstance() {
        PumpLineChartFragment fragment = new PumpLineChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<TimerType> getTimerTypes() {
        // TOTAL_PUMP appears on the line chart but plays no part in the pie below.
        List<TimerType> timerTypes = new ArrayList<>();
        timerTypes.add(TimerType.LEFT_PUMP);
        timerTypes.add(TimerType.RIGHT_PUMP);
        timerTypes.add(TimerType.TOTAL_PUMP);
        return timerTypes;
    }

    @Override
    public void drawEtc(Map<TimerType, List<TimerMapper>> timerListMap, ChartType type) {
        // Shows the left/right pump split as a pie. The fragment view must already exist, because
        // getView() is dereferenced without a check.
        LinearLayout pumpPieChartView = (LinearLayout) getView().findViewById(R.id.pumpPieChartView);
        PieView pumpPieChart = (PieView) getView().findViewById(R.id.pumpPieChart);
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();

        List<TimerMapper> leftTimerList = timerListMap.get(TimerType.LEFT_PUMP);
        List<TimerMapper> rightTimerList = timerListMap.get(TimerType.RIGHT_PUMP);

        // A missing key and an empty list are treated alike; the pie container is hidden only if
        // neither side has any record, and shown otherwise.
        if ((leftTimerList == null || leftTimerList.isEmpty()) && (rightTimerList == null || rightTimerList.isEmpty())) {
            pumpPieChartView.setVisibility(View.GONE);
        } else {
            pumpPieChartView.setVisibility(View.VISIBLE);
            float leftPumpQuantity = 0;
            float rightPumpQuantity = 0;

            if (leftTimerList != null && !leftTimerList.isEmpty()) {
                for (TimerMapper timerMapper : leftTimerList) {
                    // Each quantity passes through Float.valueOf before being added to this side's
                    // running sum.
                    leftPumpQuantity = leftPumpQuantity + Float.valueOf(timerMapper.getQuantity());
                }
            }

            if (rightTimerList != null && !rightTimerList.isEmpty()) {
                for (TimerMapper timerMapper : rightTimerList) {
                    rightPumpQuantity = rightPumpQuantity + Float.valueOf(timerMapper.getQuantity());
                }
            }

            float total = leftPumpQuantity + rightPumpQuantity;

            float leftPercent = 0;
            float rightPercent = 0;

            // A side with zero quantity keeps 0% and skips the division, so zero quantities on
            // both sides yield two 0% slices rather than NaN from 0/0. Example: left 30 and right
            // 90 give a total of 120, left 25% and right 75%.
            if (leftPumpQuantity != 0) {
                leftPercent = leftPumpQuantity / total * 100;
            }
            if (rightPumpQuantity != 0) {
                rightPercent = rightPumpQuantity / total * 100;
            }

            // The right slice is added before the left slice.
            pieHelperArrayList.add(new PieHelper(rightPercent, Color.rgb(189, 206, 248)));
            pieHelperArrayList.add(new PieHelper(leftPercent, Color.rgb(211, 232, 163)));
        }

        // Called in both branches; when the container is hidden, the pie receives an empty list.
        pumpPieChart.setDate(pieHelperArrayList);
        pumpPieChart.showPercentLabel(true);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_pump_line_chart;
    }
}
