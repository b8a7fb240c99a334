/*
 * Lists blocked contacts, each row with a name and an unblock button sized from the screen's
 * display metrics. Tapping unblock shows a non-cancelable progress dialog and asks ParseHelper to
 * unblock the contact. On success it clears the contact's block flag, writes the contact to the
 * local database and reloads the list from getAllBlockedContacts. On failure it dismisses the
 * dialog and toasts the Parse error message. The whole list is swapped through refreshListData or
 * addDataToList, and single rows are never edited.
 */
package com.zenvaza.ranosys.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.zenvaza.ranosys.ParseApplication;
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import java.util.ArrayList;
import java.util.List;

public class BlockUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContactsWrapper> list;
    private ProgressDialog mDialog;
    /**
     * Screen size in pixels, read once in the constructor and used for every row's button size and
     * padding.
     */
    private int deviceHeight,deviceWidth;
    public BlockUserAdapter(Context context){
        mContext = context;
        list = new ArrayList<>();
        // One dialog is shared by all rows, and the user cannot dismiss it, so it stays up until a
        // callback closes it.
        mDialog = new ProgressDialog(context);
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait...");
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
    }

    @Override
    public ContactsWrapper getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public Object getCollectionItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so an id refers to whatever contact is at that position
        // after a reload.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Views are inflated and sized only for a new row. Recycled rows reuse the holder stored
        // in the tag and keep the layout set when they were first built.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.block_user_list_item, parent, false);

            holder = new ViewHolder();

            holder.name = (TextView) convertView
                    .findViewById(R.id.name);
            holder.unblock = (Button) convertView
                    .findViewById(R.id.unblock);
            RelativeLayout.LayoutParams unblock_param = (RelativeLayout.LayoutParams) holder.unblock.getLayoutParams();
            // The width is the button height times 3.29. On a 1920 px tall screen the height is 76
            // px, the width about 252 px, the top margin 57 px and the bottom margin 19 px.
            unblock_param.width = (int)(deviceHeight * .04f*3.29f);
            unblock_param.height = (int)(deviceHeight * .04f);
            unblock_param.topMargin = (int)(deviceHeight * .03f);
            unblock_param.bottomMargin = (int)(deviceHeight * .01f);
            unblock_param.leftMargin = (int)(deviceWidth * .03f);
            holder.unblock.setLayoutParams(unblock_param);
            holder.name.setPadding(0, 0,(int)(deviceWidth * .02f),(int)(deviceHeight * .01f));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactsWrapper contact = getItem(position);
        if(contact.isBlock()){
        holder.name.setText(contact.getName());
        }
        // The listener is attached again on every bind, so it captures the contact now at this
        // position and not the one the recycled view showed before.
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
                ParseHelper.unblockUser(contact, new CallbackHandler() {
                    @Override
                    public void onSuccess(Object object) {
                        if(mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        contact.setIsBlock(false);
                        // The database is updated before the reload, so getAllBlockedContacts
                        // already sees the cleared flag.
                        ParseApplication.databaseHandler.updateContactBlock(contact);
                        refreshListData(ParseApplication.databaseHandler.getAllBlockedContacts());

                    }

                    @Override
                    public void onFailure(Object error) {
                        if(mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        // The cast requires a ParseException, and any other error type throws
                        // ClassCastException here.
                        Toast.makeText(mContext,((ParseException)error).getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return convertView;
    }

    public void refreshListData(List<ContactsWrapper> data) {
        // The old list is emptied before the reference is replaced. data is kept as passed, not
        // copied, so later changes made by the caller show up in the adapter.
        if (list != null)
            list.clear();
        else
            list = new ArrayList<>();
        list = data;
        notifyDataSetChanged();
    }

    public void addDataToList(List<ContactsWrapper> data) {
        // Unlike refreshListData, this leaves the previous list's contents intact and simply drops
        // the reference.
        list = data;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;
        Button unblock;

    }

}
