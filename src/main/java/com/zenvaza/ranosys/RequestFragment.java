/*
 * Shows the user's match-making requests, filling the list first from the local database and then
 * from the server through ParseHelper each time the fragment resumes or the user pulls to refresh.
 * Server results are merged into the local database by objectId: new rows are inserted, existing
 * ones updated, and the adapter is then reloaded from the database. When there is nothing to show,
 * an empty box with an OK button takes the place of the list and the swipe layout. Connectivity
 * and login are checked through GlobalSingleton before any fetch, and an invalid session logs the
 * user out and opens the login screen.
 */
package com.zenvaza.ranosys;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.adapter.RequestListAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import java.util.ArrayList;

/**
 * Fragment class that manages the list of requests
 */
public class RequestFragment extends Fragment {

    /**
     * The list, the swipe layout and the empty box swap visibility together: either the list and
     * swipe layout are visible, or only the empty box is.
     */
    ListView list;
    /**
     * Built with this fragment as well as the activity, so the adapter can reach the fragment's
     * methods; its data always comes from the local database.
     */
    RequestListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout emptyBox;
    /**
     * Inflates the layout, sizes the empty-state views from the screen size, shows whatever is in
     * the local database, and wires the OK button and pull-to-refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false lets the fragment system attach the view to the container.
        View rootView = inflater.inflate(R.layout.fragment_request, container, false);
        //hide the keyboard
        hideKeyboard(getActivity());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        //Initailize the listview
        list = (ListView)rootView.findViewById(R.id.list);
        list.bringToFront();
        mAdapter = new RequestListAdapter(getActivity(), this);
        list.setAdapter(mAdapter);

        //Swipe to refresh
        mSwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
        mSwipeLayout.setColorSchemeResources(R.color.green_app_color);
        emptyBox = (RelativeLayout) rootView.findViewById(R.id.emptyBox);
        RelativeLayout emptyLinear = (RelativeLayout) rootView.findViewById(R.id.emptyLinear);

        //Set sizes and paddings relative to the screen
        emptyLinear.getLayoutParams().width = (int)(deviceWidth * .7f);
        emptyLinear.setPadding(0, (int)(deviceHeight * .05f), 0, 0);

        ImageView emptyImg = (ImageView) rootView.findViewById(R.id.emptyImg);
        // The image is a square 70% of the screen width, 756 x 756 px on a 1080 px wide screen.
        emptyImg.getLayoutParams().width = (int)(deviceWidth * .7f);
        emptyImg.getLayoutParams().height = (int)(deviceWidth * .7f);

        TextView empty_list_msg = (TextView) rootView.findViewById(R.id.empty_list_msg);
        // Padding on a 1080 x 1920 screen comes to 21 px left and right, 57 px top and 38 px
        // bottom, since the int casts drop the fractions.
        empty_list_msg.setPadding( (int) (deviceWidth * .02f), (int) (deviceHeight * .03f), (int) (deviceWidth * .02f), (int) (deviceHeight * .02f));

        Button okbtn = (Button) rootView.findViewById(R.id.btnok);
        RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) okbtn.getLayoutParams();

        // The height keeps a fixed ratio to the width: on a 1080 px screen the width is 810 px and
        // the height is (int)(810 * 0.169) = 136 px.
        okBtn_param.height = (int) (deviceWidth * .75f * (0.169f));
        okBtn_param.width = (int) (deviceWidth * .75f) ;
        okBtn_param.topMargin = (int) (deviceHeight * .03f);
        okbtn.setLayoutParams(okBtn_param);
        // The OK button takes the user from the empty state to the explore screen, removing this
        // fragment in the same transaction.
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MatchMakeFragment matchMakeFragment = new MatchMakeFragment();
                RequestFragment requestFragment = RequestFragment.this;
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                if (requestFragment != null) {
                    ft.remove(requestFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                // show the explore fragment
                if (!matchMakeFragment.isAdded()) {
                    // The explore fragment is added into the tab content container, tagged with
                    // the contacts string.
                    ft.add(R.id.realtabcontent, new ExploreFragment(),
                            getString(R.string.contacts));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                } else {
                    ft.attach(matchMakeFragment);
                }
                ft.commit();
                BeAMatchMakeFragment beAMatchMakeFragment = new BeAMatchMakeFragment();
                beAMatchMakeFragment.getTabHost().setCurrentTab(0);
            }
        });

        //get all requests from local database
        ArrayList<RequestWrapper> data =  ParseApplication.databaseHandler.getAllRequests();

        if(data.size()>0)
        {
            list.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);

            mAdapter.setListData(data);
        }
        else
        {
            list.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.GONE);
        }
        //set a listener for swipe refresh
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The spinner is switched off first; it comes back on only when a fetch is
                // started, so offline or logged-out users see the gesture end at once.
                if(mSwipeLayout !=null)
                {
                    mSwipeLayout.setRefreshing(false);

                    //reload only if the device is online and the user is logged in
                    if(GlobalSingleton.getInstance().isDeviceOnline(getActivity()) && GlobalSingleton.getInstance().getSavePreference().get_login())
                    {
                        // The spinner is turned on after showData has issued the query, and both
                        // server callbacks turn it off again when they find it refreshing.
                        showData();
                        //set the swipe refresh on, and show progress
                        mSwipeLayout.setRefreshing(true);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Hide the keyboard of device
     */
    public static void hideKeyboard(Activity ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ctx.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Fetch requests from the server and sync them with the local database
     */
    private void showData()
    {
        // Offline shows the internet toast; online but logged out does nothing, leaving the list
        // with its local data.
        if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
            if (GlobalSingleton.getInstance().getSavePreference().get_login() == true) {

                //The callback handler is called when the response comes from the server
                ParseHelper.matchMakingRequests(new CallbackHandler() {

                    @Override
                    public void onSuccess(Object object) {
                        //if query performed successfully
                        if(mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);

                        // The success object is taken to be the list of requests the server
                        // returned.
                        ArrayList<RequestWrapper> requests = (ArrayList<RequestWrapper>) object;
                        databaseSynchronization(requests);
                    }

                    @Override
                    public void onFailure(Object object) {

                        if(mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);

                        // Any error other than an invalid session token only stops the spinner;
                        // the list keeps its local data.
                        ParseException e = (ParseException)object;

                        // The getActivity() check keeps the toast and the login screen from being
                        // started after the fragment has left its activity.
                        if(e.getCode() == ParseException.INVALID_SESSION_TOKEN && getActivity() != null)
                        {
                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            // The session is cleared before the login screen opens, so the user
                            // has to sign in again.
                            GlobalSingleton.getInstance().logoutFromParse();

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
        else Util.showInternetToast(getActivity());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Runs once the view exists: online but logged out sends the user straight to login, and
        // offline only shows the internet toast.
        if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
            if (GlobalSingleton.getInstance().getSavePreference().get_login() == false) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
        else Util.showInternetToast(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume, including the first display, starts a server fetch, so coming back from
        // another screen refreshes the list.
        showData();
    }

    /**
     * Check and sync database with requests that is fetch from server
     * @param data: data that is fetched from server
     */
    public synchronized void databaseSynchronization(ArrayList<RequestWrapper> data)
    {
        // Snapshot of the local rows, used only to decide which server rows already exist.
        ArrayList<RequestWrapper> requests =  ParseApplication.databaseHandler.getAllRequests();
        ArrayList<RequestWrapper> newData = new ArrayList<RequestWrapper>();
        ArrayList<RequestWrapper> updateData = new ArrayList<RequestWrapper>();

        // An empty server result hides the list and shows the empty box whatever the local
        // database still holds, and leaves the database untouched.
        if(data.size()>0)
        {
            list.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);

            if(requests.size()>0)
            {
                // Each server row is matched by objectId against every local row, so the cost
                // grows with the product of the two list sizes.
                for (int i = 0; i < data.size(); i++) {
                    String objectId = data.get(i).getObjectId();
                    boolean found = false;

                    for (RequestWrapper wrapper : requests) {
                        if (wrapper.getObjectId().equals(objectId)) {
                            found = true;
                            // A server row that is already stored is queued for update, not
                            // insert, so the same objectId is never inserted twice here.
                            updateData.add(data.get(i));
                            break;
                        }
                    }

                    if (!found) {
                        newData.add(data.get(i));
                    }
                }
            }
            else newData = data;

            //insert new requests in database
            if(newData!=null && newData.size()>0)
                ParseApplication.databaseHandler.insertRequests(newData);

            //update same requests in database
            if(updateData.size()>0)
                ParseApplication.databaseHandler.updateRequests(updateData);

            // Example: local holds A and B, the server returns B and C; B is updated, C inserted,
            // and nothing in this method removes A, so the list is reloaded from the database
            // rather than from the server data.
            mAdapter.setListData(ParseApplication.databaseHandler.getAllRequests());

        }
        else
        {
            list.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);

            // Stops the spinner on this path too, for when the method is called while a refresh is
            // still showing.
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the second match-making step with the selected request,
     * or the login screen if the user is not logged in.
     * @param position: position of item in list whose is selected
     */
    public void onItemClickOnList(int position) {
        //check whether the user is logged in
        if (GlobalSingleton.getInstance().getSavePreference().get_login() == true) {
            Intent intent = new Intent(getActivity(), MatchMakeActivityStep2.class);
            // Passes the item's getId value, not the objectId used for syncing, under the key
            // requestId1.
            intent.putExtra("requestId1",mAdapter.getItem(position).getId());
            startActivity(intent);
            // The slide animation is applied after startActivity, so it covers the move to the
            // next screen.
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else {
            // A logged-out user is sent to the login screen with the same slide animation instead
            // of the next step.
            Toast.makeText(getActivity(), getActivity().getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

}
