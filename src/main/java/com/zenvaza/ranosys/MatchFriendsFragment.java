/*
 * Shows the user's matched friends in a list filled from the local database. onCreateView sizes
 * the views and wires the empty-state OK button and pull-to-refresh. onActivityCreated then fills
 * the list from the database, or sends the user to LoginActivity when the stored login flag is
 * off. onResume and each refresh call showData, which asks ParseHelper.matchedFriends for fresh
 * data and, on a non-empty result, reloads the list from the database instead of using the
 * returned objects. Tapping a row posts that item as a sticky EventBus event and opens
 * ChatActivity.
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
import com.zenvaza.ranosys.adapter.MatchFriendsAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.MatchFriendsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.RecommendWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MatchFriendsFragment extends Fragment {

    ArrayList<RecommendWrapper> data;
    /**
     * The default EventBus keeps sticky posts, so ChatActivity can receive the tapped item even
     * though it registers after the post.
     */
    EventBus bus = EventBus.getDefault();

    private RelativeLayout emptyBox;
    private ListView list;
    private SwipeRefreshLayout mSwipeLayout;
    MatchFriendsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_match_friends, container, false);

        // Any soft keyboard left open by the previous screen is hidden as soon as the view is
        // built.
        hideKeyboard(getActivity());
        /** device width get **/
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int deviceWidth = displayMetrics.widthPixels;
        final int deviceHeight = displayMetrics.heightPixels;

        /* Dialogue set */
        final ProgressDialog mDialog;
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait...");

        list = (ListView) rootView.findViewById(R.id.list);
        mAdapter = new MatchFriendsAdapter(getActivity());
        list.setAdapter(mAdapter);

        emptyBox = (RelativeLayout) rootView.findViewById(R.id.emptyBox);

        final RelativeLayout emptyLinear = (RelativeLayout) rootView.findViewById(R.id.emptyLinear);
        // The empty-state box is 70% of screen width, with a top padding of 5% of the height. The
        // image inside is a square of the same width, for example 756 px on a 1080 px screen.
        emptyLinear.getLayoutParams().width = (int) (deviceWidth * 0.7F);
        emptyLinear.setPadding(0, (int) (deviceHeight * 0.05F), 0, 0);

        final ImageView emptyImg = (ImageView) rootView.findViewById(R.id.emptyImg);
        emptyImg.getLayoutParams().width = (int) (deviceWidth * 0.7F);
        emptyImg.getLayoutParams().height = (int) (deviceWidth * 0.7F);

        final TextView empty_list_msg = (TextView) rootView.findViewById(R.id.empty_list_msg);
        empty_list_msg.setPadding(
                (int) (deviceWidth * 0.02F),
                (int) (deviceHeight * 0.03F),
                (int) (deviceWidth * 0.02F),
                (int) (deviceHeight * 0.02F));

        final Button okbtn = (Button) rootView.findViewById(R.id.btnok);
        final RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) okbtn.getLayoutParams();
        // The OK button uses the same 75% width and 0.169 height ratio as the login buttons, for
        // example 810 x 136 px at 1080 px width.
        okBtn_param.height = (int) (deviceWidth * 0.75F * 0.169F);
        okBtn_param.width = (int) (deviceWidth * 0.75F);
        okBtn_param.topMargin = (int) (deviceHeight * 0.03F);
        okbtn.setLayoutParams(okBtn_param);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One transaction removes this fragment and adds a new ExploreFragment to the
                // realtabcontent container, tagged with the contacts string.
                Fragment fragment = new ExploreFragment();
                Fragment currentFragment = MatchFriendsFragment.this;

                final FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // remove current fragment
                if (currentFragment != null) {
                    ft.remove(currentFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                // set new fragment if already exist add otherwise attach
                if (!fragment.isAdded()) {
                    ft.add(R.id.realtabcontent, new ExploreFragment(), getString(R.string.contacts));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                } else {
                    ft.attach(fragment);
                }
                ft.commit();
                FindAMatchFragment findAMatchFragment = new FindAMatchFragment();
                findAMatchFragment.getTabHost().setCurrentTab(0);


            }
        });

        list.getLayoutParams().width = (int) (deviceWidth * 0.96F);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.green_app_color);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once, so the pull simply stops when offline or logged
                // out. Otherwise it is turned back on after showData starts the request, and
                // showData's callbacks switch it off.
                mSwipeLayout.setRefreshing(false);
                if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())
                        && GlobalSingleton.getInstance().getSavePreference().get_login()) {
                    showData();
                    mSwipeLayout.setRefreshing(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Needs the focused view's window token. With no focused view it returns without calling the
     * input manager.
     */
    public static void hideKeyboard(final Activity ctx) {
        final InputMethodManager inputManager =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        final View v = ctx.getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Local data is shown right away, before any network call. When the stored login flag is
        // false, the user is sent to LoginActivity instead and the list is not filled.
        if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
            setOfflineData();
        } else {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.you_are_not_logged_in),
                    Toast.LENGTH_SHORT).show();
            final Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isAdded check keeps showData from running while the fragment is detached, since
        // showData starts by calling getActivity.
        if (isAdded()) {
            showData();
        }
    }

    /**
     * *******************************************************************
     * Show Data
     * ******************************
     * ******************************************************
     */
    private void showData() {
        // Does nothing unless the device is online and the login flag is set. In that case no
        // callback fires.
        if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())
                && GlobalSingleton.getInstance().getSavePreference().get_login()) {
            ParseHelper.matchedFriends(new CallbackHandler() {
                @Override
                public void onSuccess(Object object) {
                    // Success clears the spinner. Only for a non-empty list does it reload rows
                    // from the local database through setOfflineData; the returned list itself
                    // never reaches the adapter.
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    if (((List<?>) object) != null && ((List<?>) object).size() > 0) {
                        setOfflineData();
                    }
                }

                @Override
                public void onFailure(Object error) {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    // The callback can arrive after the fragment is detached. With no activity
                    // there is no context for toasts or intents, so it stops.
                    if (getActivity() == null) {
                        return;
                    }
                    // The cast assumes ParseHelper reports failures as a ParseException.
                    final ParseException exception = (ParseException) error;
                    // An invalid session token logs the user out of Parse and opens LoginActivity.
                    // Any other Parse error only shows its message.
                    if (exception.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT)
                                .show();
                        GlobalSingleton.getInstance().logoutFromParse();
                        final Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    public void setAdapter(final ArrayList<MatchFriendsWrapper> data) {

        // A non-empty list shows the ListView and hides the empty-state box; an empty list does
        // the reverse.
        if (data.size() > 0) {

            emptyBox.setVisibility(View.GONE); // hide null view
            list.setVisibility(View.VISIBLE); // show listview with data(body)

            try {
                // save latest instance

                final int index = list.getFirstVisiblePosition();
                final View v = list.getChildAt(0);
                final int i = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());

                // save latest instance
                mAdapter.addDataToList(data);
                // The click listener is set again on every call. It posts the tapped adapter item,
                // not the data argument, before opening ChatActivity.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        bus.postSticky(mAdapter.getItem(position));
                        final Intent intent = new Intent(getActivity(), ChatActivity.class);
                        startActivity(intent);
                    }
                });

                list.setSelectionFromTop(index, i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            emptyBox.setVisibility(View.VISIBLE); // show null view
            list.setVisibility(View.GONE); // hide listview with data(body)
        }
    }

    private void setOfflineData() {
        // Reads every stored match from ParseApplication's shared database handler. An empty
        // result makes no call to setAdapter, so the current views are left as they are.
        final ArrayList<MatchFriendsWrapper> dataList =
                ParseApplication.databaseHandler.getAllMatchFriends();
        if (dataList.size() > 0) {
            setAdapter(dataList);
        }
    }
}
