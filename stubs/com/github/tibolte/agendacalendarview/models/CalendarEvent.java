// Stand-in for com.github.tibolte.agendacalendarview (outside agenda calendar library), written from the app's callers.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

/**
 * An event shown by AgendaCalendarView under the day of its start time.
 */
public interface CalendarEvent {

    String getTitle();

    Calendar getStartTime();

    /**
     * The agenda keeps copies of the events it is given; subclasses return their own type.
     */
    CalendarEvent copy();
}
