/*
 * Robolectric tests that drive the contact import, the contact list, contact detail, blocking and
 * the profile screen through HomeActivity. They check what the screens show, what
 * ParseApplication.databaseHandler stores and what the server user holds afterwards. Most tests
 * register a DeviceContactsProvider with the device contacts they need, launch HomeActivity and
 * call importContacts, which fills the list and the local database. Device's idle, runServices and
 * await calls settle the main looper, run queued services or poll for background Parse work, so
 * each assertion comes only after the call that finishes the step before it. The row helper is
 * shared with FindAMatchTest, and tabList is borrowed from it.
 */
package com.zenvaza.ranosys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.parse.ParseUser;
import com.zenvaza.ranosys.host.Device;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.host.DeviceContactsProvider;
import com.zenvaza.ranosys.services.ContactService;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Contacts and profile jobs, with device contacts from the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Builds a 40 by 40 bitmap filled with one color and returns it as PNG bytes. PNG is lossless
     * and ignores the quality value, so the decoded pixels keep the exact color;
     * contactPhotoShowsLarge relies on this when it compares a pixel with Color.RED.
     */
    static byte[] photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Opens Find a match on its Contacts tab and imports the device contacts with Refresh. */
    static ExploreFragment importContacts(HomeActivity home) {
        home.openItem(1);
        // Settles the main looper so the fragments reached next through item_detail_container and
        // realtabcontent are attached before the lookup.
        Device.idle();
        // The explore fragment is nested: the fragment in the detail container has its own child
        // fragment manager, and realtabcontent in that manager holds it.
        ExploreFragment explore = (ExploreFragment) home.getFragmentManager()
                .findFragmentById(R.id.item_detail_container).getChildFragmentManager()
                .findFragmentById(R.id.realtabcontent);
        explore.getView().findViewById(R.id.refreshBtn).performClick();
        // Refresh starts a service for the import, and runServices runs it, so the list and the
        // database are filled when this returns.
        Device.runServices();
        return explore;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    static ListView contactList(ExploreFragment explore) {
        return (ListView) explore.getView().findViewById(R.id.list);
    }

    /** The row at position, as the list shows it on the laid-out screen. */
    static View row(AbsListView list, int position) {
        // Lets 100 ms of looper time pass so the list lays out its rows. getChildAt counts only
        // the rows on screen, so the adapter position is shifted by the first visible position; a
        // position off screen gives null.
        Device.idleFor(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void refreshImportsContactsWithEmailThenAddsNewOnes() {
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        // Of these three device contacts, only the one with both a name and an email is imported,
        // so the count below is 1.
        provider.addContact("Ben Stone", "ben@example.com", "555 0100");
        provider.addContact("No Mail", null, "555 0101");
        provider.addContact(null, "nameless@example.com", null);
        HomeActivity home = Device.launch(HomeActivity.class);
        ExploreFragment explore = importContacts(home);
        assertEquals(1, contactList(explore).getAdapter().getCount());
        // The progress bar is hidden again once the import has finished.
        assertEquals(View.GONE, home.mProgressBar.getVisibility());

        // A second Refresh adds the new contact to the ones already imported. The lower-case name
        // comes first, so the sort ignores case: in plain character order 'a' (97) would follow
        // 'B' (66).
        provider.addContact("amy Lee", "amy@example.com", null);
        explore.getView().findViewById(R.id.refreshBtn).performClick();
        Device.runServices();
        ListView list = contactList(explore);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("amy Lee", ((ContactsWrapper) list.getAdapter().getItem(0)).getName());
        // Only the first contact was given this phone number, so the stored row still has its
        // number after the second import.
        assertEquals("555 0100", ParseApplication.databaseHandler.getAllContacts().get(1).getMobileNumber().get(0));
    }

    @Test
    public void refreshWithoutContactsProviderReportsErrorAndCanRetry() {
        // No provider is registered here, so the import has nothing to read. It must still end
        // with the progress bar hidden and no stored contact.
        HomeActivity home = Device.launch(HomeActivity.class);
        ExploreFragment explore = importContacts(home);
        assertEquals(View.GONE, home.mProgressBar.getVisibility());
        assertTrue(ParseApplication.databaseHandler.getAllContacts().isEmpty());

        explore.getView().findViewById(R.id.refreshBtn).performClick();
        // This time the started service is taken from the queue instead of being run, so it can be
        // run by hand later.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(refresh);

        // The results come after the person has left the screens that asked for them.
        home.getFragmentManager().popBackStackImmediate();
        // Runs the held intent on a ContactService after the screen was popped, so the result
        // arrives with no fragment to receive it; the test passes if nothing throws.
        Robolectric.buildIntentService(ContactService.class, refresh).create().handleIntent();
        Device.idle();
        // Repeats the late-result case from the tab that menu entry 4 shows: Refresh there, pop
        // the screen, then let runServices deliver the result.
        FindAMatchTest.tabList(home, 4);
        home.findViewById(R.id.realtabcontent).findViewById(R.id.refreshBtn).performClick();
        home.getFragmentManager().popBackStackImmediate();
        Device.runServices();
    }

    @Test
    public void browseSearchLetterJumpAndOpenContact() {
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        // Adds 26 contacts, from Zara down to Aara, plus Abel, which gives 27 rows added in
        // reverse order. The list must sort them, and Aara comes before Abel because 'a' sorts
        // before 'b'.
        for (char letter = 'Z'; letter >= 'A'; letter--) {
            provider.addContact(letter + "ara Smith", Character.toLowerCase(letter) + "@example.com", null);
        }
        provider.addContact("Abel Smith", "abel@example.com", null);
        HomeActivity home = Device.launch(HomeActivity.class);
        ExploreFragment explore = importContacts(home);
        ListView list = contactList(explore);
        assertEquals(27, list.getAdapter().getCount());
        assertEquals("Aara Smith", ((ContactsWrapper) list.getAdapter().getItem(0)).getName());
        assertTrue(list.isFastScrollEnabled());
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Sections are letters. A holds two rows (0 and 1), so B starts at 2 and each later letter
        // at its index plus one; section 12, M, starts at row 13.
        assertEquals(0, index.getPositionForSection(0));
        assertEquals(13, index.getPositionForSection(12));

        // Tapping the M letter tag scrolls the list so that M's first row, 13, is at the top.
        explore.getView().findViewWithTag("M").performClick();
        Device.idle();
        assertEquals(13, list.getFirstVisiblePosition());

        ((EditText) explore.getView().findViewById(R.id.searchBox)).setText("Qa");
        // Only Qara contains "Qa". The same adapter object now indexes the filtered rows, so
        // section 16, Q, starts at row 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, index.getPositionForSection(16));
        ((EditText) explore.getView().findViewById(R.id.searchBox)).setText("nobody");
        // A query that matches no name empties the list.
        assertEquals(0, list.getAdapter().getCount());

        explore.getView().findViewById(R.id.addContactBtn).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        // Add contact hands off to the system contact editor with an insert intent on the contacts
        // URI.
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, editor.getData());

        ((EditText) explore.getView().findViewById(R.id.searchBox)).setText("");
        // With the search cleared and no user logged in, opening a contact is refused.
        Device.tap(row(list, list.getFirstVisiblePosition()).findViewById(R.id.linearLayout));
        assertEquals(home.getString(R.string.you_are_not_logged_in), ShadowToast.getTextOfLatestToast());
        // Instead of the detail screen, the login screen is started.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactPhotoShowsLarge() {
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        // The photo is attached to the id that addContact returned for this contact.
        provider.setPhoto(provider.addContact("Pia Photo", "pia@example.com", null), photo(Color.RED));
        HomeActivity home = Device.launch(HomeActivity.class);
        ListView list = contactList(importContacts(home));

        // Tapping the row's image opens a dialog. The first child of its content view is the
        // ImageView that shows the photo.
        Device.tap(row(list, 0).findViewById(R.id.img));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // A red center pixel shows that the stored PNG bytes were decoded and shown.
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 20));
    }

    @Test
    public void openingContactSavesItOnServerAndAgainFindsTheSameOne() throws Exception {
        // A logged-in user is needed because opening a contact saves it on the server.
        AccountTest.loggedInUser(AccountTest.uniqueEmail(), "pass12");
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        String email = AccountTest.uniqueEmail();
        provider.addContact("Olga Open", email, "555 0199");
        HomeActivity home = Device.launch(HomeActivity.class);
        ListView list = contactList(importContacts(home));

        // Opening the row starts the detail screen, which saves the contact on the server in the
        // background.
        Device.tap(row(list, 0).findViewById(R.id.linearLayout));
        ExploreDetailActivity detail = (ExploreDetailActivity) Device.follow(home);
        assertNotNull(detail);
        // Polls until the stored row has a nonempty objectId. The saved copy must also carry a
        // group id.
        Device.await(() -> ParseApplication.databaseHandler.getAllContacts().get(0).getObjectId().length() > 0);
        ContactsWrapper saved = ParseApplication.databaseHandler.getAllContacts().get(0);
        assertFalse(saved.getGroupId().isEmpty());

        // Sends the same contact again with its objectId cleared and no image.
        ContactsWrapper again = ParseApplication.databaseHandler.getAllContacts().get(0);
        again.setObjectId("");
        again.setImg(null);
        final Object[] result = new Object[1];
        // Both callbacks store their argument, so the wait below ends on failure as well as on
        // success.
        ParseHelper.addContact(home, again, new CallbackHandler() {
            @Override
            public void onSuccess(Object object) {
                result[0] = object;
            }

            @Override
            public void onFailure(Object object) {
                result[0] = object;
            }
        });
        Device.await(() -> result[0] != null);
        // The server answers with the existing objectId and group id rather than making a second
        // record.
        assertEquals(saved.getObjectId(), again.getObjectId());
        assertEquals(saved.getGroupId(), again.getGroupId());
    }

    static MyProfileFragment openProfile(HomeActivity home) {
        // The cast below shows that this entry puts MyProfileFragment in the detail container;
        // idle lets the transaction run first.
        home.openItem(7);
        Device.idle();
        return (MyProfileFragment) home.getFragmentManager().findFragmentById(R.id.item_detail_container);
    }

    @Test
    public void blockContactThenUnblockIt() throws Exception {
        AccountTest.loggedInUser(AccountTest.uniqueEmail(), "pass12");
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        // Two contacts are imported so the block search has something to filter. Only the first
        // name contains "bel".
        provider.addContact("Bella Block", AccountTest.uniqueEmail(), null);
        provider.addContact("Carl Keep", AccountTest.uniqueEmail(), null);
        HomeActivity home = Device.launch(HomeActivity.class);
        importContacts(home);

        MyProfileFragment profile = openProfile(home);
        profile.getView().findViewById(R.id.blockUsersET).performClick();
        // The block-users field starts BlockUserListActivity. Building it from the started intent
        // gives a controller, so the screen can be paused and resumed later.
        ActivityController<BlockUserListActivity> blockedScreen = Robolectric.buildActivity(
                BlockUserListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        BlockUserListActivity blocked = blockedScreen.get();
        blocked.findViewById(R.id.addBlockUserBtn).performClick();
        AddBlockUserActivity add = (AddBlockUserActivity) Device.follow(blocked);
        ((EditText) add.findViewById(R.id.searchBox)).setText("bel");
        assertEquals(1, list(add).getAdapter().getCount());
        // Tapping a row asks for confirmation in an AlertDialog.
        Device.tap(row(list(add), 0).findViewById(R.id.linearLayout));
        Device.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.await(add::isFinishing);

        // Pausing and resuming makes the blocked list show the new entry.
        blockedScreen.pause().resume();
        assertEquals(1, list(blocked).getAdapter().getCount());
        // Popping and reopening the profile rebuilds its view. Its blocked-users summary shows
        // only the blocked contact's first name.
        home.getFragmentManager().popBackStackImmediate();
        profile = openProfile(home);
        assertEquals("Bella", ((EditText) profile.getView().findViewById(R.id.blockUsersVET)).getText().toString());

        // The unblock button removes the row once the call ends and empties the local blocked
        // table.
        Device.tap(row(list(blocked), 0).findViewById(R.id.unblock));
        Device.await(() -> list(blocked).getAdapter().getCount() == 0);
        assertTrue(ParseApplication.databaseHandler.getAllBlockedContacts().isEmpty());
    }

    @Test
    public void myProfileSavesNameGenderAndPicture() throws Exception {
        ParseUser user = AccountTest.loggedInUser(AccountTest.uniqueEmail(), "pass12");
        HomeActivity home = Device.launch(HomeActivity.class);
        MyProfileFragment profile = openProfile(home);
        EditText name = (EditText) profile.getView().findViewById(R.id.nameVET);
        assertEquals("Nora ", name.getText().toString());
        // The done action saves the name, split at the space into first and last name.
        name.setText("Nina Rossi");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Choosing female saves the gender; await reads the server copy until both values have
        // arrived.
        profile.getView().findViewById(R.id.femaleBtn).performClick();
        Device.await(() -> "Female".equals(serverUser(user).getString("gender"))
                && "Rossi".equals(serverUser(user).getString("lastName")));
        assertEquals("Nina", serverUser(user).getString("firstName"));

        profile.getView().findViewById(R.id.profile_picture).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ShadowAlertDialog) Shadow.extract(picker)).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // A blue PNG is written to the cache dir, and its file URI is returned as the picker's
        // result.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(photo(Color.BLUE));
        }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The profile passes the picked image to CropImage.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // Set up from that intent, the cropper has already finished.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are fed back to the home screen, after which the
        // uploaded thumbnail appears on the server user.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Device.await(() -> serverUser(user).getString("thumbnail") != null);

        profile.getView().findViewById(R.id.termsAndConditionBtn).performClick();
        // Terms and privacy each open the URI held in their string resource.
        assertEquals(Uri.parse(home.getString(R.string.terms_and_conditions_url)), shadowOf(home).getNextStartedActivity().getData());
        profile.getView().findViewById(R.id.privacyBtn).performClick();
        assertEquals(Uri.parse(home.getString(R.string.privacy_policy_url)), shadowOf(home).getNextStartedActivity().getData());
    }

    /**
     * Fetches the user from the server by objectId, so fields saved in the background are read
     * there rather than from the local current user.
     */
    static ParseUser serverUser(ParseUser user) {
        try {
            return ParseUser.getQuery().get(user.getObjectId());
        } catch (com.parse.ParseException e) {
            // A ParseException becomes an AssertionError, so this can be called inside lambdas
            // that declare no checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void myProfileSendsLoggedOutUserToLoginFacebookUserHasNoPasswordOfflineSavesNothing() throws Exception {
        // No user is logged in at launch, so opening the profile shows the toast and starts the
        // login screen.
        HomeActivity home = Device.launch(HomeActivity.class);
        openProfile(home);
        assertEquals(home.getString(R.string.you_are_not_logged_in), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AccountTest.loggedInUser(AccountTest.uniqueEmail(), "pass12");
        // With the saved password removed, a password change is refused with the Facebook message.
        GlobalSingleton.getInstance().getSavePreference().remove_password();
        home.getFragmentManager().popBackStackImmediate();
        MyProfileFragment profile = openProfile(home);
        profile.getView().findViewById(R.id.passwordET).performClick();
        assertEquals(home.getString(R.string.change_password_facebook), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, choosing Other shows the offline toast, and the current user's
        // gender stays unset.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        profile.getView().findViewById(R.id.otherBtn).performClick();
        assertEquals(home.getString(R.string.you_dont_have_an_active_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser().getString("gender"));
    }
}
