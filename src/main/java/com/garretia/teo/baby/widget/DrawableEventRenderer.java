/*
 * An agenda renderer that fills the event layout for a DrawableCalendarEvent. It shows the event's
 * drawable icon, its title and location, and uses the event colour as the description container's
 * background. getRenderType ties this renderer to DrawableCalendarEvent, and getEventLayout
 * supplies the layout whose view ids render looks up.
 */
package com.garretia.teo.baby.widget;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.garretia.teo.baby.R;

public class DrawableEventRenderer extends EventRenderer<DrawableCalendarEvent> {

    @Override
    public void render(final View view, final DrawableCalendarEvent event) {

        ImageView img = (ImageView) view.findViewById(R.id.view_agenda_event_image);
        TextView txtTitle = (TextView) view.findViewById(R.id.view_agenda_event_title);
        TextView txtLocation = (TextView) view.findViewById(R.id.view_agenda_event_location);
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.view_agenda_event_description_container);
        LinearLayout locationLayout = (LinearLayout) view.findViewById(R.id.view_agenda_event_location_container);

        descriptionLayout.setVisibility(View.VISIBLE);
        // getDrawableId must hold a valid drawable resource id for this context; it is resolved
        // again on every render.
        img.setImageDrawable(ContextCompat.getDrawable(view.getContext(), event.getDrawableId()));
        txtTitle.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
        txtTitle.setText(event.getTitle());
        txtLocation.setText(event.getLocation());

        // 각 UI 설정
        // 장소
        if (event.getLocation().length() > 0) {
            // Visibility is set on both branches, so the result does not depend on the view's
            // earlier state. An empty location hides the whole location container.
            locationLayout.setVisibility(View.VISIBLE);
            txtLocation.setText(event.getLocation());
            txtLocation.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // 색깔
        if (event.getTitle()
                .equals(view.getResources().getString(R.string.agenda_event_no_events))) {
            txtTitle.setTextColor(ContextCompat.getColor(view.getContext(),
                    android.R.color.black));
        } else {
            txtTitle.setTextColor(ContextCompat.getColor(view.getContext(),
                    android.R.color.black));
        }

        // The event colour goes to the description container's background, not to the text.
        descriptionLayout.setBackgroundColor(event.getColor());
    }

    @Override
    public Class<DrawableCalendarEvent> getRenderType() {
        return DrawableCalendarEvent.class;
    }

    @Override
    public int getEventLayout() {
        return R.layout.view_agenda_drawable_event;
    }
}
