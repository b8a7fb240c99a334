/*
 * Each instance describes one interest option: a drawable resource ID, a string resource ID and a
 * selected flag. An instance can also hand out the fixed list of twelve options, from age to job.
 * getData builds that list on first use and returns the cached list afterwards. setData rebuilds
 * it from scratch with every option unselected.
 */
package com.zenvaza.ranosys.wrapper;

import com.zenvaza.ranosys.R;

import java.util.ArrayList;

public class MatchMakeInterestWrapper {

    public int img;
    /**
     * Holds a string resource ID, not text; resolve it through resources before display.
     */
    public int name;
    public boolean selected;

    /**
     * Null until getData or setData runs; afterwards it holds the twelve options in display order.
     */
    public ArrayList<MatchMakeInterestWrapper> data;

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the same list instance on every call, so selected flags changed on its items persist
     * until setData replaces the list.
     */
    public ArrayList<MatchMakeInterestWrapper> getData() {
        if (data != null) {
            return data;
        } else {
            setData();
            return data;
        }
    }

    /**
     * Calling this again throws away the current list and any selections made on it, and replaces
     * it with fresh unselected options.
     */
    public void setData() {
        data = new ArrayList<>();
        data.add(getWrapperData(R.drawable.age_icon, R.string.age, false));
        data.add(getWrapperData(R.drawable.hobbies_icon, R.string.hobbies, false));
        data.add(getWrapperData(R.drawable.astrology_icon, R.string.astrology, false));
        data.add(getWrapperData(R.drawable.honesty_icon, R.string.honesty, false));
        data.add(getWrapperData(R.drawable.sports_icon, R.string.sports, false));
        data.add(getWrapperData(R.drawable.personality_icon, R.string.personality, false));
        data.add(getWrapperData(R.drawable.humor_icon, R.string.humor, false));
        data.add(getWrapperData(R.drawable.education_icon, R.string.education, false));
        data.add(getWrapperData(R.drawable.religion_icon, R.string.religion, false));
        data.add(getWrapperData(R.drawable.family_icon, R.string.family, false));
        data.add(getWrapperData(R.drawable.child_icon, R.string.children, false));
        data.add(getWrapperData(R.drawable.job_icon, R.string.job, false));
    }

    /**
     * Each option is a new instance whose own data list stays null unless its getData is called.
     */
    private MatchMakeInterestWrapper getWrapperData(int img, int name, boolean selected) {
        MatchMakeInterestWrapper matchMakeInterestWrapper = new MatchMakeInterestWrapper();
        matchMakeInterestWrapper.setImg(img);
        matchMakeInterestWrapper.setName(name);
        matchMakeInterestWrapper.setSelected(selected);
        return matchMakeInterestWrapper;
    }

}
