/*
 * Shows the contacts held in the local database in a searchable list, with a button that opens the
 * system contact editor and a refresh button that starts ContactService in the background.
 * onCreateView sizes every view from the screen's pixel width and height and wires the listeners.
 * onResume reloads the list from the database and clears the search box. A refresh sets
 * isServiceRunning and hands the service a DownloadResultReceiver that calls back into
 * onReceiveResult, which clears the flag and reloads the list. Views tagged A to Z jump to a
 * contact, and onItemClickOnList either passes the tapped item on through a sticky EventBus event
 * or sends a logged-out user to login.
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
 * Serves as the click listener for the A to Z letter views and as the callback target for
 * ContactService results.
 */
public class MatchMakeFragment extends Fragment implements View.OnClickListener, DownloadResultReceiver.Receiver {

	private ContactsListAdapter mAdapter;
	private RelativeLayout emptyBox;
	private Button addContactBtn, refreshBtn;
	private EditText searchBox;
	private View btnSeparator;
	private ListView list;

	// Initialize Service fields
	private Intent serviceIntent = null;
	/**
	 * Process-wide default bus; items posted sticky here stay available to any subscriber that
	 * registers later.
	 */
	EventBus bus = EventBus.getDefault();
	/**
	 * Guards against starting ContactService twice. It is set on a refresh tap and on
	 * STATUS_RUNNING.
	 */
	private boolean isServiceRunning = false;

	// Constructor
	public MatchMakeFragment() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// isAdded keeps the reload away from a fragment that is not attached to HomeActivity.
		if (isAdded()) {
			((HomeActivity) getActivity()).setEnabledButtons(true);
			// The list is rebuilt from the database on every resume, so contacts written while the
			// fragment was hidden show up.
			setListAdapter();
			searchBox.setText("");
		}
	}

	/**
	 * Copies every contact from databaseHandler into a new list and, if any exist, gives them to
	 * the adapter while keeping the scroll position. If there are none, the empty box replaces the
	 * list. An exception during the update is printed and swallowed, and the list stays visible.
	 */
	private void setListAdapter() {
		// Binding resources Array to ListAdapter
		ArrayList<ContactsWrapper> data = new ArrayList<ContactsWrapper>();
		data.addAll(ParseApplication.databaseHandler.getAllContacts());
		if (data.size() > 0) {
			emptyBox.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// Reference to the previously visible position:
			try {
				// The position is read before addDataToList so it reflects the rows as they were.
				// For example, if row 12 is first and its top sits 8px above the padding, the
				// offset is -8 and the same row returns partly scrolled.
				int index = list.getFirstVisiblePosition();

				// Grab a reference to the top view visible:
				View v = list.getChildAt(0);

				// How far is the top of the view from the top of the ListView
				// container:
				int offset = (v == null) ? 0 : (v.getTop() - list
						.getPaddingTop());
				// Must come after index and offset are captured and before setSelectionFromTop, or
				// the restore would use the new rows' layout.
				mAdapter.addDataToList(data);
				list.setFastScrollEnabled(true);

				// Scroll back to the previous position:
				list.setSelectionFromTop(index, offset);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			emptyBox.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_matchmake, container, false);

		// Getting screen DeviceWidth and DeviceHeight
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Raw pixel sizes. The sizes below are fractions of these, so the layout scales with the
		// screen.
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;

		// Binding layout items with id
		list = (ListView) rootView.findViewById(R.id.list);
		// Binding resources Array to ListAdapter
		mAdapter = new ContactsListAdapter(getActivity(), this);
		list.setAdapter(mAdapter);
		// Stretches the list to the full screen width, overriding the layout XML.
		list.getLayoutParams().width = deviceWidth;

		searchBox = (EditText) rootView.findViewById(R.id.searchBox);

		TextView hintText = (TextView) rootView.findViewById(R.id.hintText);
		hintText.setPadding((int) (deviceWidth * 0.1f),
				(int) (deviceHeight * 0.03f), (int) (deviceWidth * 0.1f),
				(int) (deviceHeight * 0.02f));

		emptyBox = (RelativeLayout) rootView.findViewById(R.id.emptyBox);
		ImageView emptyImg = (ImageView) rootView.findViewById(R.id.emptyImg);
		// Square image at 60% of the width, for example 648 by 648 on a 1080px-wide screen.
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
		// Height follows the box width. On a 1080px screen the width is 1026 and the height is
		// (int)(1026 * 0.105) = 107.
		searchBox_param.height = (int) (deviceWidth * 0.95f * 0.105f);
		searchBox_param.bottomMargin = (int) (deviceHeight * 0.01f);
		searchBox.setLayoutParams(searchBox_param);
		searchBox.setPadding((int) (deviceWidth * 0.1f), 0,
				(int) (deviceWidth * 0.06f), 0);

		// Each text change filters the adapter by the whole current text. An exception from the
		// filter is printed and ignored, so typing goes on.
		searchBox.addTextChangedListener( new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try
				{
					// Reads the full text from searchBox rather than the changed span, so each
					// call filters on the complete query.
					mAdapter.getFilter(searchBox.getText().toString());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Adding padding in list
		list.setPadding(0, 0, 0, (int) (deviceHeight * 0.08f));

		addContactBtn = (Button) rootView.findViewById(R.id.addContactBtn);
		RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) addContactBtn
				.getLayoutParams();
		// The buttons are 8% of the screen height, the same amount as the list's bottom padding
		// set above, and half the width each.
		okBtn_param.height = (int) (deviceHeight * 0.08f);
		okBtn_param.width = (int) (deviceWidth * 0.5f);
		addContactBtn.setLayoutParams(okBtn_param);
		addContactBtn.bringToFront();
		addContactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_INSERT on Contacts.CONTENT_URI opens the platform's new-contact editor in
				// another activity.
				Intent intent = new Intent(Intent.ACTION_INSERT,
						ContactsContract.Contacts.CONTENT_URI);
				startActivity(intent);
			}
		});

		btnSeparator = rootView
				.findViewById(R.id.btnSeparator);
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
			public void onClick(View arg0) {
				// The flag stops a second ContactService start while one is running. Only result
				// STATUS_FINISHED and STATUS_ERROR in onReceiveResult clear it again.
				if (!isServiceRunning) {
					isServiceRunning = true;
					// A Handler made here is tied to the main thread's looper, so onReceiveResult
					// runs on the UI thread and can touch views.
					final DownloadResultReceiver mReceiver = new DownloadResultReceiver(
							new Handler());
					mReceiver.setReceiver(MatchMakeFragment.this);
					// Explicit intent with no action or data; only the component class selects
					// ContactService.
					serviceIntent = new Intent(null, null, getActivity(),
							ContactService.class);
					// The receiver is carried to the service as a Parcelable extra under the key
					// "receiver".
					serviceIntent.putExtra("receiver", mReceiver);
					// The progress bar stays visible until a FINISHED or ERROR result hides it.
					getActivity().startService(serviceIntent);
					// Show Progress Bar
					((HomeActivity) getActivity()).mProgressBar
							.setVisibility(View.VISIBLE);
				}

			}
		});

		try {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(
						AbsListView view, int scrollState) {
					// Hide the bottom buttons while scrolling, show them again when idle
					switch (scrollState) {
					// Fling and touch-scroll slide the buttons and separator 1000px down over 1s
					// and then set them GONE. Idle and any other state slide them back over 300ms.
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						// One animation instance is shared by the three views so that they move
						// together.
						Animation fadeIn = new TranslateAnimation(0, 0, 0, 1000);
						fadeIn.setDuration(1000);
						addContactBtn.startAnimation(fadeIn);
						addContactBtn.setVisibility(View.GONE);
						refreshBtn.startAnimation(fadeIn);
						refreshBtn.setVisibility(View.GONE);
						btnSeparator.startAnimation(fadeIn);
						btnSeparator.setVisibility(View.GONE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						Animation fadeOut = new TranslateAnimation(0, 0, 1000, 0);
						fadeOut.setDuration(300);
						addContactBtn.startAnimation(fadeOut);
						addContactBtn.setVisibility(View.VISIBLE);
						refreshBtn.startAnimation(fadeOut);
						refreshBtn.setVisibility(View.VISIBLE);
						btnSeparator.startAnimation(fadeOut);
						btnSeparator.setVisibility(View.VISIBLE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						Animation fadeIn1 = new TranslateAnimation(0, 0, 0, 1000);
						fadeIn1.setDuration(1000);
						addContactBtn.startAnimation(fadeIn1);
						addContactBtn.setVisibility(View.GONE);
						refreshBtn.startAnimation(fadeIn1);
						refreshBtn.setVisibility(View.GONE);
						btnSeparator.startAnimation(fadeIn1);
						btnSeparator.setVisibility(View.GONE);
						break;

					// Catches any scroll state not listed above and shows the buttons again.
					default:
						Animation fadeOut1 = new TranslateAnimation(0, 0, 1000,
								0);
						fadeOut1.setDuration(300);
						addContactBtn.startAnimation(fadeOut1);
						addContactBtn.setVisibility(View.VISIBLE);
						refreshBtn.startAnimation(fadeOut1);
						refreshBtn.setVisibility(View.VISIBLE);
						btnSeparator.startAnimation(fadeOut1);
						btnSeparator.setVisibility(View.VISIBLE);
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The layout must hold a view tagged with each of the 26 uppercase letters. A missing tag
		// returns null and this call throws.
		for (char letter = 'A'; letter <= 'Z'; letter++)
			rootView.findViewWithTag(String.valueOf(letter)).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Scroll to the first contact whose name starts with the tapped letter
		String firstLetter = (String) v.getTag();
		// Stays 0 when no name matches or contacts is null, so the list scrolls to the top.
		int index = 0;
		// The position comes from ParseApplication.contacts, not the adapter. It only lines up
		// with the visible row while both lists hold the same order.
		if (ParseApplication.contacts != null) {
			for (ContactsWrapper contact : ParseApplication.contacts) {
				// The match ignores case, so tag "M" matches a name such as "mango". The break
				// keeps the first match.
				if (contact.getName()
						.toLowerCase()
						.startsWith(firstLetter.toLowerCase()) == true) {
					index = ParseApplication.contacts.indexOf(contact);
					break;
				}
			}
		}
		list.setSelectionFromTop(index, 0);
	}

	/**
	 * STATUS_RUNNING only keeps the running flag set. STATUS_FINISHED and STATUS_ERROR both hide the
	 * progress bar and allow another refresh, but only STATUS_FINISHED reloads the list. Any other
	 * code is ignored.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case ContactService.STATUS_RUNNING:
			Log.d("MatchMakeFragment", "STATUS_RUNNING");
			isServiceRunning = true;
			break;
		case ContactService.STATUS_FINISHED:
			isServiceRunning = false;
			// Without an activity, the progress bar step is skipped, but the flag is still cleared
			// and the list reloaded.
			if (getActivity() != null)
				((HomeActivity) getActivity()).mProgressBar
						.setVisibility(View.GONE);
			setListAdapter();
			break;
		case ContactService.STATUS_ERROR:
			isServiceRunning = false;
			if (getActivity() != null)
				((HomeActivity) getActivity()).mProgressBar
						.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The login state comes from saved preferences. A logged-in user's tapped item is posted
	 * sticky before startActivity, so MatchMakeActivityStep2 can collect it when it registers.
	 * Otherwise a toast appears and LoginActivity opens, with the same slide transition.
	 */
	public void onItemClickOnList(int position) {
		if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
			Intent intent = new Intent(getActivity(),
					MatchMakeActivityStep2.class);
			bus.postSticky(mAdapter.getItem(position));
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getString(R.string.you_are_not_logged_in),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		}
	}

}
