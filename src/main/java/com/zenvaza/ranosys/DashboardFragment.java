/*
 * Shows the home dashboard inside HomeActivity. onCreateView inflates the layout, sizes icons,
 * padding and spacing as fractions of the screen's pixel height or width, builds the thumbnail
 * display options and wires the click handlers. Each onResume resets the host's title, buttons and
 * progress bar. When the saved preference says the user is logged in, it hides the login/sign-up
 * row, greets the user by first name and, if online, refreshes the Parse user in the background to
 * update the greeting and load a circular thumbnail. Taps replace the fragment in
 * item_detail_container with one of two fragments, passing a Tab index, and push the dashboard
 * onto the back stack; onResume relies on views set up in onCreateView, which the fragment
 * lifecycle runs first.
 */
package com.zenvaza.ranosys;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;

public class DashboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared image loader singleton, fetched in onCreateView and used by the background fetch
     * callback in onResume to show the thumbnail.
     */
    private ImageLoader imageLoader;
    /**
     * Thumbnail display options: user_icon while loading, for an empty URI and on failure, plus
     * memory caching, exact scaling and RGB_565 bitmaps.
     */
    DisplayImageOptions options1;
    /**
     * Screen size in pixels, read once in onCreateView; the sizes set below are fractions of
     * these, mostly of the height.
     */
    private int deviceWidth;
    private int deviceHeight;
    private ImageView profile_picture;
    /**
     * Login/sign-up row, hidden in onResume once the user is logged in; nothing in this class sets
     * it back to visible.
     */
    private LinearLayout login_sign_up_Lin;
    private TextView welcomeLogin;
    private TextView matchmake_request;
    private TextView recommendation;
    private TextView onBoard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on each return to the dashboard, so the host's title, button states and progress
        // bar are reset here rather than once at creation; the casts assume the host is a
        // HomeActivity.
        super.onResume();
        ((HomeActivity) getActivity()).setTitleText(R.string.blank);
        ((HomeActivity) getActivity()).setEnabledButtons(true);
        ((HomeActivity) getActivity()).setMessageButtons(false);

        // Hides the host's progress bar if it is still visible when the dashboard resumes.
        if (((HomeActivity) getActivity()).mProgressBar.getVisibility() == View.VISIBLE)
            ((HomeActivity) getActivity()).mProgressBar.setVisibility(View.GONE);

        // Logged-in state comes from the saved preference, not from Parse; message buttons were
        // turned off above and are turned back on only for a logged-in user.
        if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
            ((HomeActivity) getActivity()).setMessageButtons(true);
            login_sign_up_Lin.setVisibility(View.GONE);
            onBoard.setVisibility(View.GONE);
            welcomeLogin.setVisibility(View.VISIBLE);

            // The greeting is set at once from the locally cached Parse user, as the welcome text,
            // a space and the first name, or the bare welcome text when there is no first name;
            // the background fetch may replace it later.
            if (ParseUser.getCurrentUser().getString("firstName") != null)

                welcomeLogin.setText(getString(R.string.welcome) + " " + ParseUser.getCurrentUser().getString("firstName"));
            else
                welcomeLogin.setText((getString(R.string.welcome)));

            try {
                // When offline the network refresh is skipped entirely, leaving the greeting built
                // from the cached user.
                if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
                    // fetchInBackground reloads the user's fields from the server and calls done
                    // when finished, by which time the fragment may have been detached.
                    ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser parseObject, ParseException e) {
                            if (e == null) {
                                try {
                                    // getString and the views need an attached fragment; if it was
                                    // detached while the fetch ran, the result is dropped.
                                    if (isAdded() && getActivity() != null) {

                                        // Uses has() rather than the null check above, so a
                                        // fetched user without firstName keeps the greeting
                                        // already shown.
                                        if (ParseUser.getCurrentUser().has("firstName")) {
                                            welcomeLogin
                                                    .setText(getString(R.string.welcome)
                                                            + " "
                                                            + ParseUser.getCurrentUser().getString("firstName"));
                                        }

                                        if (ParseUser.getCurrentUser().has("thumbnail")) {
                                            try {

                                                // The thumbnail field of the fetched user is turned
                                                // into a trimmed string and used as the image URI;
                                                // the loader shows user_icon while loading or on
                                                // failure.
                                                imageLoader.displayImage(parseObject
                                                        .get("thumbnail").toString().trim(), profile_picture, options1, new ImageLoadingListener() {
                                                    @Override
                                                    public void onLoadingStarted(String arg0, View arg1) {
                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                                    }

                                                    // Swaps the loaded square bitmap for a circular copy
                                                    // made by Util; the instanceof check guards the cast
                                                    // because the listener receives a plain View.
                                                    @Override
                                                    public void onLoadingComplete(String arg0, View img, Bitmap bmp) {
                                                        if (img instanceof ImageView) {

                                                            ((ImageView) img).setImageBitmap(new Util().getCircularBitmap(bmp));
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadingCancelled(String arg0, View arg1) {
                                                    }
                                                });

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                    } else {

                                        if (e != null) {
                                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else if (getActivity() != null) {
                                // Fetch errors appear as a short toast, but only while an activity
                                // is attached, since makeText needs a context.
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container,
                false);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        deviceWidth = displaymetrics.widthPixels;
        deviceHeight = displaymetrics.heightPixels;

        // The later cacheInMemory(true) overrides the earlier false, so thumbnails are kept in the
        // memory cache.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_icon)
                .showImageForEmptyUri(R.drawable.user_icon)
                .showImageOnFail(R.drawable.user_icon).resetViewBeforeLoading(false)
                .cacheInMemory(false).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        profile_picture = (ImageView) rootView.findViewById(R.id.profile_picture);
        RelativeLayout.LayoutParams profile_picture_param = (RelativeLayout.LayoutParams) profile_picture
                .getLayoutParams();
        // Square avatar at 8% of the screen height: a 1920 px screen gives (int)153.6 = 153 px per
        // side and (int)19.2 = 19 px top and bottom margins.
        profile_picture_param.width = (int) (deviceHeight * .08f);
        profile_picture_param.height = (int) (deviceHeight * .08f);
        profile_picture_param.topMargin = (int) (deviceHeight * .01f);
        profile_picture_param.bottomMargin = (int) (deviceHeight * .01f);
        profile_picture.setLayoutParams(profile_picture_param);

        ImageView matchmakerIcon = (ImageView) rootView.findViewById(R.id.matchmakerIcon);
        LinearLayout.LayoutParams matchmakerIcon_param = (LinearLayout.LayoutParams) matchmakerIcon
                .getLayoutParams();
        matchmakerIcon_param.width = (int) (deviceHeight * .08f);
        matchmakerIcon_param.height = (int) (deviceHeight * .08f);
        // The matchmaker icon's top margin equals its own size, 8% of the height, against 1% for
        // the avatar.
        matchmakerIcon_param.topMargin = (int) (deviceHeight * .08f);
        matchmakerIcon_param.bottomMargin = (int) (deviceHeight * .01f);
        matchmakerIcon.setLayoutParams(matchmakerIcon_param);

        ImageView findAMatchIcon = (ImageView) rootView.findViewById(R.id.findAMatchIcon);
        LinearLayout.LayoutParams findAMatchIcon_param = (LinearLayout.LayoutParams) findAMatchIcon
                .getLayoutParams();
        findAMatchIcon_param.width = (int) (deviceHeight * .08f);
        findAMatchIcon_param.height = (int) (deviceHeight * .08f);
        findAMatchIcon.setLayoutParams(findAMatchIcon_param);
        // Icons, captions and the request and recommendation texts all use this fragment as click
        // listener, dispatched by view id in onClick.
        findAMatchIcon.setOnClickListener(this);

        matchmakerIcon.setOnClickListener(this);

        TextView find_a_matchText = (TextView) rootView.findViewById(R.id.find_a_matchText);
        // Bottom padding of 6% of the screen height under each caption, e.g. (int)115.2 = 115 px
        // on a 1920 px screen.
        find_a_matchText.setPadding(0, 0, 0, (int) (deviceHeight * .06f));
        find_a_matchText.setOnClickListener(this);

        TextView matchmakerText = (TextView) rootView.findViewById(R.id.matchmakerText);
        matchmakerText.setPadding(0, 0, 0, (int) (deviceHeight * .06f));
        matchmakerText.setOnClickListener(this);

        ImageView seperator = (ImageView) rootView.findViewById(R.id.seperator);
        // Width is written into the existing layout params before the view is first laid out, so
        // it applies without a setLayoutParams call.
        seperator.getLayoutParams().width = (int) (deviceWidth * .3f);

        onBoard = (TextView) rootView.findViewById(R.id.onBoard);
        onBoard.setPadding(0, 0, 0, (int) (deviceHeight * .01f));

        welcomeLogin = (TextView) rootView.findViewById(R.id.welcomeLogin);
        welcomeLogin.setPadding(0, 0, 0, (int) (deviceHeight * .01f));

        TextView sign_up = (TextView) rootView.findViewById(R.id.sign_up);
        sign_up.setPadding(0, (int) (deviceHeight * .005f),
                (int) (deviceWidth * .05f), (int) (deviceHeight * .005f));

        TextView login = (TextView) rootView.findViewById(R.id.login);
        // Login and sign-up open their own activities with the same left slide;
        // overridePendingTransition must follow startActivity to apply to that transition.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SignUpActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        login_sign_up_Lin = (LinearLayout) rootView
                .findViewById(R.id.login_sign_up_Lin);

        recommendation = (TextView) rootView.findViewById(R.id.recommendation);
        matchmake_request = (TextView) rootView.findViewById(R.id.matchmake_request);
        // The left padding is derived from the screen height, not the width, like most sizes here.
        recommendation.setPadding((int) (deviceHeight * .02f), 0, 0, (int) (deviceHeight * .02f));
        matchmake_request.setOnClickListener(this);
        recommendation.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both target fragments and a fresh transaction are created on each click; each case below
        // uses one fragment and commits the transaction.
        BeAMatchMakeFragment beAMatchMakeFragment = new BeAMatchMakeFragment();
        FindAMatchFragment findAMatchFragment = new FindAMatchFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        // Icons and captions open their fragment on tab 0; matchmake_request opens
        // BeAMatchMakeFragment and recommendation opens FindAMatchFragment on tab 1. Any other id
        // leaves the transaction uncommitted, so nothing changes.
        switch (view.getId()) {
            case R.id.matchmakerIcon:
            case R.id.matchmakerText:
                arguments.putInt("Tab", 0);
                beAMatchMakeFragment.setArguments(arguments);
                transaction.replace(R.id.item_detail_container, beAMatchMakeFragment);
                // The back-stack entry lets Back restore the dashboard, which reruns onResume; the
                // entry name is the class's toString, e.g. "class
                // com.zenvaza.ranosys.DashboardFragment".
                transaction.addToBackStack(DashboardFragment.class.toString());
                transaction.commit();
                break;
            case R.id.findAMatchIcon:
            case R.id.find_a_matchText:
                arguments.putInt("Tab", 0);
                findAMatchFragment.setArguments(arguments);
                transaction.replace(R.id.item_detail_container, findAMatchFragment);
                transaction.addToBackStack(DashboardFragment.class.toString());
                transaction.commit();
                break;
            case R.id.matchmake_request:
                arguments.putInt("Tab", 1);
                beAMatchMakeFragment.setArguments(arguments);
                transaction.replace(R.id.item_detail_container, beAMatchMakeFragment);
                transaction.addToBackStack(DashboardFragment.class.toString());
                transaction.commit();
                break;
            case R.id.recommendation:
                arguments.putInt("Tab", 1);
                findAMatchFragment.setArguments(arguments);
                transaction.replace(R.id.item_detail_container, findAMatchFragment);
                transaction.addToBackStack(DashboardFragment.class.toString());
                transaction.commit();
        }
    }
}
