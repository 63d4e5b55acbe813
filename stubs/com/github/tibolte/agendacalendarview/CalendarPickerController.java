// Stand-in for com.github.tibolte.agendacalendarview (outside agenda calendar library), written from the app's callers.
package com.github.tibolte.agendacalendarview;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

/**
 * Receives taps on event rows of an AgendaCalendarView (init's last parameter).
 */
public interface CalendarPickerController {

    void onEventSelected(CalendarEvent event);
}
