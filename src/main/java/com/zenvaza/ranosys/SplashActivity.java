/*
 * Opens the app: it records the app-open with Parse analytics, sizes its views as fractions of the
 * screen, and loads stored contacts into the shared static ParseApplication.contacts list. The
 * size of that list then picks one of three paths. With no stored contacts, it shows the paged
 * tour at once and starts ContactService with a DownloadResultReceiver, so that onReceiveResult
 * unlocks the button when loading ends. With stored contacts, it starts the service without a
 * receiver; it then either waits SPLASH_TIME_OUT and opens HomeActivity when the showcase flag is
 * stored, or shows the tour with the button already active. Pressing the button on page 5 stores
 * that flag and opens HomeActivity.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.RelativeLayout.LayoutParams;

import com.parse.ParseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.adapter.ViewPagerAdapter;
import com.zenvaza.ranosys.services.ContactService;
import com.zenvaza.ranosys.services.DownloadResultReceiver;

public class SplashActivity extends FragmentActivity implements
		DownloadResultReceiver.Receiver{

	/**
	 * Delay in milliseconds before the timed path opens HomeActivity; 2500 is two and a half
	 * seconds.
	 */
	private static final int SPLASH_TIME_OUT = 2500; 
	private ViewPagerAdapter _adapter;
	private ViewPager _mViewPager;
	private CirclePageIndicator titleIndicator;
	private Button gotItBtn;
	private ProgressDialog mDialog;
	/**
	 * Frame animation drawn as the logo background; it is started and stopped only from
	 * onWindowFocusChanged.
	 */
	AnimationDrawable frameAnimation;
	private int deviceWidth, deviceHeight;
	private RelativeLayout RelPager;
	/**
	 * Gate read by the button's click handler; it starts false, so clicks before the service
	 * finishes, or before the stored-contacts tour sets it, are ignored.
	 */
	private boolean gotItActivated=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// TrackAppOpens
		ParseAnalytics.trackAppOpenedInBackground(getIntent());

		/* Initializing dimensions */
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// All sizes below are fractions of the screen in pixels: on a 1080 x 1920 screen the logo
		// is 270 wide and (int)(270 * 1.31) = 353 high, with a bottom margin of 28.
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;

		// progress dialog for loading contacts
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		mDialog.setTitle(getString(R.string.loading_contact_progress));
		
		ImageView logo=(ImageView)findViewById(R.id.logo);
		LayoutParams logo_param=(LayoutParams)logo.getLayoutParams();
		logo_param.width = (int) (deviceWidth * 0.25f);
		logo_param.height = (int) ((deviceWidth * 0.25f)*1.31f);
		logo_param.bottomMargin=(int) (deviceHeight * 0.015f);
		logo.setLayoutParams(logo_param);
		
		RelPager=(RelativeLayout)findViewById(R.id.RelPager);
		LayoutParams RelPager_param=(LayoutParams)RelPager.getLayoutParams();
		// The pager container takes 90% of the width and 75% of the height, for example 972 x 1440
		// on a 1080 x 1920 screen.
		RelPager_param.width = (int) (deviceWidth * 0.90f);
		RelPager_param.height = (int) (deviceHeight * 0.75f);
		RelPager_param.topMargin = (int) (deviceHeight * 0.03f);
		RelPager_param.bottomMargin = (int) (deviceHeight * 0.03f);
		RelPager.setLayoutParams(RelPager_param);


		// The background must be set to the animation list first, or getBackground could not be
		// cast to AnimationDrawable.
		logo.setBackgroundResource(R.drawable.animation_list);
		frameAnimation = (AnimationDrawable) logo.getBackground();

		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
		gotItBtn=(Button)findViewById(R.id.gotItBtn);
		LayoutParams gotItBtn_param=(LayoutParams)gotItBtn.getLayoutParams();
		// The button is 75% of the width with a 0.169 height ratio: a width of 1080 gives 810 wide
		// and (int)(810 * 0.169) = 136 high.
		gotItBtn_param.height = (int) ((deviceWidth * 0.75f)*0.169f);
		gotItBtn_param.width=(int) (deviceWidth * 0.75f);
		gotItBtn_param.topMargin=(int) (deviceHeight * 0.01f);
		gotItBtn.setLayoutParams(gotItBtn_param);
		
		LayoutParams _mViewPager_param=(LayoutParams)_mViewPager.getLayoutParams();
		_mViewPager_param.height = (int) (deviceHeight * 0.45f);
		_mViewPager.setLayoutParams(_mViewPager_param);
		titleIndicator.setPadding(0, (int) (deviceHeight * 0.01f), 0, (int) (deviceHeight * 0.01f));
		

		gotItBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until gotItActivated is set, either by STATUS_FINISHED or by the
				// stored-contacts branch.
				if(gotItActivated){
				// Indexes 0 to 4 advance one page with a smooth scroll; index 5 ends the tour, and
				// any higher index does nothing.
				if(_mViewPager.getCurrentItem()<5){
					_mViewPager.setCurrentItem(getItem(1), true);
				}
				else if(_mViewPager.getCurrentItem()==5){
					// Storing the showcase flag sends later launches with stored contacts down the
					// timed splash instead of the tour; finish keeps Back from HomeActivity from
					// returning here.
					GlobalSingleton.getInstance().getSavePreference().store_showCase(true);
					Intent i = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(i);
					finish();
					
				}
				}
			}
		});
		
		RelativeLayout RelImg=(RelativeLayout)findViewById(R.id.RelImg);
		LayoutParams RelImg_param=(LayoutParams)RelImg.getLayoutParams();
		RelImg_param.topMargin=(int) (deviceHeight * 0.015f);
		RelImg_param.bottomMargin=(int) (deviceHeight * 0.02f);
		RelImg.setLayoutParams(RelImg_param);
		
		ImageView ImgPager=(ImageView)findViewById(R.id.ImgPager);
		LayoutParams ImgPager_param=(LayoutParams)ImgPager.getLayoutParams();
		ImgPager_param.width=(int) (deviceHeight * 0.10f);
		ImgPager_param.height=(int) (deviceHeight * 0.10f);
		ImgPager.setLayoutParams(ImgPager_param);
		
		ImageView splash_heading=(ImageView)findViewById(R.id.ImgPagerName);
		LayoutParams splash_heading_param=(LayoutParams)splash_heading.getLayoutParams();
		splash_heading_param.width=(int) ((deviceWidth * 0.25f));
		splash_heading_param.height=(int) ((deviceWidth * 0.25f)*0.184f);
		splash_heading_param.leftMargin=(int) ((deviceWidth * 0.05f));
		splash_heading.setLayoutParams(splash_heading_param);

		// Stored contacts are appended to the shared list, and its size decides which of the three
		// paths below runs.
		ParseApplication.contacts.addAll(ParseApplication.databaseHandler.getAllContacts());
		if (ParseApplication.contacts.size()!=0) {
			// Started without a receiver, so this launch gets no status callbacks, and neither the
			// timed path nor the active-button tour waits on the service.
			Intent intent = new Intent(null, null, this, ContactService.class);
			startService(intent);
		}
		// With no stored contacts, the tour is shown right away, but the button stays inactive
		// until the service reports STATUS_FINISHED.
		if(ParseApplication.contacts.size()==0){

			setUpView();
			setTab();
			showViewPager();

			// The Handler is created on the main thread in onCreate, so onReceiveResult is
			// delivered there and may change the views.
			final DownloadResultReceiver mReceiver = new DownloadResultReceiver(new Handler());
			/** Here we are setting our receiver */
			mReceiver.setReceiver(this);

			/* Starting contact service */
            Intent intent = new Intent(null, null, this, ContactService.class);

			/* Sending result receiver to service */
			intent.putExtra("receiver", mReceiver);

			startService(intent);
		}
		else if(GlobalSingleton.getInstance().getSavePreference().get_showCase()){  
			/**
			 * Showing splash screen with a timer.
			 * */
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// This method will be executed once the timer is over
					Intent i = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(i);

					// close this activity
					finish();
				}
			}, SPLASH_TIME_OUT);
		}
		else{
			// Stored contacts but no showcase flag: the tour appears with the button active at
			// once, since no receiver was set to report back.
			setUpView();
			
			setTab();
			showViewPager();
			
			gotItActivated=true;
			gotItBtn.setBackgroundResource(R.drawable.login_btn);
			gotItBtn.setText(getString(R.string.start_zenvaza));
		}
	}
	/**
	 * Called only on the two tour paths, after setUpView, and never on the timed path.
	 */
	public void showViewPager(){
		RelPager.setVisibility(View.VISIBLE);
		gotItBtn.setVisibility(View.VISIBLE);
	}



	/**
	 * Attaches a fresh ViewPagerAdapter, starts on page 0 and binds the circle indicator to the
	 * pager; the indicator radius is 1% of the height, for example 19.2 px on a 1920 px screen.
	 */
	private void setUpView(){
		_adapter = new ViewPagerAdapter(getApplicationContext(),getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(0);
		titleIndicator.setViewPager(_mViewPager);
		titleIndicator.setFillColor(getResources().getColor(R.color.gray_separator_color));
		titleIndicator.setStrokeColor(getResources().getColor(R.color.gray_separator_color));
		titleIndicator.setRadius(deviceHeight*0.01f);
		LayoutParams titleIndicator_param=(LayoutParams)titleIndicator.getLayoutParams();
		titleIndicator_param.bottomMargin=(int) (deviceHeight * 0.02f);


		titleIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				default:
					break;
				}
			}
		});	
	}

	private void setTab(){
	}


	/**
	 * Returns the index i pages after the current one: with the current page 2 and i = 1, the
	 * button moves to page 3.
	 */
	private int getItem(int i) {
		return _mViewPager.getCurrentItem() + i;
	}


	/**
	 * The logo animation runs only while the window has focus, starting when focus is gained and
	 * stopping when it is lost.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			frameAnimation.start();
		} else {
			frameAnimation.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// STATUS_RUNNING shows the indeterminate progress indicator. STATUS_FINISHED enables the
		// button. STATUS_ERROR carries error text under EXTRA_TEXT: it is shown, and the button is
		// enabled too, so the tour can end and the contacts be refreshed later.
		switch (resultCode){
		case ContactService.STATUS_RUNNING:
			setProgressBarIndeterminateVisibility(true);
			break;
		case ContactService.STATUS_FINISHED:
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
			gotItActivated=true;
			gotItBtn.setBackgroundResource(R.drawable.login_btn);
			gotItBtn.setText(getString(R.string.start_zenvaza));
			
			break;
		case ContactService.STATUS_ERROR:
			String error = resultData.getString(Intent.EXTRA_TEXT);
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			// The error path reuses the finished branch by calling this method again with
			// STATUS_FINISHED and the same bundle, so the dialog is dismissed and the button
			// activated.
			onReceiveResult(ContactService.STATUS_FINISHED, resultData);
			break;
		}
	}
}
