/*
 * A calendar event for the agenda view library that also carries a drawable resource id, so a
 * renderer can show an icon for each event. The copy constructor and copy() carry that id across,
 * so copies made through copy() keep the icon.
 */
package com.garretia.teo.baby.widget;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.Calendar;

public class DrawableCalendarEvent extends BaseCalendarEvent {

    /**
     * This is the resource id that DrawableEventRenderer passes to ContextCompat.getDrawable; it
     * is not checked here.
     */
    private int mDrawableId;

    public DrawableCalendarEvent(long id, int color, String title, String description, String location, long start, long end, int startDay, String timeZone, int drawableId) {
        super(id, color, title, description, location, start, end, startDay, timeZone);
        mDrawableId = drawableId;
    }

    public DrawableCalendarEvent(String title, String description, String location, int color, Calendar start, Calendar end, boolean allDay, int drawableId) {
        super(title, description, location, color, start, end, allDay);
        mDrawableId = drawableId;
    }

    public DrawableCalendarEvent(DrawableCalendarEvent event) {
        super(event);
        mDrawableId = event.getDrawableId();
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public void setDrawableId(final int drawableId) {
        mDrawableId = drawableId;
    }

    @Override
    public CalendarEvent copy() {
        return new DrawableCalendarEvent(this);
    }
}
