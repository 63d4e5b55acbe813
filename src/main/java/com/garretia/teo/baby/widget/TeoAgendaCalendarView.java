/*
 * A subclass of the library's AgendaCalendarView that adds no behaviour and only passes the
 * programmatic and XML-inflation constructors through.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;

public class TeoAgendaCalendarView extends AgendaCalendarView {

    public TeoAgendaCalendarView(Context context) {
        super(context);
    }

    public TeoAgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
