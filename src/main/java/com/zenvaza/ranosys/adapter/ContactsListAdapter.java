/*
 * Backs a contact list that can be narrowed by a name search and jumped through by first letter.
 * addDataToList keeps the full list in data and builds the letter sections from it, while list
 * holds the rows shown; getFilter rebuilds list from data each time, so searches never stack. Rows
 * show the name, the first email or else the first mobile number, and a round photo; taps go to
 * whichever host is present, with positions that index the shown list.
 */
package com.zenvaza.ranosys.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvaza.ranosys.AddBlockUserActivity;
import com.zenvaza.ranosys.ExploreFragment;
import com.zenvaza.ranosys.HomeActivity;
import com.zenvaza.ranosys.MatchMakeActivityStep2;
import com.zenvaza.ranosys.MatchMakeFragment;
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsListAdapter extends BaseAdapter implements SectionIndexer {


    /**
     * Rows currently shown, in data's order; getCount, getItem and getView all read this list, so
     * every position here is a shown-list index.
     */
    private List<ContactsWrapper> list;
    private List<ContactsWrapper> data;
    private Context mContext;
    /**
     * Screen size in pixels, read once here and used to size row parts in proportion to the
     * display.
     */
    private int deviceWidth, deviceHeight;
    /**
     * Uppercase first letter mapped to the index in data of its first contact, kept in order of
     * first appearance.
     */
    HashMap<String, Integer> mapIndex;
    String[] sections;
    Fragment fragment;
    AlphabetIndexer mAlphabetIndexer;

    public ContactsListAdapter(Context context, Fragment fragment) {
        mContext = context;
        data = new ArrayList<>();
        list = new ArrayList<>();
        this.fragment = fragment;


        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
    }

    /**
     * Replaces the content, rebuilds the letter index and resets the shown list to everything.
     * Example: Alan, anna, Bob give A to 0, B to 2 and sections [A, B]. Names must be non-empty,
     * and sorted, for the letters to come out in order.
     */
    public void addDataToList(List<ContactsWrapper> dataList) {
        this.data = dataList;
        this.list = dataList;
        notifyDataSetChanged();

        mapIndex = new LinkedHashMap<String, Integer>();

        for (int x = 0; x < data.size(); x++) {
            String ch = data.get(x).getName().substring(0, 1);
            ch = ch.toUpperCase(Locale.US);
            mapIndex.putIfAbsent(ch, x);
        }

        Set<String> sectionLetters = mapIndex.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Log.d("sectionList", sectionList.toString());

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        // An empty query keeps every contact with a non-null name, so list becomes a new list
        // object rather than data itself, and later filtering never alters data.
        list = filterList(data, "");

    }

    /**
     * The section index must lie within sections. The position returned refers to the shown,
     * filtered list: its first row from that letter on, else its last row.
     */
    @Override
    public int getPositionForSection(int section) {
        Log.d("section", "" + section);
        // Example: shown names Alan, Bob, Dan with sections[section] equal to C: A and B compare
        // below C, D does not, so 2 is returned.
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).getName().substring(0, 1).toUpperCase(Locale.US).compareTo(sections[section]) >= 0) {
                return x;
            }
        }
        return Math.max(list.size() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        Log.d("position", "" + position);
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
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
    public long getItemId(int position) {
        return position;
    }

    /**
     * Lookup and sizing happen only for newly inflated rows; every call rebinds text, photo and
     * both listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.contact_list_item, parent, false);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

            // Example on a 1920 by 1080 screen: the photo is 153 px square (1920 x 0.08 = 153.6,
            // truncated by the cast), with 38 px top and bottom margins and 32 px side margins.
            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
            img_param.width = (int) (deviceHeight * 0.08f);
            img_param.height = (int) (deviceHeight * 0.08f);
            img_param.topMargin = (int) (deviceHeight * 0.02f);
            img_param.bottomMargin = (int) (deviceHeight * 0.02f);
            img_param.leftMargin = (int) (deviceWidth * 0.03f);
            img_param.rightMargin = (int) (deviceWidth * 0.03f);
            holder.img.setLayoutParams(img_param);

            // Row padding on all sides is 2% of the width, so 21 px at 1080 wide.
            convertView.setPadding((int) (deviceWidth * 0.02f), (int) (deviceWidth * 0.02f), (int) (deviceWidth * 0.02f), (int) (deviceWidth * 0.02f));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ContactsWrapper _objModel = list.get(position);

        holder.name.setText(_objModel.getName());

        // The second line prefers the first non-empty email, then the first non-empty mobile
        // number; setting an empty string also clears text left from a recycled row.
        if (_objModel.getEmail() != null && _objModel.getEmail().size() > 0 && _objModel.getEmail().get(0) != null && _objModel.getEmail().get(0).length() > 0) {
            holder.email.setText(_objModel.getEmail().get(0));
        } else if (_objModel.getMobileNumber() != null && _objModel.getMobileNumber().size() > 0 && _objModel.getMobileNumber().get(0) != null && _objModel.getMobileNumber().get(0).length() > 0) {
            holder.email.setText(_objModel.getMobileNumber().get(0));
        } else {
            holder.email.setText("");
        }

        // The image string is parsed as a URI and decoded synchronously; no string, a null bitmap
        // or an IOException all show the placeholder, so no earlier photo lingers.
        if (_objModel.getImg() != null && _objModel.getImg().length() > 0) {
            try {
                Bitmap bitmap = MediaStore.Images.Media
                        .getBitmap(mContext.getContentResolver(), Uri.parse(_objModel.getImg()));
                if (bitmap != null) {
                    holder.img.setImageBitmap(new Util().getCircularBitmap(bitmap));
                } else {
                    holder.img.setImageResource(R.drawable.user_icon);
                }
            } catch (IOException e) {
                e.printStackTrace();
                holder.img.setImageResource(R.drawable.user_icon);
            }
        } else {
            holder.img.setImageResource(R.drawable.user_icon);
        }

        // Each bind replaces the listener, capturing this call's position, which getItem resolves
        // against the shown list at tap time.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Looks up the contact by its cursor id and decodes its photo stream; the
                    // image-string bitmap is loaded only as a non-null check before the decoded
                    // photo is passed to the host.
                    Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(getItem(position).getCursor_ID()));
                    InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(
                            mContext.getContentResolver(), my_contact_Uri);
                    BufferedInputStream buf = new BufferedInputStream(photo_stream);
                    Bitmap my_btmp = BitmapFactory.decodeStream(buf);
                    buf.close();

                    Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(mContext.getContentResolver(), Uri.parse(getItem(position).getImg()));
                    if (bitmap != null) {
                        if (mContext instanceof HomeActivity) {
                            ((HomeActivity) mContext).loadPhoto(my_btmp, null);
                        } else if (mContext instanceof MatchMakeActivityStep2) {
                            ((MatchMakeActivityStep2) mContext).loadPhoto(my_btmp, null);
                        } else if (mContext instanceof AddBlockUserActivity) {
                            ((AddBlockUserActivity) mContext).loadPhoto(my_btmp, null);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // Reached on any IOException or RuntimeException thrown while building the
                    // URI, reading the stream or decoding.
                    e.printStackTrace();
                    // With no photo, each host shows the placeholder.
                    if (mContext instanceof AddBlockUserActivity) {
                        ((AddBlockUserActivity) mContext).loadPhoto(null, null);
                    } else if (mContext instanceof MatchMakeActivityStep2) {
                        ((MatchMakeActivityStep2) mContext).loadPhoto(null, null);
                    } else {
                        ((HomeActivity) mContext).loadPhoto(null, null);
                    }
                }
            }
        });

        // A set fragment takes priority over the context; only the listed host types get the
        // shown-list position.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    if (fragment instanceof ExploreFragment) {
                        ((ExploreFragment) fragment).onItemClickOnList(position);
                    } else if (fragment instanceof MatchMakeFragment) {
                        ((MatchMakeFragment) fragment).onItemClickOnList(position);
                    }
                } else if (mContext instanceof MatchMakeActivityStep2) {
                    ((MatchMakeActivityStep2) mContext).onItemClickOnList(position);
                } else if (mContext instanceof AddBlockUserActivity) {
                    ((AddBlockUserActivity) mContext).onItemClickOnList(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Filters from data each time, so both narrowing and widening the query work; an empty result
     * calls notifyDataSetInvalidated instead. The section letters are not rebuilt and still
     * describe data.
     */
    public void getFilter(String s) {
        list = filterList(data, s);
        if (list != null && list.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Case-insensitive substring match keeping the original order; null names are dropped and s
     * must not be null. Example: an keeps Dan and ANNA, not Bob.
     */
    private List<ContactsWrapper> filterList(List<ContactsWrapper> originalList, String s) {
        List<ContactsWrapper> newList = new ArrayList<ContactsWrapper>();

        if (originalList != null) {
            for (ContactsWrapper item : originalList) {
                if (item.getName() != null) {
                    if (item.getName().toLowerCase().contains(s.toLowerCase())) {
                        newList.add(item);
                    }
                }
            }
        }

        return newList;
    }

    class ViewHolder {
        ImageView img;
        TextView name, email;
        LinearLayout linearLayout;
    }

}
