/*
 * Shows a match confirmation between two first names, with a button that closes the screen. When a
 * sticky RequestWrapper is waiting on the EventBus, the first name comes from it and the button
 * reads as viewing more requests; otherwise the first name comes from the Contactposition1 extra.
 * The second name always comes from the Contactposition2 extra, so the starting intent must carry
 * extras.
 */
package com.zenvaza.ranosys;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import de.greenrobot.event.EventBus;

public class SuccessMatchMakeActivity extends BaseActivity{
	Button continueMatchMake;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_match_make);
		
		TextView name1=(TextView)findViewById(R.id.name1);
		// deviceWidth and deviceHeight are inherited from BaseActivity; each name gets 3% of the
		// height as top and bottom padding.
		name1.setPadding(0,(int)(deviceHeight*0.03f),0,(int)(deviceHeight*0.03f));
		TextView name2=(TextView)findViewById(R.id.name2);
		name2.setPadding(0,(int)(deviceHeight*0.03f),0,(int)(deviceHeight*0.03f));
		ImageView matchIcon=(ImageView)findViewById(R.id.matchIcon);
		LinearLayout.LayoutParams matchIcon_param=(LinearLayout.LayoutParams)matchIcon.getLayoutParams();
		matchIcon_param.width=(int)(deviceHeight*0.02f);
		matchIcon_param.height=(int)(deviceHeight*0.02f);
		matchIcon_param.rightMargin=(int)(deviceWidth*0.02f);
		matchIcon_param.leftMargin=(int)(deviceWidth*0.02f);
		matchIcon.setLayoutParams(matchIcon_param);

		continueMatchMake = (Button) findViewById(R.id.continueMatchMake);
		// Clearing the transformation method shows the button text as set, without the all-caps
		// transform a button style may apply.
		continueMatchMake.setTransformationMethod(null);
		LinearLayout.LayoutParams continueMatchMake_Param = (LinearLayout.LayoutParams) continueMatchMake.getLayoutParams();
		// The button is 75% of the width with a 0.169 height ratio: a width of 1080 gives 810 x
		// 136.
		continueMatchMake_Param.height = (int) ((deviceWidth * 0.75f)* 0.169f);
		continueMatchMake_Param.width = (int) (deviceWidth * 0.75f);
		continueMatchMake_Param.topMargin = (int) (deviceHeight * 0.03f);
		continueMatchMake.setLayoutParams(continueMatchMake_Param);

		continueMatchMake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// removeStickyEvent both returns and removes the sticky event, so it is used once; a later
		// open without a new post takes the extras path.
		final RequestWrapper requestWrapper = EventBus.getDefault().removeStickyEvent(RequestWrapper.class);
		if (requestWrapper != null) {
			name1.setText(requestWrapper.getFirstName());
			continueMatchMake.setText(getString(R.string.view_more_request_caps));
		}
		else {
			continueMatchMake.setText(getString(R.string.continue_matchmake_caps));
			final String selectedPositionFirst = getIntent().getExtras().getString("Contactposition1");
			name1.setText(Util.getFirstName(selectedPositionFirst));
		}

		// Read on both paths, so getExtras must be non-null even when the wrapper supplied the
		// first name.
		final String selectedPositionSecond = getIntent().getExtras().getString("Contactposition2");
		name2.setText(Util.getFirstName(selectedPositionSecond));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_success_match_make, menu);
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
}
