/*
 * A BaseAdapter that binds each ChatList item to a chat_list_item row showing an image, a name and
 * a message text. Rows are reused through convertView. Each row's position also serves as its item
 * id, so ids shift whenever the list changes order or size.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretia.teo.baby.R;

import java.util.ArrayList;

/**
 * Shows the chat rooms of the given list. The list is shared, not copied, so callers change it in
 * place and then call notifyDataSetChanged.
 */
public class ChatAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's own list; getCount, getItem and getView all read it live.
     */
    private ArrayList<ChatList> chatLists;

    public ChatAdapter(Context context, ArrayList<ChatList> chatLists) {
        this.context = context;
        this.chatLists = chatLists;
    }

    @Override
    public int getCount() {
        return chatLists.size();
    }

    @Override
    public Object getItem(int i) {
        return chatLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id. It is not stable across list edits, and hasStableIds keeps
        // BaseAdapter's false default.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        // Inflates only when there is no recycled row; attachToRoot is false because the parent
        // adds the row itself.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.chat_list_item, viewGroup, false);
        }

        // Views are looked up on every bind, whether the row is recycled or new.
        ImageView image = (ImageView) rowView.findViewById(R.id.chatListImage);
        TextView name = (TextView) rowView.findViewById(R.id.chatListName);
        TextView message = (TextView) rowView.findViewById(R.id.chatListMessage);

        ChatList item = chatLists.get(pos);

        // All three views are set on each bind, so a recycled row keeps nothing from its previous
        // item; getImage must return a drawable resource id.
        image.setImageResource(item.getImage());
        name.setText(item.getName());
        message.setText(item.getMessage());

        return rowView;
    }
}
