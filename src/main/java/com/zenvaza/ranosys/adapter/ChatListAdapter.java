/*
 * Adapts a list of ChatWrapper messages to two-line rows, and that list is its only state.
 * addDataToList swaps the whole list and addCollectionItem appends one message; both refresh the
 * view.
 */
package com.zenvaza.ranosys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaza.ranosys.wrapper.ChatWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the conversation list: each row shows who wrote the message and the message.
 */
public class ChatListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChatWrapper> data = new ArrayList<>();

    public ChatListAdapter(Context context) {
        mContext = context;
    }

    // Replaces the conversation; null, as parseChatConversion gives for none, empties it.
    public void addDataToList(List<ChatWrapper> data) {
        // The list passed in is kept by reference, not copied, so a later addCollectionItem also
        // adds to the caller's list.
        this.data = data != null ? data : new ArrayList<ChatWrapper>();
        notifyDataSetChanged();
    }

    public void addCollectionItem(ChatWrapper wrapper) {
        data.add(wrapper);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatWrapper getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView reuses rows, so only a fresh row is inflated. Both texts are set every
        // time, so a reused row shows no stale message.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ChatWrapper wrapper = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(wrapper.isSender() ? "Me" : wrapper.getContactFirstName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(wrapper.getMessage());
        return convertView;
    }
}
