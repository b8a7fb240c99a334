/*
 * Builds the main screen from activity_home and sends every way of opening a screen through
 * openItem. openItem swaps a fragment into item_detail_container and pushes the swap on the back
 * stack, so Back returns to the previous screen. The menu list is filled from
 * DummyContent.ITEM_MAP and hidden again once an entry is picked, and the message button is a
 * shortcut to entry 3. The header setters touch views found in onCreate, so they must not be
 * called before it.
 */
package com.zenvaza.ranosys;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvaza.ranosys.dummy.DummyContent;

import java.util.ArrayList;

/**
 * The main screen: a header with the title, the menu and message buttons and a progress bar,
 * and item_detail_container, which opens on the dashboard. Each menu entry of DummyContent opens
 * its screen there on the back stack.
 */
public class HomeActivity extends BaseActivity {
	public ProgressBar mProgressBar;
	private TextView titleText;
	private Button menuButton, messageButton;
	private ListView menuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		titleText = (TextView) findViewById(R.id.title);
		menuButton = (Button) findViewById(R.id.menuButton);
		messageButton = (Button) findViewById(R.id.messageButton);
		menuList = (ListView) findViewById(R.id.menuList);

		ArrayList<String> items = new ArrayList<>();
		// Keys are read as 1 to size, so list position p holds key p+1, the number onItemClick
		// passes to openItem; a map whose keys are not exactly 1 to size adds null rows.
		for (int i = 1; i <= DummyContent.ITEM_MAP.size(); i++) {
			items.add(DummyContent.ITEM_MAP.get(i));
		}
		menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuList.setVisibility(View.GONE);
				openItem(position + 1);
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entry 3 is Find a match on its third tab, index 2.
				openItem(3);
			}
		});
		// On recreation the fragment manager restores whatever screen was in the container, so
		// adding a dashboard again would stack a second one over it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.item_detail_container, new DashboardFragment()).commit();
		}
	}

	/**
	 * Entries 1 to 3 open Find a match on tab 0 to 2, 4 to 6 Be a matchmaker on tab 0 to 2, 7 My
	 * profile and 8 the dashboard.
	 */
	public void openItem(int item) {
		Fragment fragment;
		Bundle arguments = new Bundle();
		// Any number up to 3 lands here, including 0 or negatives; 2 gives tab index 1, while 0
		// would give -1.
		if (item <= 3) {
			fragment = new FindAMatchFragment();
			arguments.putInt(FindAMatchFragment.ARG_ITEM_ID, item - 1);
		} else if (item <= 6) {
			fragment = new BeAMatchMakeFragment();
			arguments.putInt(BeAMatchMakeFragment.ARG_ITEM_ID, item - 4);
		} else if (item == 7) {
			fragment = new MyProfileFragment();
		} else {
			fragment = new DashboardFragment();
		}
		// The arguments are set even when empty, as for items 7 and 8.
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment)
				.addToBackStack(null).commit();
	}

	public void setTitleText(int title) {
		titleText.setText(title);
	}

	public void setEnabledButtons(boolean enabled) {
		// Only the menu button is affected; the message button keeps its state.
		menuButton.setEnabled(enabled);
	}

	public void setMessageButtons(boolean visible) {
		messageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
