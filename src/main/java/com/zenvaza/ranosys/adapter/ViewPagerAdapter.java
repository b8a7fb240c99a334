/*
 * Feeds a ViewPager six fragments, each showing the drawable from PAGES at its index.
 */
package com.zenvaza.ranosys.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaza.ranosys.R;

/**
 * The six pages of the splash screen's tour, one picture each.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private static final int[] PAGES = {R.drawable.match_icon_pink, R.drawable.user_icon, R.drawable.match_icon,
            R.drawable.hobbies_icon, R.drawable.click, R.drawable.login_btn};

    public ViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page it has not created yet, and keeps the
        // fragment; positions run from 0 to 5, matching getCount.
        Fragment page = new PageFragment();
        Bundle arguments = new Bundle();
        // The drawable travels in the arguments rather than a field, so a page the system
        // recreates still knows its picture.
        arguments.putInt("image", PAGES[position]);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * It is static and public with the default constructor because the fragment manager must be
     * able to recreate it.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(getArguments().getInt("image"));
            return image;
        }
    }
}
