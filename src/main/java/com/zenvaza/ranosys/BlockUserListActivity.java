/*
 * Shows the contacts marked as blocked in the local database and opens AddBlockUserActivity to
 * block another one. The list is reloaded in onResume. A contact blocked on that screen, which
 * writes the flag to the database before finishing, therefore appears when the user comes back.
 * With no blocked contacts, the list is hidden and an empty-list message is shown.
 */
package com.zenvaza.ranosys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.ranosys.adapter.BlockUserAdapter;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import java.util.ArrayList;

public class BlockUserListActivity extends BaseActivity {

	private ArrayList<ContactsWrapper> data;
	private BlockUserAdapter mAdapter;
	private TextView empty_list_msg;
	private ListView blockedUserListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_block_users_list);

		empty_list_msg = (TextView) findViewById(R.id.empty_list_msg);

		blockedUserListView = (ListView) findViewById(R.id.list);

		mAdapter = new BlockUserAdapter(this);

		blockedUserListView.setAdapter(mAdapter);
		RelativeLayout.LayoutParams list_param = (RelativeLayout.LayoutParams) blockedUserListView.getLayoutParams();
		// deviceWidth and deviceHeight come from BaseActivity. The list takes 80% of the width
		// with a top margin of 3% of the height.
		list_param.width = (int) (deviceWidth * 0.8f);
		list_param.topMargin = (int) (deviceHeight * 0.03f);
		blockedUserListView.setLayoutParams(list_param);

		data = new ArrayList<ContactsWrapper>();
		data.addAll(ParseApplication.contacts);

		RelativeLayout headinLayout = (RelativeLayout) findViewById(R.id.headinLayout);
		headinLayout.getLayoutParams().height = (int) (deviceHeight * 0.08f);

		Button backButton = (Button) findViewById(R.id.backButton);
		RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		backButton_param.width = (int) (deviceHeight * 0.04f);
		backButton_param.height = (int) (deviceHeight * 0.04f);
		backButton_param.leftMargin = (int) (deviceWidth * 0.05f);
		backButton.setLayoutParams(backButton_param);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button addBlockUserBtn = (Button) findViewById(R.id.addBlockUserBtn);
		RelativeLayout.LayoutParams addBlockUserBtn_param = (RelativeLayout.LayoutParams) addBlockUserBtn
				.getLayoutParams();
		addBlockUserBtn_param.height = (int) (deviceHeight * 0.08f);
		addBlockUserBtn.setLayoutParams(addBlockUserBtn_param);
		addBlockUserBtn.bringToFront();
		addBlockUserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockUserListActivity.this, AddBlockUserActivity.class);
				startActivity(intent);
				// Slides left on the way in; AddBlockUserActivity slides right when it closes.
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		data = new ArrayList<ContactsWrapper>();

		data.addAll(ParseApplication.databaseHandler.getAllBlockedContacts());

		// When empty, the adapter is not updated and keeps any earlier rows, but the list is
		// hidden behind the empty message.
		if (data.size() > 0) {
			mAdapter.addDataToList(data);
			empty_list_msg.setVisibility(View.GONE);
			blockedUserListView.setVisibility(View.VISIBLE);
		} else {
			empty_list_msg.setVisibility(View.VISIBLE);
			blockedUserListView.setVisibility(View.GONE);
		}

	}
}
