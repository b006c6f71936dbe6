/*
 * Single-choice list adapter over PayChannel rows. setChannels swaps the data and resets the
 * selection, and getView draws each row's check state from selectedPosition. A row click moves
 * selectedPosition and redraws the list. getSelectedChannel gives the caller the current choice.
 */
package com.bradalin.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表，单选；换一批支付方式时默认选中第一个
 */
public class PayMethodAdapter extends BaseAdapter {
    private Context context;
    private List<PayChannel> channels = new ArrayList<>();
    /**
     * -1 means nothing is selected, which is the state for an empty list.
     */
    private int selectedPosition = -1;

    public PayMethodAdapter(Context context, List<PayChannel> channels) {
        this.context = context;
        setChannels(channels);
    }

    public void setChannels(List<PayChannel> channels) {
        // A null list becomes empty; a non-null one is held by reference, not copied.
        this.channels = channels != null ? channels : new ArrayList<PayChannel>();
        selectedPosition = this.channels.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    /**
     * 没有支付方式时为 null
     */
    public PayChannel getSelectedChannel() {
        // Guards against -1 and against an index past a list that shrank after setChannels, since
        // the list is held by reference.
        if (selectedPosition < 0 || selectedPosition >= channels.size()) {
            return null;
        }
        return channels.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public PayChannel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The listener is replaced on every bind, so it
        // captures this row's position.
        CheckedTextView itemView = (CheckedTextView) convertView;
        if (itemView == null) {
            itemView = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // 与扫码弹窗一致：9 是支付宝，其他按微信显示
        itemView.setText(getItem(position).getChannelType() == 9 ? "支付宝支付" : "微信支付");
        itemView.setChecked(position == selectedPosition);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing all rows clears the old check, so only one row stays checked.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return itemView;
    }
}
