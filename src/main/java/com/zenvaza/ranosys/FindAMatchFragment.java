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

public class FindAMatchFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances. getTabHost returns the one from the last created
	 * view.
	 */
	private static TabHost tHost;// TabHost variable for set tab
	public static final String ARG_ITEM_ID = "Tab";// used for static tab id
	/**
	 * Static and only overwritten when the arguments hold ARG_ITEM_ID, so an earlier value carries
	 * over to later instances. 0 = contacts, 1 = suggestions, 2 = your match.
	 */
	public static int TabId = 0;// used for check current tab
	public int deviceWidth, deviceHeight;

	// used for create view for find a match tab
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.find_a_match, container,
				false);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;
		tHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		tHost.setup();
		return rootView;
	}

	// It used for on create method
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle. A null bundle throws here.
		if ((getArguments()).containsKey(FindAMatchFragment.ARG_ITEM_ID)) {
			TabId = (getArguments()).getInt(FindAMatchFragment.ARG_ITEM_ID);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// On Resume set up the action bar
	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).setTitleText(R.string.explore);
		((HomeActivity) getActivity()).setEnabledButtons(true);
		((HomeActivity) getActivity()).setMessageButtons(false);
	}

	// perform functionality for tab indicator button
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress bar is hidden on every tab switch, since a refresh started from the
		// contacts tab may still show it.
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getChildFragmentManager();
				// It used for visibility of progress bar
				if (((HomeActivity) getActivity()).mProgressBar
						.getVisibility() == View.VISIBLE) {
					((HomeActivity) getActivity()).mProgressBar
							.setVisibility(View.GONE);
				}
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = null;
				// It used fragment for for tab indicator listing using tab
				// indicator name
				if (tabId.equalsIgnoreCase(getString(R.string.contacts))) {
					fragment = new ExploreFragment();
				} else if (tabId
						.equalsIgnoreCase(getString(R.string.suggestions))) {
					fragment = new RecommendFragment();
				} else {
					fragment = new MatchFriendsFragment();
				}
				ft.replace(R.id.realtabcontent, fragment);
				ft.commit();
			}
		};
		// Because the listener is set before the tabs are added, adding the first tab already
		// selects it and loads ExploreFragment.
		tHost.setOnTabChangedListener(tabChangeListener);
		// set tab indicator button in the tab layout
		setNewTab(tHost, getString(R.string.contacts), R.string.contacts,
				R.id.tab1);
		setNewTab(tHost, getString(R.string.suggestions),
				R.string.suggestions, R.id.tab2);
		setNewTab(tHost, getString(R.string.your_match),
				R.string.your_match, R.id.tab3);
		// Heights can only be set after addTab has created the indicator views.
		for (int i = 0; i < tHost.getTabWidget().getTabCount(); i++) {
			tHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (deviceHeight * 0.08f);
		}
		// Switches only if TabId differs from the current tab. TabHost ignores an index outside
		// 0..2.
		tHost.setCurrentTab(TabId);
	}

	/**
	 * This function is used to set the new tab in tab listing
	 * @param tab_host
	 * @param tag
	 * @param title
	 * @param contentID
	 */
	private void setNewTab(TabHost tab_host, String tag, int title,
			int contentID) {
		TabHost.TabSpec tabSpec = tab_host.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tab_host.getContext(), title));
		tabSpec.setContent(contentID);
		tab_host.addTab(tabSpec);
	}

	// Function for get tab host listing
	public TabHost getTabHost() {
		return tHost;
	}

	/**
	 * This Function is used to get tab indicator view
	 * @param c
	 * @param title
	 * @return
	 */
	private View getTabIndicator(Context c, int title) {
		View view = LayoutInflater.from(c).inflate(R.layout.tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

}
