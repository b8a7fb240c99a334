/*
 * Shows the list of match-make pairs through a MatchMakingListAdapter whose list and header are
 * sized as fractions of the screen in onCreate. Each onResume reloads the pairs. When the device
 * is online they come from ParseHelper.getMatchMakes, and a null or empty result reveals the
 * empty-box layout. When offline, a toast is shown and the pairs are rebuilt from the JSON string
 * cached in SavePreferences. getMatchMakingList turns that cached JSON back into
 * MatchMakingWrapper objects with seven fields each.
 */
package com.zenvaza.ranosys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.adapter.MatchMakingListAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.MatchMakingWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.ViewAllMatchMakeWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllMatchMakeActivity extends BaseActivity {
    private RelativeLayout emptyBoxLayout;
    Button backButton;
    MatchMakingListAdapter mAdapter;
    private HashMap<String, ViewAllMatchMakeWrapper> wrapperCache = new HashMap<String, ViewAllMatchMakeWrapper>();
    ArrayList<ContactsWrapper> data;
    ArrayList<MatchMakingWrapper> matchMakingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_match_make);
        emptyBoxLayout = (RelativeLayout) findViewById(R.id.emptyBox);
        ListView list = (ListView) findViewById(R.id.list);
        mAdapter = new MatchMakingListAdapter(ViewAllMatchMakeActivity.this);
        list.setAdapter(mAdapter);
        // Sizes come from the screen dimensions held by BaseActivity: on a 1080 by 1920 screen the
        // list is 864 px wide with a 96 px top margin.
        list.getLayoutParams().width = (int) (deviceWidth * .8f);
        LinearLayout.LayoutParams list_param = (LinearLayout.LayoutParams) list.getLayoutParams();
        list_param.width = (int) (deviceWidth * .8f);
        list_param.topMargin = (int) (deviceHeight * 0.05f);
        list.setLayoutParams(list_param);
        data = new ArrayList<ContactsWrapper>();
        // The list is a copy, so adding or removing entries here does not change
        // ParseApplication.contacts, although the element objects are shared.
        data.addAll(ParseApplication.contacts);
        RelativeLayout headinLayout = (RelativeLayout) findViewById(R.id.headinLayout);
        headinLayout.getLayoutParams().height = (int) (deviceHeight * 0.08f);
        backButton = (Button) findViewById(R.id.backButton);
        RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The back button is a square whose side is 4% of the screen height, for example 76 px at
        // 1920 (76.8 truncated by the cast), inset 5% of the width from the left.
        backButton_param.width = (int) (deviceHeight * 0.04f);
        backButton_param.height = (int) (deviceHeight * 0.04f);
        backButton_param.leftMargin = (int) (deviceWidth * 0.05f);
        backButton.setLayoutParams(backButton_param);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the pairs are fetched again each time rather than
        // once in onCreate.
        getContactsFromParse();
    }

    public void getContactsFromParse() {
        if (GlobalSingleton.getInstance().isDeviceOnline(ViewAllMatchMakeActivity.this)) {
            ParseHelper.getMatchMakes(new CallbackHandler() {
                @Override
                public void onSuccess(Object object) {
                    // The callback hands over a plain Object; this cast assumes it is an ArrayList
                    // of MatchMakingWrapper.
                    matchMakingData = (ArrayList<MatchMakingWrapper>) object;
                    if (matchMakingData != null && matchMakingData.size() > 0) {
                        mAdapter.addDataToList(matchMakingData);
                    } else {
                        emptyBoxLayout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(Object error) {
                    // The error has to be an Exception, or the cast throws before any toast
                    // appears.
                    final Exception e = (Exception) error;
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Util.showInternetToast(ViewAllMatchMakeActivity.this);
            // This path shows cached pairs but does not reveal the empty box, even when nothing is
            // cached.
            setOfflineData();
        }
    }

    private void setOfflineData() {
        String localData = GlobalSingleton.getInstance().getSavePreference().get_ViewAllMatchMakeData();
        // An empty string is what the getter returns when nothing is cached, so nothing is parsed
        // and the adapter is left untouched.
        if (localData.length() > 0) {
            JSONArray array = null;
            try {
                array = new JSONArray(localData);
                ArrayList<MatchMakingWrapper> dataList = getMatchMakingList(array);
                if (dataList.size() > 0) {
                    mAdapter.addDataToList(dataList);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    private ArrayList<MatchMakingWrapper> getMatchMakingList(JSONArray array) {
        ArrayList<MatchMakingWrapper> result = new ArrayList<MatchMakingWrapper>();

        try {
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed again, so an element held
                // either as a JSONObject or as its string form is read the same way.
                JSONObject jsonObject = new JSONObject(array.get(i).toString());
                MatchMakingWrapper wrapper = new MatchMakingWrapper();
                // getString and getBoolean throw on a missing key. The single try around the loop
                // then stops at that element, and the entries built before it are still returned.
                wrapper.setContactA(jsonObject.getString("contactA"));
                wrapper.setContactB(jsonObject.getString("contactB"));
                wrapper.setGroupIdA(jsonObject.getString("groupIdA"));
                wrapper.setGroupIdB(jsonObject.getString("groupIdB"));
                wrapper.setContactAImg(jsonObject.getString("contactAImg"));
                wrapper.setContactBImg(jsonObject.getString("contactBImg"));
                wrapper.setMatch(jsonObject.getBoolean("match"));
                result.add(wrapper);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
