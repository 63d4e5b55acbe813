/*
 * A list adapter for growth records (date, month count, height, weight) that also tracks a
 * multi-selection used to delete or edit rows. Tapping a row toggles it in the selection list and
 * dims it. After each bind and each tap, setBtn enables or disables the delete and update buttons
 * supplied from outside, based on the selection size. Both buttons must be set before the first
 * row is drawn, because setBtn uses them without null checks.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class GrowViewAdapter extends BaseAdapter {

    private ArrayList<GrowViewItem> items = Lists.newArrayList();
    /**
     * Holds the selected rows in tap order. contains and remove rely on GrowViewItem equality, and
     * index 0 is the row returned for editing.
     */
    private ArrayList<GrowViewItem> deleteItems = Lists.newArrayList();

    private ImageButton listDeleteBtn;
    private ImageButton listUpdateBtn;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id follows the position and not the record when the list
        // changes.
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.grow_list_item, viewGroup, false);
        }

        TextView growDate = (TextView) rowView.findViewById(R.id.growDate);
        TextView growMonth = (TextView) rowView.findViewById(R.id.growMonth);
        TextView height = (TextView) rowView.findViewById(R.id.height);
        TextView weight = (TextView) rowView.findViewById(R.id.weight);

        // A recycled row is rebound in full here, alpha included, so a reused view never keeps
        // another item's selection dimming.
        GrowViewItem item = items.get(pos);

        growDate.setText(DateUtils.format(item.getDate(), "yy.MM.dd"));
        growMonth.setText(item.getMonth().toString() + "개월");
        height.setText(item.getHeight().toString() + " cm");
        weight.setText(item.getWeight().toString() + " kg");

        if (deleteItems.contains(item)) {
            rowView.setAlpha(0.1f);
        } else {
            rowView.setAlpha(1.0f);
        }

        setBtn();

        final View finalRowView = rowView;
        // The listener looks up items.get(pos) at tap time, so pos must still point to the same
        // record. Each bind replaces the row's previous listener.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GrowViewItem item = items.get(pos);

                if (deleteItems.contains(item)) {
                    finalRowView.setAlpha(1.0f);
                    deleteItems.remove(item);
                } else {
                    finalRowView.setAlpha(0.1f);
                    deleteItems.add(item);
                }

                setBtn();
            }
        });

        // Even and odd positions alternate between two background shades.
        if (pos % 2 == 0) {
            rowView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        } else {
            rowView.setBackgroundColor(Color.parseColor("#fafafa"));
        }

        return rowView;
    }

    private void setBtn() {

        // With nothing selected, delete is disabled and update enabled. With one selected, both
        // are enabled. With two or more, update is disabled, so only a single row can be edited.
        if (deleteItems.isEmpty()) {
            listDeleteBtn.setEnabled(false);
            listDeleteBtn.setAlpha(0.1f);
            listUpdateBtn.setEnabled(true);
            listUpdateBtn.setAlpha(1.0f);
        } else {
            if (deleteItems.size() > 1) {
                listUpdateBtn.setEnabled(false);
                listUpdateBtn.setAlpha(0.1f);
            } else {
                listUpdateBtn.setEnabled(true);
                listUpdateBtn.setAlpha(1.0f);
            }
            listDeleteBtn.setEnabled(true);
            listDeleteBtn.setAlpha(1.0f);
        }
    }

    public void addItem(Integer id, Date date, Integer month, Float height, Float weight) {
        GrowViewItem item = new GrowViewItem();

        item.setId(id);
        item.setDate(date);
        item.setMonth(month);
        item.setHeight(height);
        item.setWeight(weight);

        items.add(item);
    }

    public void removeItem(GrowViewItem item) {
        // Removes the item from the displayed list only and leaves deleteItems unchanged. The list
        // view refreshes after notifyDataSetChanged.
        items.remove(item);
    }

    public GrowViewItem getUpdateItem() {
        if (!deleteItems.isEmpty()) {
            // The first row tapped in the current selection is the one to edit; null when nothing
            // is selected.
            return deleteItems.get(0);
        }
        return null;
    }

    public ArrayList<GrowViewItem> getDeleteItems() {
        // Returns the live list, so a caller's changes show in row dimming and button state on the
        // next bind.
        return deleteItems;
    }

    public void setDeleteItems(ArrayList<GrowViewItem> deleteItems) {
        // Replaces the selection list object; the buttons follow it on the next getView or tap.
        this.deleteItems = deleteItems;
    }

    public ImageButton getListDeleteBtn() {
        return listDeleteBtn;
    }

    public void setListDeleteBtn(ImageButton listDeleteBtn) {
        this.listDeleteBtn = listDeleteBtn;
    }

    public ImageButton getListUpdateBtn() {
        return listUpdateBtn;
    }

    public void setListUpdateBtn(ImageButton listUpdateBtn) {
        this.listUpdateBtn = listUpdateBtn;
    }
}
