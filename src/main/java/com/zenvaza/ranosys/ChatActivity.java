/*
 * Shows the conversation with one matched contact, whose MatchFriendsWrapper is read from the
 * EventBus sticky store, and lets the user send new messages. getMessages loads the conversation
 * through ParseHelper when the device is online, or from the local database otherwise. It runs
 * once in onCreate, every minute from a background thread that posts to the main thread through a
 * Handler, and after each successful send. sendButtonClick adds the typed message to the list at
 * once, clears the input and sends it, restoring the text if the send fails. onDestroy interrupts
 * the refresh thread so its loop can end.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.adapter.ChatListAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ChatWrapper;
import com.zenvaza.ranosys.wrapper.MatchFriendsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/*-----------------
 * Activity for showing Chat
---------------------------*/
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private ListView mList;
    private ChatListAdapter mAdapter;
    private EditText mMsgET;
    private ProgressDialog mDialog;
    /**
     * Contact for this chat; it is null when no sticky event of this type was posted, a case the
     * title code handles.
     */
    private MatchFriendsWrapper matchFriendsWrapper;
    /**
     * Refresh thread started in onCreate and interrupted in onDestroy.
     */
    private Thread thread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mDialog= GlobalSingleton.getInstance().getProgressDialog(ChatActivity.this,getString(R.string.please_wait),false);
        //get object from eventbus; it stays there for a re-created screen
        matchFriendsWrapper = EventBus.getDefault().getStickyEvent(MatchFriendsWrapper.class);
        //set layout of headin layout(contain bak button)
        final RelativeLayout headinLayout = (RelativeLayout) findViewById(R.id.headinLayout);
        // The header and bottom bars are each 8% of deviceHeight; for 1920 px that is 153 px,
        // because the int cast drops the .6.
        headinLayout.getLayoutParams().height=(int)(deviceHeight*.08f);
        Button backButton = (Button)findViewById(R.id.backButton);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).width=(int)(deviceHeight*.04f);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).height=(int)(deviceHeight*.04f);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).leftMargin=(int)(deviceWidth*.05f);
        backButton.setLayoutParams(backButton.getLayoutParams());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //set layout of bottom of chat activity
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        bottomLayout.getLayoutParams().height = (int) (deviceHeight * .08f);
        Button sendButton = (Button) findViewById(R.id.sendButton);
        ((RelativeLayout.LayoutParams) sendButton.getLayoutParams()).width = (int) (deviceWidth * .2f);
        sendButton.setLayoutParams(sendButton.getLayoutParams());
        sendButton.setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.title);
        // The title falls back to the bare chat_with text when there is no contact or the contact
        // has no name.
        if(matchFriendsWrapper!=null) {
            if(matchFriendsWrapper.getName()!=null) {
                title.setText(getString(R.string.chat_with) + " " + Util.getFirstName(matchFriendsWrapper.getName()));
            }else {
                title.setText(getString(R.string.chat_with));
            }
        }else {
            title.setText(getString(R.string.chat_with));
        }
        mList = (ListView) findViewById(R.id.list);
        mAdapter = new ChatListAdapter(ChatActivity.this);
        mList.setAdapter(mAdapter);

        mMsgET = (EditText)findViewById(R.id.msgET);
        // Only horizontal padding is set, 2% of the width on each side.
        mMsgET.setPadding((int)(deviceWidth*.02f),0,(int)(deviceWidth*.02f),0);

        getMessages();
        // The Handler is created here on the main thread, so runnables the worker posts to it run
        // on the UI thread, where the adapter can be touched.
        final Handler mHandler = new Handler();
        thread = new Thread(new Runnable(){
            @Override
            public void run() {
                // The loop re-checks isDestroyed() after each wait, so it keeps running until the
                // activity is destroyed.
                while (!isDestroyed()) {
                    try {
                        // An interrupt from onDestroy ends this sleep early with an
                        // InterruptedException, caught below, so the loop reaches its check
                        // without waiting out the minute.
                        Thread.sleep(1000 * 60);//one minute refresh
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getMessages();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wakes the refresh thread from its sleep so it can notice the activity is gone.
        thread.interrupt();
    }
    //handle view clicks
    @Override
    public void onClick(View view) {
        // Every click is gated on connectivity; offline taps only show the internet toast.
        if(GlobalSingleton.getInstance().isDeviceOnline(ChatActivity.this))
        {
            switch (view.getId()){
                case R.id.sendButton:
                    sendButtonClick();
                    break;
            }
        }
        else{
            Util.showInternetToast(ChatActivity.this);
        }
    }

    //---function to get chat messages---
    public synchronized void getMessages(){
        // Nothing loads unless the current user has a groupId key.
        if(ParseUser.getCurrentUser().containsKey("groupId")){
            if(GlobalSingleton.getInstance().isDeviceOnline(ChatActivity.this)){
                ParseHelper.getChatConversations(matchFriendsWrapper,new CallbackHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        if(mDialog.isShowing())
                            mDialog.dismiss();
                        // The result is cast to List<ChatWrapper> and handed to the adapter.
                        mAdapter.addDataToList((List<ChatWrapper>) object);
                    }

                    @Override
                    public void onFailure(Object error) {
                        if(mDialog.isShowing())
                            mDialog.dismiss();
                        Toast.makeText(ChatActivity.this,((ParseException)error).getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                // Offline, messages come from the local database by the contact's object id, and
                // ParseHelper converts them into the list type the adapter takes.
                mAdapter.addDataToList(ParseHelper.parseChatConversion(ParseApplication.databaseHandler.getChatMessages(matchFriendsWrapper.getObjectId())));
            }
        }
    }

    //---action to be performed when send button is clicked---
    public void sendButtonClick(){
        // Accepts 1 to 4999 characters; an empty field does nothing, and 5000 or more shows the
        // too-long toast below.
        if(mMsgET.getText().toString().length()>0 && mMsgET.getText().toString().length()<5000) {
            if (GlobalSingleton.getInstance().isDeviceOnline(ChatActivity.this)) {
                ChatWrapper wrapper= new ChatWrapper();
                // The sender flag is taken from the contact's isMatched value.
                wrapper.setSender(matchFriendsWrapper.isMatched());
                wrapper.setContactFirstName(Util.getFirstName(matchFriendsWrapper.getName()));
                wrapper.setContactThumbnail(matchFriendsWrapper.getImg());
                wrapper.setContactGroupId(matchFriendsWrapper.getGroupId());
                wrapper.setMessage(mMsgET.getText().toString());
                wrapper.setDateIso(new Date());
                //Add data into list
                mAdapter.addCollectionItem(wrapper);
                // The text is copied before the field is cleared so the request can send it and
                // the failure callback can restore it.
                final String message = mMsgET.getText().toString();
                mMsgET.setText("");
                //send chat message
                ParseHelper.sendChatMessage(matchFriendsWrapper, message,new CallbackHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        if (mDialog.isShowing())
                            mDialog.dismiss();
                        // A refetch after success loads the conversation as the server now holds
                        // it.
                        getMessages();
                    }

                    @Override
                    public void onFailure(Object error) {
                        if (mDialog.isShowing())
                            mDialog.dismiss();
                        Toast.makeText(ChatActivity.this,((ParseException)error).getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        // Putting the text back lets the user resend without retyping; the message
                        // added to the list earlier stays there.
                        mMsgET.setText(message);
                    }
                });
            } else if (!GlobalSingleton.getInstance().isDeviceOnline(ChatActivity.this)) {
                Util.showInternetToast(ChatActivity.this);
            }
        }else if(mMsgET.getText().toString().length()>=5000){
            Toast.makeText(ChatActivity.this,getString(R.string.message_is_too_long_chat_message),Toast.LENGTH_SHORT).show();
        }
    }
}
