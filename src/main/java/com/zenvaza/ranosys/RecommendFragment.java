/*
 * Lists match recommendations for the logged-in user, with a count header, an empty-state box and
 * an OK button that replaces this fragment with ExploreFragment. onActivityCreated first fills the
 * list from a recommendation string cached in saved preferences. Each onResume and each
 * pull-to-refresh then asks ParseHelper.matchMakingProposals for fresh data, and its callback
 * feeds setupDisplay. setupDisplay chooses between the list and the empty box and hands the data
 * to setAdapterData, which also makes a row tap post its item as a sticky EventBus event. A fetch
 * that fails with an invalid session token logs the user out and opens LoginActivity.
 */
package com.zenvaza.ranosys;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.adapter.RecommendListAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.RecommendWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendFragment extends Fragment {

    ArrayList<RecommendWrapper> data;
    /**
     * Cannot be cancelled by the user. Both fetch callbacks dismiss it if it is showing.
     */
    public ProgressDialog mDialog;
    private TextView counts;
    private ListView list;
    private RelativeLayout emptyBox;
    private int deviceWidth, deviceHeight;
    RecommendListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    FindAMatchFragment mCallbacks;
    EventBus bus = EventBus.getDefault();

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend,
                container, false);
        // Closes the soft keyboard left open by the previous screen, if any view has focus.
        hideKeyboard(getActivity());

        // Getting screen DeviceWidth & DeviceHeight
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;

        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait...");
        // Binding layout items with id
        counts = (TextView) rootView.findViewById(R.id.counts);
        list = (ListView) rootView.findViewById(R.id.list);
        mAdapter = new RecommendListAdapter(getActivity(), this);
        list.setAdapter(mAdapter);
        emptyBox = (RelativeLayout) rootView.findViewById(R.id.emptyBox);
        RelativeLayout emptyLinear = (RelativeLayout) rootView.findViewById(R.id.emptyLinear);
        emptyLinear.getLayoutParams().width = (int) (deviceWidth * 0.7f);
        ImageView emptyImg = (ImageView) rootView.findViewById(R.id.emptyImg);
        emptyImg.getLayoutParams().width = (int) (deviceWidth * 0.7f);
        emptyImg.getLayoutParams().height = (int) (deviceWidth * 0.7f);
        TextView empty_list_msg = (TextView) rootView
                .findViewById(R.id.empty_list_msg);
        empty_list_msg.setPadding((int) (deviceWidth * 0.02f),
                (int) (deviceHeight * 0.03f), (int) (deviceWidth * 0.02f),
                (int) (deviceHeight * 0.02f));
        Button okbtn = (Button) rootView.findViewById(R.id.btnok);
        RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) okbtn
                .getLayoutParams();
        // The height is a fixed ratio of the button width. On a 1080px screen the width is 810 and
        // the height is (int)(810 * 0.169) = 136.
        okBtn_param.height = (int) (deviceWidth * 0.75f * 0.169f);
        okBtn_param.width = (int) (deviceWidth * 0.75f);
        okBtn_param.topMargin = (int) (deviceHeight * 0.03f);
        okbtn.setLayoutParams(okBtn_param);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Initialize ExploreFragment and RecommendFragment
                Fragment exploreFragment = new ExploreFragment();
                Fragment recommendFragment = RecommendFragment.this;
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (recommendFragment != null) {
                    // Removes this fragment in the same transaction that adds ExploreFragment, so
                    // the swap commits as one step.
                    ft.remove(recommendFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                if (!exploreFragment.isAdded()) {
                    ft.add(R.id.realtabcontent, new ExploreFragment(),
                            getString(R.string.contacts));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                } else {
                    ft.attach(exploreFragment);
                }
                ft.commit();
                FindAMatchFragment findAMatchFragment = new FindAMatchFragment();
                findAMatchFragment.getTabHost().setCurrentTab(0);
            }
        });

        // The header height, the list width and the gap between rows all scale with the screen.
        counts.getLayoutParams().height = (int) (deviceHeight * 0.05f);

        list.getLayoutParams().width = (int) (deviceWidth * 0.96f);
        list.setDividerHeight((int) (deviceHeight * 0.015f));

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.green_app_color);
        // Clears the spinner first, then turns it back on only when the device is online and the
        // user is logged in, after starting a fetch whose callbacks clear it again. Otherwise the
        // pull ends silently.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeLayout.setRefreshing(false);
                if (GlobalSingleton.getInstance().isDeviceOnline(
                        getActivity())
                        && GlobalSingleton.getInstance().getSavePreference().get_login()) {
                    showData();
                    mSwipeLayout.setRefreshing(true);
                }

            }
        });
        return rootView;
    }

    /**
     * Static so any activity can use it. With no focused view there is no window token to pass, so
     * it returns without acting.
     */
    public static void hideKeyboard(Activity ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = ctx.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The cached string is parsed only when it is non-empty. With length 0 the views keep their
     * layout defaults until a fetch returns. A logged-out user gets a toast and LoginActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
            if (GlobalSingleton.getInstance().getSavePreference()
                    .get_recommendation().length() > 0) {
                setupDisplay(ParseHelper
                        .parseRecommendationResponse(GlobalSingleton
                                .getInstance().getSavePreference()
                                .get_recommendation()));
            }
        } else {
            Toast.makeText(
                    getActivity(),
                    getActivity().getString(R.string.you_are_not_logged_in),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onActivityCreated on first display. The cached list shows
        // first and is replaced when the fetch answers.
        showData();
    }

    /**
     * For 3 items the header reads "3 " followed by the recommendations string. The header is only
     * written while the fragment is added, and an empty list leaves the old header text as it was.
     */
    private void setupDisplay(ArrayList<RecommendWrapper> data) {

        if (data.size() > 0) {
            if (isAdded()) {
                counts.setText(data.size() + " " + getActivity().getString(R.string.recommendations));
            }
            setAdapterData(data);
            list.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);

        } else {
            list.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Offline shows the internet toast. Online but logged out does nothing.
     */
    private void showData() {
        if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
            if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
                ParseHelper.matchMakingProposals(new CallbackHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The success payload must be an ArrayList of RecommendWrapper, because
                        // the cast is unchecked.
                        setupDisplay((ArrayList<RecommendWrapper>) object);

                    }

                    @Override
                    public void onFailure(Object object) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The failure payload must be a ParseException, or this cast throws.
                        ParseException e = (ParseException) object;
                        // Only an invalid session token triggers logout and login. Any other error
                        // just ends the spinner and dialog, and the current list stays.
                        if(e.getCode() == ParseException.INVALID_SESSION_TOKEN && getActivity() != null)
                        {
                            Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                            GlobalSingleton.getInstance().logoutFromParse();
                            Intent intent = new Intent(getActivity(),LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });

            }
        } else {
            Util.showInternetToast(getActivity());
        }
    }

    /**
     * The adapter update is skipped when no activity is attached, but the row listener is still
     * set. Each call replaces the previous listener. A tap only posts the item sticky and does not
     * navigate.
     */
    public void setAdapterData(ArrayList<RecommendWrapper> data) {
        // Binding resources Array to ListAdapter
        if (getActivity() != null) {
            mAdapter.addDataToList(data);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                bus.postSticky(mAdapter.getItem(position));
            }
        });
    }
}
