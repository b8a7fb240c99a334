/*
 * Shows a confirmation screen after a match recommendation step, with the close button and the
 * right button sized from the screen dimensions the class inherits. The boolean extra "ask"
 * chooses the message: false shows the request-sent text and hides conditionMessage, while true
 * shows the interest text and reveals it.
 */
package com.zenvaza.ranosys;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecommendMessageActivity extends BaseActivity {
	Button closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_message);

		TextView great = (TextView) findViewById(R.id.great);

		great.setPadding(0, (int) (deviceHeight * 0.03f), 0,
				(int) (deviceHeight * 0.03f));

		TextView conditionMessage = (TextView) findViewById(R.id.conditionMessage);

		TextView interest = (TextView) findViewById(R.id.interest);
		
		Button rightBtn = (Button) findViewById(R.id.rightBtn);
		LinearLayout.LayoutParams rightBtn_param = (LinearLayout.LayoutParams) rightBtn
				.getLayoutParams();
		// Square button at 8% of the screen height.
		rightBtn_param.width = (int) (deviceHeight * 0.08f);
		rightBtn_param.height = (int) (deviceHeight * 0.08f);
		rightBtn.setLayoutParams(rightBtn_param);

		closeBtn = (Button) findViewById(R.id.closeBtn);
		RelativeLayout.LayoutParams closeBtn_param = (RelativeLayout.LayoutParams) closeBtn
				.getLayoutParams();

		// Both sides come from the height, so the close button stays square on any screen shape.
		closeBtn_param.height = (int) (deviceHeight * 0.05f);
		closeBtn_param.width = (int) (deviceHeight * 0.05f);
		closeBtn_param.topMargin = (int) (deviceHeight * 0.03f);
		closeBtn_param.rightMargin = (int) (deviceWidth * 0.05f);
		closeBtn.setLayoutParams(closeBtn_param);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The launching intent must carry extras, because getExtras on an intent without them
		// yields null. A missing "ask" key reads as false.
		boolean ask = getIntent().getExtras().getBoolean("ask");

		if (!ask) {
			interest.setText(getString(R.string.you_have_successfully_sent_your_friend_a_match_recommendation_request));
			conditionMessage.setVisibility(View.GONE);
		} else {
			interest.setText(getString(R.string.you_have_shown_your_interest_lets_see_if_it_is_a_match));
			conditionMessage.setVisibility(View.VISIBLE);
		}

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

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Settings is consumed here with no action taken. Other items go to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
