// Stand-in for com.github.tibolte.agendacalendarview (outside agenda calendar library), written from the app's callers.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Agenda list of the days from minDate to maxDate. Every day has a header row with its date,
 * followed by one row per event starting that day, or one "No events" row. Event rows are inflated
 * from the layout of the renderer registered for the event's type; tapping one calls the
 * controller. The list is a ListView, the only child of this view, opened at today's header.
 */
public class AgendaCalendarView extends FrameLayout {

    /**
     * This stub shows only the agenda list; the library also shows a week calendar above it and
     * calls the controller's onDaySelected and onScrollToDate, which this stub never does.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_EMPTY = 1;
    private static final int ROW_EVENT = 2;

    private static final String NO_EVENTS = "No events";

    private ListView mListView;
    private AgendaAdapter mAdapter;
    private CalendarPickerController mController;
    private Locale mLocale;
    private final Map<Class<?>, EventRenderer<?>> mRenderers = new LinkedHashMap<>();

    public AgendaCalendarView(Context context) {
        super(context);
        createListView(context);
    }

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createListView(context);
    }

    private void createListView(Context context) {
        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = mAdapter.getItem(position);
                if (row.type == ROW_EVENT && mController != null) {
                    mController.onEventSelected(row.event);
                }
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(List<CalendarEvent> events, Calendar minDate, Calendar maxDate, Locale locale, CalendarPickerController controller) {
        mLocale = locale;
        mController = controller;

        // Copies of the events, by start day, in start-time order.
        List<CalendarEvent> sorted = new ArrayList<>();
        for (CalendarEvent event : events) {
            sorted.add(event.copy());
        }
        Collections.sort(sorted, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                return Long.compare(a.getStartTime().getTimeInMillis(), b.getStartTime().getTimeInMillis());
            }
        });
        Map<Integer, List<CalendarEvent>> eventsByDay = new HashMap<>();
        for (CalendarEvent event : sorted) {
            int key = dayKey(event.getStartTime().getTimeInMillis());
            List<CalendarEvent> dayEvents = eventsByDay.get(key);
            if (dayEvents == null) {
                dayEvents = new ArrayList<>();
                eventsByDay.put(key, dayEvents);
            }
            dayEvents.add(event);
        }

        List<Row> rows = new ArrayList<>();
        int todayKey = dayKey(System.currentTimeMillis());
        int todayPosition = -1;
        Calendar day = startOfDay(minDate.getTimeInMillis());
        Calendar lastDay = startOfDay(maxDate.getTimeInMillis());
        while (!day.after(lastDay)) {
            int key = dayKey(day.getTimeInMillis());
            if (key == todayKey) {
                todayPosition = rows.size();
            }
            rows.add(new Row(ROW_HEADER, (Calendar) day.clone(), null));
            List<CalendarEvent> dayEvents = eventsByDay.get(key);
            if (dayEvents == null) {
                rows.add(new Row(ROW_EMPTY, (Calendar) day.clone(), null));
            } else {
                for (CalendarEvent event : dayEvents) {
                    rows.add(new Row(ROW_EVENT, (Calendar) day.clone(), event));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        mAdapter = new AgendaAdapter(rows);
        mListView.setAdapter(mAdapter);
        // Every row stays enabled (taps on header and "No events" rows are ignored by the click
        // listener): outside touch mode ListView.setSelection skips disabled rows, which would open
        // the list below today's header. The selection is posted so that it is made once the list
        // is attached: before that ListView may take the wrong touch mode and lose it at layout.
        if (todayPosition >= 0) {
            final int position = todayPosition;
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(position);
                }
            });
        }
    }

    public void addEventRenderer(EventRenderer<?> renderer) {
        mRenderers.put(renderer.getRenderType(), renderer);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private EventRenderer<?> rendererFor(CalendarEvent event) {
        EventRenderer<?> renderer = mRenderers.get(event.getClass());
        if (renderer == null) {
            for (Map.Entry<Class<?>, EventRenderer<?>> entry : mRenderers.entrySet()) {
                if (entry.getKey().isInstance(event)) {
                    return entry.getValue();
                }
            }
        }
        return renderer;
    }

    private static Calendar startOfDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static int dayKey(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
    }

    private static class Row {
        final int type;
        final Calendar day;
        final CalendarEvent event;

        Row(int type, Calendar day, CalendarEvent event) {
            this.type = type;
            this.day = day;
            this.event = event;
        }
    }

    private class AgendaAdapter extends BaseAdapter {

        private final List<Row> rows;

        AgendaAdapter(List<Row> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Row getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            if (row.type == ROW_HEADER) {
                TextView header = textRow(convertView, parent);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setText(DateFormat.getDateInstance(DateFormat.FULL, mLocale).format(row.day.getTime()));
                return header;
            }
            if (row.type == ROW_EMPTY) {
                TextView empty = textRow(convertView, parent);
                empty.setText(NO_EVENTS);
                return empty;
            }

            EventRenderer renderer = rendererFor(row.event);
            if (renderer == null) {
                TextView plain = textRow(convertView, parent);
                plain.setText(row.event.getTitle());
                return plain;
            }
            // Event rows of different renderers share one view type; the tag is the layout id.
            Integer layout = renderer.getEventLayout();
            View view = convertView;
            if (view == null || !layout.equals(view.getTag())) {
                view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
                view.setTag(layout);
            }
            renderer.render(view, row.event);
            return view;
        }

        private TextView textRow(View convertView, ViewGroup parent) {
            if (convertView instanceof TextView && convertView.getTag() == null) {
                return (TextView) convertView;
            }
            TextView text = new TextView(parent.getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            return text;
        }
    }
}
