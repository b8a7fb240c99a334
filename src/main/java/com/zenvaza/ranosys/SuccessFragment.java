/*
 * Shows the signed-in user's matchmaking total and successes as two numbers, a whole percent and a
 * circular progress bar. showData first fills the fields from the locally held ParseUser and draws
 * them through setProgress. When online, it then fetches the user from the server and redraws with
 * the fresh values. This runs on every onResume and on each pull-to-refresh while the stored login
 * flag is set. onActivityCreated sends users without that flag to LoginActivity, and an invalid
 * session token during the fetch logs out and does the same.
 */
package com.zenvaza.ranosys;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.customviews.CustomProgressBar;

public class SuccessFragment extends Fragment {

	private CustomProgressBar progress;
	private TextView resultTV, matchMakingSuccessTV;
	private TextView matchMakingCountTV;
	/**
	 * Written by showData and its fetch callback from the user's matchMakingCount and
	 * matchMakingSuccess keys, and read only by setProgress.
	 */
	private int matchMakingCount;
	private int matchMakingSuccess;
	private SwipeRefreshLayout mSwipeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_success, container,
				false);
		hideKeyboard(getActivity());

		final DisplayMetrics displayMetrics = getResources()
				.getDisplayMetrics();

		final int deviceWidth = displayMetrics.widthPixels;
		final int deviceHeight = displayMetrics.heightPixels;

		matchMakingSuccessTV = (TextView) rootView.findViewById(R.id.matchMakingSuccessTV);
		matchMakingCountTV =(TextView)rootView.findViewById(R.id.matchMakingCountTV);
		
		resultTV=(TextView)rootView.findViewById(R.id.resultTV);

		Button viewAllMatchmakeBtn = (Button) rootView.findViewById(R.id.viewAllMatchmakeBtn);
		// On a 1080 x 1920 screen the button is 288 high and the vertical separator has 21 px
		// margins on each side.
		viewAllMatchmakeBtn.getLayoutParams().height = (int) (deviceHeight * 0.15f);

		View verticalSeperator=rootView.findViewById(R.id.verticalSeperator);
		LayoutParams verticalSeperator_param=(LayoutParams)verticalSeperator.getLayoutParams();
		verticalSeperator_param.leftMargin=(int) (deviceWidth * 0.02f);
		verticalSeperator_param.rightMargin=(int) (deviceWidth * 0.02f);
		verticalSeperator_param.height=(int) (deviceHeight * 0.1f);
		verticalSeperator.setLayoutParams(verticalSeperator_param);

		View horizontalSeperator=rootView.findViewById(R.id.horizontalSeperator);
		LinearLayout.LayoutParams horizontalSeperator_param=(LinearLayout.LayoutParams)horizontalSeperator.getLayoutParams();
		horizontalSeperator_param.topMargin=(int)(deviceHeight * 0.01f);
		horizontalSeperator_param.bottomMargin=(int)(deviceHeight * 0.01f);
		horizontalSeperator_param.width=(int)(deviceWidth * 0.15f);
		horizontalSeperator_param.height=(int)(deviceHeight * 0.006f);
		horizontalSeperator.setLayoutParams(horizontalSeperator_param);

		progress=(CustomProgressBar)rootView.findViewById(R.id.progress);
		// The bar thickness is 3% of the height; the ring is square at 75% of the width, and the
		// values layout inside it is square at 70%.
		progress.setBarWidth((int)(deviceHeight * 0.03f)); // in pixels
		progress.setProgress(0);
		progress.setBarColor(getResources().getColor(R.color.green_app_color));
		progress.setCircleColor(getResources().getColor(android.R.color.transparent));
		progress.setRimColor(getResources().getColor(R.color.gray_progress_bar_color)); 
		progress.setContourColor(getResources().getColor(android.R.color.white));
		progress.getLayoutParams().width=(int) (deviceWidth * 0.75f);
		progress.getLayoutParams().height=(int) (deviceWidth * 0.75f);

		RelativeLayout linearValues=(RelativeLayout)rootView.findViewById(R.id.linearValues);
		linearValues.getLayoutParams().width=(int)(deviceWidth * 0.7f);
		linearValues.getLayoutParams().height=(int)(deviceWidth * 0.7f);

		mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		mSwipeLayout.setColorSchemeResources(R.color.green_app_color);

		/**
		 * Progress indicator for SwipeRefreshLayout
		 */
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is cleared first and turned back on only when a reload actually
				// starts; the fetch callback in showData clears it again, so when offline or
				// signed out the pull ends with no spinner.
				mSwipeLayout.setRefreshing(false);

				/***
				 * Update new UI from server
				 */

				if(GlobalSingleton.getInstance().isDeviceOnline(getActivity()))
				{
					if(GlobalSingleton.getInstance().getSavePreference().get_login()){
					showData();
					mSwipeLayout.setRefreshing(true);
				}
			}
			}
		});

		viewAllMatchmakeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ViewAllMatchMakeActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});


		return rootView;
	}


	/**
	 * Hides the soft keyboard using the window token of the focused view; with no focused view
	 * there is no token to pass, so it returns without doing anything.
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
	 * The percent is success over count times 100, truncated: 3 of 4 gives "75%" and a progress of
	 * 360 * 75 / 100 = 270; 2 of 3 gives 66.67, shown as "66%" with a progress of 240. When both
	 * counts are 0 the division yields NaN, which the int casts turn into 0.
	 */
	public void setProgress(){
		//compute per
		double per=(double)matchMakingSuccess/(double)matchMakingCount;
		//convert to percent
		double result=per*100;
		
		matchMakingCountTV.setText(String.valueOf(matchMakingCount));
		matchMakingSuccessTV.setText(String.valueOf(matchMakingSuccess));
		resultTV.setText(String.valueOf((int)result)+"%");
		progress.setProgress((int) (360.0*result/100.0));
	}
	//if not login redirect to loginActivity
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The check uses the stored login flag rather than the Parse session; startActivity leaves
		// the host activity in place beneath LoginActivity.
		if(!GlobalSingleton.getInstance().getSavePreference().get_login()){
			Toast.makeText(getActivity(), getActivity().getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//incase fragment is not added
		if(isAdded())
		if(GlobalSingleton.getInstance().getSavePreference().get_login()){
			showData();
		}
	}

	private void showData() {
		// Cached values from the local user are drawn first, so the screen fills even when
		// offline; the server fetch below may replace them.
		matchMakingCount = ParseUser.getCurrentUser().getInt("matchMakingCount");
		matchMakingSuccess = ParseUser.getCurrentUser().getInt("matchMakingSuccess");
		setProgress();

		if(GlobalSingleton.getInstance().getSavePreference().get_login()){
			if(GlobalSingleton.getInstance().isDeviceOnline(getActivity())){
				ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {

					@Override
					public void done(ParseObject parseObject, ParseException e) {
						// Clears the spinner turned on by a pull-to-refresh, on success and on
						// error alike.
						if(mSwipeLayout.isRefreshing()){
							mSwipeLayout.setRefreshing(false);
						}

						if(e==null){

							ParseUser currUser=(ParseUser)parseObject;
							matchMakingCount = currUser.getInt("matchMakingCount");
							matchMakingSuccess = currUser.getInt("matchMakingSuccess");
							setProgress();
						}
						else if(getActivity() != null)
						{
							// An invalid session token logs out from Parse and opens
							// LoginActivity; any other error only shows its message.
							if(e.getCode()==ParseException.INVALID_SESSION_TOKEN){
								Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

								GlobalSingleton.getInstance().logoutFromParse();

								//redirect to LoginActivity
								Intent intent=new Intent(getActivity(),LoginActivity.class);
								startActivity(intent);
							}
							else{
								Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

		}


	}
}
