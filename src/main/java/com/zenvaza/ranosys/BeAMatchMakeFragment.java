/*
 * Hosts three tabs in a TabHost and swaps a child fragment into a shared content area whenever the
 * selected tab changes. The match-make tab loads MatchMakeFragment, the friends-request tab loads
 * RequestFragment, and any other tab loads SuccessFragment. onCreateView finds and sets up the
 * TabHost. onActivityCreated attaches the change listener, adds the tabs and selects the index
 * read from the arguments. The host must be a HomeActivity, whose title, buttons and progress bar
 * this fragment drives.
 */
package com.zenvaza.ranosys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

public class BeAMatchMakeFragment extends Fragment implements View.OnClickListener {

	public static final String ARG_ITEM_ID = "Tab";
	/**
	 * Static, so the TabHost and the selected index are shared by every instance of this fragment.
	 */
	private static TabHost tHost;
	public static int TabId = 0;
	public int deviceWidth, deviceHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null. Without the Tab key, the previous static TabId is kept.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			TabId = getArguments().getInt(ARG_ITEM_ID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).setTitleText(R.string.matchmake_someone);
		((HomeActivity) getActivity()).setEnabledButtons(true);
		((HomeActivity) getActivity()).setMessageButtons(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tHost.setCurrentTab(TabId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.be_a_matchmake, container, false);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;

		tHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

		tHost.setup();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				FragmentManager fm = getChildFragmentManager();
				// A visible HomeActivity progress bar is hidden on every tab switch.
				if (((HomeActivity) getActivity()).mProgressBar.getVisibility() == View.VISIBLE) {
					((HomeActivity) getActivity()).mProgressBar.setVisibility(View.GONE);
				}
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment;
				// The tab id is the tag given to setNewTab, which is the tab's own title string,
				// so the tags and these comparisons must use the same resources.
				if (tabId.equalsIgnoreCase(getString(R.string.matchmake))) {
					fragment = new MatchMakeFragment();
				} else if (tabId.equalsIgnoreCase(getString(R.string.friends_request))) {
					fragment = new RequestFragment();
				} else {
					fragment = new SuccessFragment();
				}

				ft.replace(R.id.realtabcontent, fragment);
				ft.commit();
			}
		};

		// Set before the tabs are added, so the change event fired when the first tab is added
		// already loads its fragment.
		tHost.setOnTabChangedListener(tabChangeListener);

		setNewTab(tHost, getString(R.string.matchmake), R.string.matchmake, R.id.tab1);
		setNewTab(tHost, getString(R.string.friends_request), R.string.friends_request, R.id.tab2);
		setNewTab(tHost, getString(R.string.matchmaking_success), R.string.matchmaking_success, R.id.tab3);

		for(int i=0; i<tHost.getTabWidget().getTabCount(); i++){
			// Each tab indicator is 8% of screen height, e.g. (int)(1920*0.08) = 153 pixels.
			tHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (deviceHeight * 0.08f);
		}
		
		// Runs once the tabs exist. Selecting the index that is already current fires no change
		// event.
		tHost.setCurrentTab(TabId);
	}

	public TabHost getTabHost() {
		return tHost;
	}

	private void setNewTab(TabHost tabHost, String tag, int title, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		// The shown fragment goes into realtabcontent through the change listener, separately from
		// this content id.
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);
	}

	private View getTabIndicator(Context context, int title) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		return view;
	}

	@Override
	public void onClick(View v) {

	}
}
