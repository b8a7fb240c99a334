/*
 * Shows interests as grid cells, each a drawable icon and a name, and toggles an item's selection
 * when its cell is tapped. The selected flag lives on each wrapper in the list the caller passed
 * in, so choices are read back through getList or that same list; a tap flips the flag and redraws
 * so the overlay follows it.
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

import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.wrapper.MatchMakeInterestWrapper;

import java.util.ArrayList;
import java.util.List;

public class MatchMakeInterestGridAdapter extends BaseAdapter {


    /**
     * Holds the caller's list itself, not a copy, so toggling changes the caller's objects.
     */
    private List<MatchMakeInterestWrapper> data;
    private Context mContext;
    private int deviceWidth, deviceHeight;

    public MatchMakeInterestGridAdapter(Context context, ArrayList<MatchMakeInterestWrapper> dataList) {
        mContext = context;
        data = dataList;


        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
    }

    @Override
    public MatchMakeInterestWrapper getItem(int position) {
        return data.get(position);
    }

    public List<MatchMakeInterestWrapper> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.match_make_interest_grid_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.selectionLayout);
            holder.right = (ImageView) convertView.findViewById(R.id.right);

            // Sizes derive from screen width only: at 1080 px wide a cell is at least 356 px tall
            // (1080 x 0.3 x 1.1 = 356.4), the same height given to the overlay below.
            convertView.setMinimumHeight((int) (deviceWidth * 0.3f * 1.1f));

            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
            // Icon at 1080 wide: 270 px wide, 220 px tall (270 x 0.816, truncated) and a 17 px top
            // margin.
            img_param.width = (int) (deviceWidth * 0.25f);
            img_param.topMargin = (int) (deviceWidth * 0.02f * 0.816f);
            img_param.height = (int) (deviceWidth * 0.25f * 0.816f);
            holder.img.setLayoutParams(img_param);

            holder.name.getLayoutParams().width = (int) (deviceWidth * 0.3f);

            LinearLayout.LayoutParams right_param = (LinearLayout.LayoutParams) holder.right.getLayoutParams();
            right_param.width = (int) (deviceWidth * 0.15f);
            right_param.height = (int) (deviceWidth * 0.15f);
            holder.right.setLayoutParams(right_param);

            // The overlay spans the whole cell and is raised above its siblings so, when shown, it
            // covers the icon and name.
            holder.selectionLayout.getLayoutParams().width = (int) (deviceWidth * 0.3f);
            holder.selectionLayout.getLayoutParams().height = (int) (deviceWidth * 0.3f * 1.1f);
            holder.selectionLayout.bringToFront();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MatchMakeInterestWrapper _objModel = getItem(position);

        holder.name.setText(_objModel.getName());
        holder.img.setImageResource(_objModel.getImg());

        // Both branches set visibility because a recycled cell may carry the previous item's
        // state.
        if (_objModel.isSelected()) {
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectionLayout.setVisibility(View.GONE);
        }

        // The flag is read fresh from the wrapper at tap time, so repeated taps alternate;
        // notifyDataSetChanged rebinds every visible cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem(position).isSelected()) {
                    getItem(position).setSelected(false);
                } else {
                    getItem(position).setSelected(true);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Views looked up once per inflated cell and stored as its tag.
     */
    class ViewHolder {
        LinearLayout selectionLayout;
        ImageView img, right;
        TextView name, email;
    }

}
