/*
 * Shows the device's stored contacts in a searchable list. The list is reloaded from
 * ParseApplication.databaseHandler on each resume and after each refresh. The refresh button
 * starts ContactService with a DownloadResultReceiver that calls back into onReceiveResult, and
 * isServiceRunning blocks a second start until a finished or error status arrives. Views tagged A
 * to Z jump the list to the first name with that letter, and onItemClickOnList opens a detail
 * screen for the row at a given position when the user is logged in. The add and refresh buttons
 * slide away while the list scrolls and slide back when it stops.
 */
package com.zenvaza.ranosys;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.adapter.ContactsListAdapter;
import com.zenvaza.ranosys.services.ContactService;
import com.zenvaza.ranosys.services.DownloadResultReceiver;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * This is a Custom Class used to perform listing of contacts
 */
public class ExploreFragment extends Fragment implements View.OnClickListener,
		DownloadResultReceiver.Receiver {
	private ListView list;
	private EditText searchBox;
	/**
	 * Contacts last loaded from the database. onClick looks up jump positions in this list, so
	 * those positions only match list rows while the adapter shows the same entries in the same
	 * order.
	 */
	private ArrayList<ContactsWrapper> data;
	private ContactsListAdapter mAdapter;// adapter for show listing
	private View btnSeparator;// variable using for horizontal line
	private Intent serviceIntent = null;// intent for service
	private Button addContactBtn, refreshBtn;
	EventBus bus = EventBus.getDefault();
	/**
	 * Set when a refresh starts and cleared by a finished or error status in onReceiveResult;
	 * while it is true, refresh taps are ignored.
	 */
	private boolean isServiceRunning = false;// true if service is running
	private RelativeLayout emptyBox;

	@Override
	public void onResume() {
		super.onResume();
		// Skips the work when the fragment is not attached, since the cast to HomeActivity and the
		// view updates need a live activity.
		if (isAdded()) {
			((HomeActivity) getActivity()).setEnabledButtons(true);
			// Function For Set list Of contacts In List

			setListAdapter();
			// Cleared after the reload so the fresh list is not shown under an old query; the
			// change also reaches the TextWatcher set up in onCreateView.
			searchBox.setText("");
		}
	}

	/**
	 * Function For Set list Of contacts In List
	 */
	private void setListAdapter() {
		// A new list is built each time and the database result is copied into it, so contacts
		// from an earlier load never linger.
		data = new ArrayList<ContactsWrapper>();
		data.addAll(ParseApplication.databaseHandler.getAllContacts());
		if (data.size() > 0) {
			emptyBox.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			try {
				// The position and pixel offset of the top row are captured before new data goes
				// in and restored afterwards, so a reload keeps the user's place. For example,
				// with row 5 at the top, scrolled up 20 px, and no top padding, top is -20 and the
				// list is put back at row 5, 20 px above the edge.
				int index = list.getFirstVisiblePosition();

				View v = list.getChildAt(0);
				int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
				mAdapter.addDataToList(data);
				list.setFastScrollEnabled(true);
				list.setSelectionFromTop(index, top);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no contacts, the placeholder replaces the list; the adapter keeps whatever it
			// held before.
			emptyBox.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	// used for create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_explore, container,
				false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int deviceWidth = dm.widthPixels;
		int deviceHeight = dm.heightPixels;
		list = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new ContactsListAdapter(getActivity(), this);
		list.setAdapter(mAdapter);
		// Sizes are computed from the screen in pixels rather than taken from the layout file; the
		// list spans the full screen width.
		list.getLayoutParams().width = deviceWidth;

		searchBox = (EditText) rootView.findViewById(R.id.searchBox);

		emptyBox = (RelativeLayout) rootView.findViewById(R.id.emptyBox);
		ImageView emptyImg = (ImageView) rootView.findViewById(R.id.emptyImg);
		// The placeholder image is square at 60% of the screen width, e.g. 648 px on a 1080 px
		// wide screen.
		emptyImg.getLayoutParams().width = (int) (deviceWidth * 0.6f);
		emptyImg.getLayoutParams().height = (int) (deviceWidth * 0.6f);

		TextView empty_list_msg = (TextView) rootView
				.findViewById(R.id.empty_list_msg);
		empty_list_msg.setPadding((int) (deviceWidth * 0.02f),
				(int) (deviceHeight * 0.03f), (int) (deviceWidth * 0.02f),
				(int) (deviceHeight * 0.02f));

		LinearLayout.LayoutParams searchBox_param = (LinearLayout.LayoutParams) searchBox
				.getLayoutParams();

		searchBox_param.width = (int) (deviceWidth * 0.95f);
		// The height follows the width, not the screen height: on a 1080 px wide screen the box is
		// 1026 px wide, and 1026 × 0.105 = 107.73, truncated to 107 px tall.
		searchBox_param.height = (int) ((deviceWidth * 0.95f) * 0.105f);
		searchBox_param.topMargin = (int) (deviceHeight * 0.02f);
		searchBox_param.bottomMargin = (int) (deviceHeight * 0.01f);
		searchBox.setLayoutParams(searchBox_param);
		searchBox.setPadding((int) (deviceWidth * 0.1f), 0,
				(int) (deviceWidth * 0.06f), 0);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Passes the full current text, not just the changed range, to the adapter's
					// filter on every change; an exception is printed and ignored so typing goes
					// on.
					mAdapter.getFilter(searchBox.getText().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		addContactBtn = (Button) rootView.findViewById(R.id.addContactBtn);
		RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) addContactBtn
				.getLayoutParams();
		okBtn_param.height = (int) (deviceHeight * 0.08f);
		okBtn_param.width = (int) (deviceWidth * 0.5f);
		addContactBtn.setLayoutParams(okBtn_param);
		addContactBtn.bringToFront();

		addContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands contact creation to the system contacts app. The new contact shows here
				// only after the next reload, which onResume performs when the user comes back.
				Intent intent = new Intent(Intent.ACTION_INSERT,
						ContactsContract.Contacts.CONTENT_URI);
				startActivity(intent);
			}
		});

		btnSeparator = rootView.findViewById(R.id.btnSeparator);
		// The separator matches the 8% button height so the two half-width buttons and the line
		// between them stay level.
		btnSeparator.getLayoutParams().height = (int) (deviceHeight * 0.08f);

		refreshBtn = (Button) rootView.findViewById(R.id.refreshBtn);
		RelativeLayout.LayoutParams refreshBtn_param = (RelativeLayout.LayoutParams) refreshBtn
				.getLayoutParams();
		refreshBtn_param.height = (int) (deviceHeight * 0.08f);
		refreshBtn_param.width = (int) (deviceWidth * 0.5f);
		refreshBtn.setLayoutParams(refreshBtn_param);
		refreshBtn.bringToFront();

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stops repeated taps from starting several services while one is still
				// running.
				if (!isServiceRunning) {
					isServiceRunning = true;
					// The Handler is created on the UI thread that runs this click. It is handed
					// to the receiver, with this fragment as the target of onReceiveResult.
					DownloadResultReceiver mReceiver = new DownloadResultReceiver(
							new Handler());
					mReceiver.setReceiver(ExploreFragment.this);
					serviceIntent = new Intent(null, null, getActivity(),
							ContactService.class);
					// The receiver reaches ContactService as the "receiver" extra, so the service
					// must read that same key to report its status.
					serviceIntent.putExtra("receiver", mReceiver);
					getActivity().startService(serviceIntent);
					((HomeActivity) getActivity()).mProgressBar
							.setVisibility(View.VISIBLE);
				}
			}
		});


		try {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Idle, and any unlisted state, slides the three bottom views up from 1000 px
					// below over 300 ms and shows them. Touch scrolling and flinging slide them
					// 1000 px down over 1000 ms and hide them, which frees the list area.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						Animation a1 = new TranslateAnimation(0, 0, 1000, 0);
						a1.setDuration(300);
						addContactBtn.startAnimation(a1);
						addContactBtn.setVisibility(View.VISIBLE);
						refreshBtn.startAnimation(a1);
						refreshBtn.setVisibility(View.VISIBLE);
						btnSeparator.startAnimation(a1);
						btnSeparator.setVisibility(View.VISIBLE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						Animation a2 = new TranslateAnimation(0, 0, 0, 1000);
						a2.setDuration(1000);
						addContactBtn.startAnimation(a2);
						addContactBtn.setVisibility(View.GONE);
						refreshBtn.startAnimation(a2);
						refreshBtn.setVisibility(View.GONE);
						btnSeparator.startAnimation(a2);
						btnSeparator.setVisibility(View.GONE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						Animation a3 = new TranslateAnimation(0, 0, 0, 1000);
						a3.setDuration(1000);
						addContactBtn.startAnimation(a3);
						addContactBtn.setVisibility(View.GONE);
						refreshBtn.startAnimation(a3);
						refreshBtn.setVisibility(View.GONE);
						btnSeparator.startAnimation(a3);
						btnSeparator.setVisibility(View.GONE);
						break;
					default:
						Animation a4 = new TranslateAnimation(0, 0, 1000, 0);
						a4.setDuration(300);
						addContactBtn.startAnimation(a4);
						addContactBtn.setVisibility(View.VISIBLE);
						refreshBtn.startAnimation(a4);
						refreshBtn.setVisibility(View.VISIBLE);
						btnSeparator.startAnimation(a4);
						btnSeparator.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Binds the 26 index views tagged "A" to "Z" to onClick. The layout must contain a view
		// with each tag, since findViewWithTag returns null for a missing one.
		for (char letter = 'A'; letter <= 'Z'; letter++)
			rootView.findViewWithTag(String.valueOf(letter)).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Scrolls the list to the first contact whose name starts with the
	 * letter stored in the clicked view's tag
	 */
	@Override
	public void onClick(View v) {
		// Stays 0 when nothing matches or no data is loaded, so such a tap scrolls to the top.
		int index = 0;
		String firstLetter = (String) v.getTag();
		if (data != null) {
			for (ContactsWrapper cw : data) {
				// A case-insensitive prefix test: tag "M" matches any name starting with "m" or
				// "M", and the first one in list order wins.
				if (cw.getName().toLowerCase()
						.startsWith(firstLetter.toLowerCase())) {
					index = data.indexOf(cw);
					break;
				}
			}
		}
		// Puts the chosen row flush with the top edge of the list.
		list.setSelectionFromTop(index, 0);
	}

	/**
	 * This is functionality for Reciever . on this status where detect on
	 * service
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Any other code is ignored.
		switch (resultCode) {
		case ContactService.STATUS_RUNNING:
			Log.d("MatchMakeFragment", "STATUS_RUNNING");
			isServiceRunning = true;
			break;
		case ContactService.STATUS_FINISHED:
			// A finished run clears the flag, hides the activity's progress bar and reloads
			// contacts from the database. The catch covers a detached fragment, where getActivity
			// returns null.
			isServiceRunning = false;
			try {
				((HomeActivity) getActivity()).mProgressBar
						.setVisibility(View.GONE);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
			setListAdapter();
			break;
		case ContactService.STATUS_ERROR:
			isServiceRunning = false;
			// An error carries its message under Intent.EXTRA_TEXT. The toast and the progress bar
			// update are skipped if the fragment has lost its activity, but the flag is still
			// cleared so refresh works again.
			String error = resultData.getString(Intent.EXTRA_TEXT);
			if (getActivity() != null) {
				((HomeActivity) getActivity()).mProgressBar
						.setVisibility(View.GONE);
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * This is perform functionality on click item position.
	 * @param position
	 */
	public void onItemClickOnList(int position) {
		if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
			// The tapped contact is posted as a sticky event, so it stays available to subscribers
			// that register later; the position also goes along as the "Contactposition1" extra.
			bus.postSticky(mAdapter.getItem(position));
			Intent ExploreDetailActivityIntent = new Intent(getActivity(),
					ExploreDetailActivity.class);
			ExploreDetailActivityIntent.putExtra("Contactposition1", position);
			startActivity(ExploreDetailActivityIntent);
			getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
					R.anim.anim_slide_out_left);
		} else {
			// Logged-out users get a notice and are sent to LoginActivity instead, with the same
			// slide animation.
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.you_are_not_logged_in),
					Toast.LENGTH_SHORT).show();
			Intent LoginActivityIntent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(LoginActivityIntent);
			getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
					R.anim.anim_slide_out_left);
		}
	}

}
