/*
 * A list adapter for timer records. Each row shows an icon, duration text, quantity text and an
 * optional memo, and keeps its TimerMapper. Tapping a row toggles it in a selection list and dims
 * it, and setBtn then enables or disables four buttons supplied from outside: delete, update, memo
 * and alarm. All four must be set before the first row is drawn, because setBtn uses them without
 * null checks on every bind and tap.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.repository.mapper.TimerMapper;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

    private ArrayList<ListViewItem> items = Lists.newArrayList();
    /**
     * Holds the selected rows in tap order, matched through ListViewItem equality. Index 0 is the
     * row that update, memo and alarm act on.
     */
    private ArrayList<ListViewItem> deleteItems = Lists.newArrayList();

    private ImageButton listDeleteBtn;
    private ImageButton listUpdateBtn;

    private ImageButton memoBtn;
    private ImageButton alarmBtn;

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
        // Ids are positions, not record ids.
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.timer_list_item, viewGroup, false);
        }

        ImageView timerIcon = (ImageView) rowView.findViewById(R.id.timerIcon);
        TextView duration = (TextView) rowView.findViewById(R.id.duration);
        TextView quantity = (TextView) rowView.findViewById(R.id.quantity);
        TextView memo = (TextView) rowView.findViewById(R.id.memo);

        ImageView memoIcon = (ImageView) rowView.findViewById(R.id.memoIcon);
        LinearLayout memoFrame = (LinearLayout) rowView.findViewById(R.id.memoFrame);

        // The memo icon is reset on every bind, whatever the recycled row showed before.
        memoIcon.setImageResource(R.drawable.ic_notepad_30);

        ListViewItem item = items.get(pos);

        timerIcon.setImageDrawable(item.getTimerIcon());
        duration.setText(item.getDuration());
        quantity.setText(item.getQuntity());

        // A null memo hides the memo frame; a recycled row may come with it hidden.
        if (item.getMemo() != null) {
            memo.setText(item.getMemo());
            memoFrame.setVisibility(View.VISIBLE);
        } else {
            memoFrame.setVisibility(View.GONE);
        }

        // Alpha is set on both branches, so a recycled row shows only this item's selection state.
        if (deleteItems.contains(item)) {
            rowView.setAlpha(0.1f);
        } else {
            rowView.setAlpha(1.0f);
        }

        setBtn();

        final View finalRowView = rowView;
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item is looked up by pos when the tap happens, so pos must still point to
                // the same record.
                ListViewItem item = items.get(pos);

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

        // With nothing selected, every button is disabled, including update, which GrowViewAdapter
        // leaves enabled in this case.
        if (deleteItems.isEmpty()) {
            listDeleteBtn.setEnabled(false);
            listDeleteBtn.setAlpha(0.1f);
            listUpdateBtn.setEnabled(false);
            listUpdateBtn.setAlpha(0.1f);

            memoBtn.setEnabled(false);
            memoBtn.setAlpha(0.1f);
            alarmBtn.setEnabled(false);
            alarmBtn.setAlpha(0.1f);

        } else {
            // With two or more rows selected, only delete stays available; memo, alarm and update
            // need exactly one row.
            if (deleteItems.size() > 1) {
                listUpdateBtn.setEnabled(false);
                listUpdateBtn.setAlpha(0.1f);

                memoBtn.setEnabled(false);
                memoBtn.setAlpha(0.1f);
                alarmBtn.setEnabled(false);
                alarmBtn.setAlpha(0.1f);
            } else {
                // With one row, update is enabled only when that timer's switching value is 0.
                // Otherwise the button keeps its earlier state, which is disabled when this branch
                // is reached from the empty or multi-selection case.
                if (deleteItems.get(0).getTimer().getSwitching() == 0) {
                    listUpdateBtn.setEnabled(true);
                    listUpdateBtn.setAlpha(1.0f);
                }

                memoBtn.setEnabled(true);
                memoBtn.setAlpha(1.0f);
                alarmBtn.setEnabled(true);
                alarmBtn.setAlpha(1.0f);
            }
            listDeleteBtn.setEnabled(true);
            listDeleteBtn.setAlpha(1.0f);
        }
    }

    public void addItem(TimerMapper tm, Drawable icon, String duration, String quantity, String memo) {
        // The TimerMapper is kept on the item so setBtn can read its switching value once the item
        // is selected.
        ListViewItem item = new ListViewItem();

        item.setTimer(tm);
        item.setTimerIcon(icon);
        item.setDuration(duration);
        item.setQuntity(quantity);
        item.setMemo(memo);

        items.add(item);
    }

    public void removeItem(ListViewItem item) {
        // Removes the item from the displayed list only; deleteItems is unchanged.
        items.remove(item);
    }

    public ListViewItem getUpdateItem() {
        // Returns the first row tapped in the current selection, or null when nothing is selected.
        if (!deleteItems.isEmpty()) {
            return deleteItems.get(0);
        }
        return null;
    }

    public ArrayList<ListViewItem> getDeleteItems() {
        // Returns the live list, so a caller's changes show on the next bind or tap.
        return deleteItems;
    }

    public void setDeleteItems(ArrayList<ListViewItem> deleteItems) {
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

    public ImageButton getMemoBtn() {
        return memoBtn;
    }

    public void setMemoBtn(ImageButton memoBtn) {
        this.memoBtn = memoBtn;
    }

    public ImageButton getAlarmBtn() {
        return alarmBtn;
    }

    public void setAlarmBtn(ImageButton alarmBtn) {
        this.alarmBtn = alarmBtn;
    }
}
