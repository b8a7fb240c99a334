/*
 * Adapts MatchFriendsWrapper entries to contact_list_item rows that show a name, the last message
 * and a picture, which the image loader fetches when the entry has a URL. addDataToList replaces
 * the backing list and refreshes. getView reuses rows and sizes the picture of each new row from
 * the screen size.
 */
package com.zenvaza.ranosys.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.wrapper.MatchFriendsWrapper;

import java.util.ArrayList;

/**
 * Backs the list of matches: picture, name and the last message of each.
 */
public class MatchFriendsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MatchFriendsWrapper> data = new ArrayList<>();

    public MatchFriendsAdapter(Context context) {
        mContext = context;
    }

    public void addDataToList(ArrayList<MatchFriendsWrapper> data) {
        // The caller's list is kept by reference, not copied.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MatchFriendsWrapper getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, parent, false);
            // A new row's picture is sized once, as ContactsListAdapter sizes its rows' pictures.
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // The cast holds only while the picture's parent in contact_list_item is a
            // LinearLayout.
            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) img.getLayoutParams();
            // On a 1920x1080 screen the picture is 153 px square (1920 x 0.08), with 38 px above
            // and below and 32 px at each side.
            img_param.width = img_param.height = (int) (displayMetrics.heightPixels * 0.08f);
            img_param.topMargin = img_param.bottomMargin = (int) (displayMetrics.heightPixels * 0.02f);
            img_param.leftMargin = img_param.rightMargin = (int) (displayMetrics.widthPixels * 0.03f);
            img.setLayoutParams(img_param);
        }
        MatchFriendsWrapper wrapper = data.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(wrapper.getName());
        ((TextView) convertView.findViewById(R.id.email)).setText(wrapper.getLastMessage());
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The placeholder goes in first, so a reused row never shows the previous contact's
        // picture while the new one loads, or in place of it.
        img.setImageResource(R.drawable.user_icon);
        // A null or empty URL keeps the placeholder.
        if (wrapper.getImg() != null && wrapper.getImg().length() > 0) {
            ImageLoader.getInstance().displayImage(wrapper.getImg(), img);
        }
        return convertView;
    }
}
