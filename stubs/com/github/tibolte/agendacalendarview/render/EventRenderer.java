// Stand-in for com.github.tibolte.agendacalendarview (outside agenda calendar library), written from the app's callers.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

/**
 * Draws one kind of event into an agenda row. AgendaCalendarView inflates getEventLayout() for
 * every event of type getRenderType() and hands the row to render.
 */
public abstract class EventRenderer<T> {

    public abstract void render(View view, T event);

    public abstract int getEventLayout();

    public abstract Class<T> getRenderType();
}
