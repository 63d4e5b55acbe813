/*
 * Configures the shared timer line chart for feeding records and, through drawEtc, adds a pie of
 * the left versus right feed split. drawEtc reads the LEFT_FEED and RIGHT_FEED lists from the map
 * it is given, sums each side's quantities, turns the sums into percentages of their total and
 * hands two slices to the PieView in the fragment's layout. It needs the fragment view to exist,
 * since getView() is dereferenced directly.
 */
package com.garretia.teo.baby.fragment.chart.line;

import android.graphics.Color;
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

public class FeedLineChartFragment extends TimerLineChartFragment {

    public static FeedLineChartFragment newInstance() {
        FeedLineChartFragment fragment = new FeedLineChartFragment();
        return fragment;
    }

    @Override
    public List<TimerType> getTimerTypes() {
        // TOTAL_FEED is listed for the line chart, but drawEtc ignores its records.
        List<TimerType> timerTypes = new ArrayList<>();
        timerTypes.add(TimerType.LEFT_FEED);
        timerTypes.add(TimerType.RIGHT_FEED);
        timerTypes.add(TimerType.TOTAL_FEED);
        return timerTypes;
    }

    @Override
    public void drawEtc(Map<TimerType, List<TimerMapper>> timerListMap, ChartType type) {
        LinearLayout feedPieChartView = (LinearLayout) getView().findViewById(R.id.feedPieChartView);
        PieView feedPieChart = (PieView) getView().findViewById(R.id.feedPieChart);
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();

        List<TimerMapper> leftTimerList = timerListMap.get(TimerType.LEFT_FEED);
        List<TimerMapper> rightTimerList = timerListMap.get(TimerType.RIGHT_FEED);

        // A side counts as empty when its key is absent or its list has no records; the whole pie
        // container is hidden only when both sides are empty.
        if ((leftTimerList == null || leftTimerList.isEmpty()) && (rightTimerList == null || rightTimerList.isEmpty())) {
            feedPieChartView.setVisibility(View.GONE);
        } else {
            feedPieChartView.setVisibility(View.VISIBLE);
            float leftFeedQuantity = 0;
            float rightFeedQuantity = 0;

            if (leftTimerList != null && !leftTimerList.isEmpty()) {
                for (TimerMapper timerMapper : leftTimerList) {
                    leftFeedQuantity = leftFeedQuantity + Float.valueOf(timerMapper.getQuantity());
                }
            }

            if (rightTimerList != null && !rightTimerList.isEmpty()) {
                for (TimerMapper timerMapper : rightTimerList) {
                    rightFeedQuantity = rightFeedQuantity + Float.valueOf(timerMapper.getQuantity());
                }
            }

            float total = leftFeedQuantity + rightFeedQuantity;

            float leftPercent = 0;
            float rightPercent = 0;

            // A percent is computed only for a nonzero side, so a zero side never divides; e.g.
            // left 90 and right 60 give a total of 150, left 60% and right 40%.
            if (leftFeedQuantity != 0) {
                leftPercent = leftFeedQuantity / total * 100;
            }
            if (rightFeedQuantity != 0) {
                rightPercent = rightFeedQuantity / total * 100;
            }

            // The right slice goes first and the left second, each with its own fixed color.
            pieHelperArrayList.add(new PieHelper(rightPercent, Color.rgb(189, 206, 248)));
            pieHelperArrayList.add(new PieHelper(leftPercent, Color.rgb(211, 232, 163)));
        }

        // Runs even when the container is hidden, and then the pie receives an empty list.
        feedPieChart.setDate(pieHelperArrayList);
        feedPieChart.showPercentLabel(true);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_feed_line_chart;
    }
}
