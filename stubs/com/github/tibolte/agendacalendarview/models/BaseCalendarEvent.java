// Stand-in for com.github.tibolte.agendacalendarview (outside agenda calendar library), written from the app's callers.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

/**
 * Plain calendar event: title, description, location, colour, start and end.
 */
public class BaseCalendarEvent implements CalendarEvent {

    private long id;
    private int color;
    private String title;
    private String description;
    private String location;
    private Calendar startTime;
    private Calendar endTime;
    private boolean allDay;

    /**
     * Times are epoch milliseconds. allDay is non-zero for an all-day event; duration is not used
     * by the agenda.
     */
    public BaseCalendarEvent(long id, int color, String title, String description, String location, long dateStart, long dateEnd, int allDay, String duration) {
        this.id = id;
        this.color = color;
        this.title = title;
        this.description = description;
        this.location = location;
        this.startTime = Calendar.getInstance();
        this.startTime.setTimeInMillis(dateStart);
        this.endTime = Calendar.getInstance();
        this.endTime.setTimeInMillis(dateEnd);
        this.allDay = allDay != 0;
    }

    public BaseCalendarEvent(String title, String description, String location, int color, Calendar startTime, Calendar endTime, boolean allDay) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.color = color;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
    }

    public BaseCalendarEvent(BaseCalendarEvent event) {
        this.id = event.id;
        this.color = event.color;
        this.title = event.title;
        this.description = event.description;
        this.location = event.location;
        this.startTime = event.startTime;
        this.endTime = event.endTime;
        this.allDay = event.allDay;
    }

    public long getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public Calendar getStartTime() {
        return startTime;
    }

    @Override
    public CalendarEvent copy() {
        return new BaseCalendarEvent(this);
    }
}
