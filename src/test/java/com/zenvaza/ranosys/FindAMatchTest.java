/*
 * Robolectric tests of matching between server users: showing interest from a contact's detail
 * screen, match-making proposals between two contacts, the suggestions and matches tabs, and chat
 * between matched users. Person signs a user up and logs out again, and logIn makes it the app's
 * user and stores the login in the saved preferences. Each test therefore builds several people
 * and switches between them from step to step. Server state is set up either through the screens
 * or directly through ParseCloud functions. matchedContacts counts matched Contact rows on the
 * server after the steps that should, or should not, make a match.
 */
package com.zenvaza.ranosys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.host.Device;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.MatchFriendsWrapper;

import bolts.Task;
import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Find-a-match jobs between users that the tests make on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindAMatchTest {

    /** A user of the server; logIn makes it the app's user. */
    static class Person {
        /**
         * The email is also the username, and logIn uses it with the fixed password.
         */
        final String email = AccountTest.uniqueEmail();
        final String firstName;
        final String lastName;

        /**
         * Signs up with the same password that logIn uses, then logs out, so making a Person
         * leaves no user logged in.
         */
        Person(String firstName, String lastName, String birthdate) throws ParseException {
            this.firstName = firstName;
            this.lastName = lastName;
            ParseUser user = new ParseUser();
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword("pass12");
            user.put("firstName", firstName);
            user.put("lastName", lastName);
            user.put("birthdate", birthdate);
            user.signUp();
            ParseUser.logOut();
        }

        Person logIn() throws ParseException {
            // Logs out first so the switch from another person starts clean. It then stores the
            // login flag and password in the preferences the app reads.
            ParseUser.logOut();
            ParseUser.logIn(email, "pass12");
            GlobalSingleton.getInstance().getSavePreference().store_login(true);
            GlobalSingleton.getInstance().getSavePreference().store_password("pass12");
            return this;
        }

        String name() {
            return firstName + " " + lastName;
        }

        /** The logged-in user's Contact of this person, made by newContact; its objectId. */
        String asContact() throws Exception {
            // The person goes to newContact as a JSON string.
            Map<String, Object> params = new HashMap<>();
            params.put("person", new JSONObject().put("firstName", firstName).put("lastName", lastName)
                    .put("interest", false).put("gender", "").put("emails", email).toString());
            try {
                return ((ParseObject) ParseCloud.callFunction("newContact", params)).getObjectId();
            } catch (ParseException e) {
                // When newContact fails, the objectId is read from the error instead: the
                // exception message is JSON whose message field is a JSON string carrying
                // objectId.
                return new JSONObject(new JSONObject(e.getMessage()).getString("message")).getString("objectId");
            }
        }
    }

    /** Opens the contact's detail screen as the contact list does. */
    static ExploreDetailActivity openDetail(Person person) {
        // Builds the contact as the list would, with an empty objectId, one email and one phone
        // number.
        ContactsWrapper contact = new ContactsWrapper();
        contact.setName(person.name());
        contact.setEmail(new ArrayList<>(Arrays.asList(person.email)));
        contact.setMobileNumber(new ArrayList<>(Arrays.asList("555 0123")));
        contact.setObjectId("");
        // Posted as a sticky event, the contact is picked up by the detail activity during setup.
        EventBus.getDefault().postSticky(contact);
        ExploreDetailActivity detail = Robolectric.buildActivity(ExploreDetailActivity.class).setup().get();
        // The detail screen saves the contact and fills in its objectId, so this wait ends once
        // the server save is done.
        Device.await(() -> !contact.getObjectId().isEmpty());
        return detail;
    }

    static String messageShown(Activity from) {
        // Follows the activity started from the given screen, which must be
        // RecommendMessageActivity, and returns the text of its interest view.
        Activity message = Device.follow(from);
        assertTrue(message instanceof RecommendMessageActivity);
        return ((TextView) message.findViewById(R.id.interest)).getText().toString();
    }

    static int matchedContacts() throws ParseException {
        // Counted on the server, so it sees rows changed by either user's actions.
        return ParseQuery.getQuery("Contact").whereEqualTo("matched", true).count();
    }

    @Test
    public void contactDetailAsksAndLikesAndMutualLikeMatches() throws Exception {
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        Person bob = new Person("Bob", "Brown", "3/4/1988 ");
        ann.logIn();
        ExploreDetailActivity detail = openDetail(bob);
        // The detail screen shows the posted contact's name, email and phone.
        assertEquals("Bob Brown", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals(bob.email, ((TextView) detail.findViewById(R.id.email)).getText().toString());
        assertEquals("555 0123", ((TextView) detail.findViewById(R.id.mobile)).getText().toString());
        // Asking sends a recommendation request, finishes the screen and shows the confirmation
        // message.
        detail.findViewById(R.id.askButton).performClick();
        Device.await(detail::isFinishing);
        assertEquals(detail.getString(R.string.you_have_successfully_sent_your_friend_a_match_recommendation_request),
                messageShown(detail));

        // A new detail screen for the same contact is used to show interest. Interest from one
        // side alone makes no match.
        detail = openDetail(bob);
        detail.findViewById(R.id.showButton).performClick();
        Device.await(detail::isFinishing);
        assertEquals(detail.getString(R.string.you_have_shown_your_interest_lets_see_if_it_is_a_match), messageShown(detail));
        assertEquals(0, matchedContacts());

        bob.logIn();
        // When the second user shows interest back, one Contact is marked matched, and the count
        // is the same from the first user's session.
        detail = openDetail(ann);
        detail.findViewById(R.id.showButton).performClick();
        Device.await(detail::isFinishing);
        assertEquals(1, matchedContacts());
        ann.logIn();
        assertEquals(1, matchedContacts());
    }

    /** Opens the menu entry and returns the list of the tab it shows. */
    static ListView tabList(HomeActivity home, int item) {
        // The menu must have 8 entries. Entries are numbered from 1, so entry item is the row at
        // item - 1.
        home.findViewById(R.id.menuButton).performClick();
        ListView menu = (ListView) home.findViewById(R.id.menuList);
        assertEquals(8, menu.getAdapter().getCount());
        Device.tap(ContactsTest.row(menu, item - 1));
        // Choosing an entry hides the menu, and the list returned is the one in the tab that entry
        // shows.
        assertEquals(View.GONE, menu.getVisibility());
        return (ListView) home.findViewById(R.id.realtabcontent).findViewById(R.id.list);
    }

    @Test
    public void suggestionsListProposalsAndBothAcceptancesMakeMatch() throws Exception {
        // A third user, as matchmaker, makes contacts of the other two and proposes them to each
        // other, with a comma-separated list of reasons.
        Person max = new Person("Max", "Maker", "5/6/1980 ");
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        Person bob = new Person("Bob", "Brown", "3/4/1988 ");
        max.logIn();
        Map<String, Object> params = new HashMap<>();
        params.put("matchMaking", new JSONObject().put("reasons", "age,hobbies,humor")
                .put("contactA", ann.asContact()).put("contactB", bob.asContact()).toString());
        ParseCloud.callFunction("matchContacts", params);

        ann.logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        ListView list = tabList(home, 2);
        // The proposed user sees one suggestion.
        Device.await(() -> list.getAdapter().getCount() == 1);
        View row = ContactsTest.row(list, 0);
        // The row gives the other person's name followed by bracketed text, and the matchmaker's
        // name after a leading space. lin7 is shown, lin3 is hidden and the counter reads 1
        // recommendation.
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("Bob Brown ("));
        assertEquals(" Max Maker", ((TextView) row.findViewById(R.id.recommended)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin7).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lin3).getVisibility());
        assertEquals("1 " + home.getString(R.string.recommendations),
                ((TextView) home.findViewById(R.id.counts)).getText().toString());
        // Tapping the image opens a dialog.
        Device.tap(row.findViewById(R.id.Img));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Accepting starts RecommendMessageActivity.
        Device.tap(row.findViewById(R.id.i_like_too_btn));
        Device.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RecommendMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.getFragmentManager().popBackStackImmediate();
        // After the tab is reopened, the row shows the great view, yet one acceptance alone still
        // makes no match.
        ListView again = tabList(home, 2);
        Device.await(() -> again.getAdapter().getCount() == 1
                && ContactsTest.row(again, 0).findViewById(R.id.great).getVisibility() == View.VISIBLE);
        assertEquals(0, matchedContacts());

        bob.logIn();
        Map<String, Object> accept = new HashMap<>();
        // The other person accepts, using the id of the first proposal returned by
        // matchMakingProposals.
        accept.put("matchMakingId", new JSONArray(ParseCloud.callFunction("matchMakingProposals",
                new HashMap<String, Object>()).toString()).getJSONObject(0).getString("matchMakingId"));
        ParseCloud.callFunction("acceptMatchMaking", accept);
        // Both acceptances make one match, seen the same from both sessions.
        assertEquals(1, matchedContacts());
        ann.logIn();
        assertEquals(1, matchedContacts());
        max.logIn();
        // fetch reloads the matchmaker from the server, whose success counter is now 1.
        assertEquals(1, ParseUser.getCurrentUser().fetch().getInt("matchMakingSuccess"));
    }

    @Test
    public void suggestionsAndMatchesShowEmptyBoxWithNone() throws Exception {
        new Person("Ned", "None", "1/1/1991 ").logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        tabList(home, 2);
        // A user with no proposals sees the empty box on tab 2.
        Device.await(() -> home.findViewById(R.id.emptyBox).getVisibility() == View.VISIBLE);
        // The box's OK button shows the fragment tagged with the contacts string in the nested
        // manager.
        home.findViewById(R.id.btnok).performClick();
        Device.idle();
        assertNotNull(home.getFragmentManager().findFragmentById(R.id.item_detail_container)
                .getChildFragmentManager().findFragmentByTag(home.getString(R.string.contacts)));

        home.getFragmentManager().popBackStackImmediate();
        // Tab 3 shows the empty box with no wait.
        tabList(home, 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyBox).getVisibility());
    }

    @Test
    public void yourMatchAndSuccessFailingAfterThePersonLeftAreDropped() throws Exception {
        Person lea = new Person("Lea", "Leave", "1/1/1991 ").logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The same case is run for menu entries 3 and 6. Each screen opens offline, then the
        // network comes back.
        for (int item : new int[]{3, 6}) {
            network.setActiveNetworkInfo(null);
            home.openItem(item);
            Device.idle();
            network.setActiveNetworkInfo(online);
            Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
            session.waitForCompletion();
            // Deleting the current server session makes the app's next request fail.
            session.getResult().delete();
            // A pull to refresh whose answer, a failure, comes after the person has left.
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.realtabcontent).findViewById(R.id.swipe);
            // The pull-to-refresh listener is read from SwipeRefreshLayout's private mListener
            // field and called directly.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // The screen is popped before the failure returns, and the test waits until the
            // spinner stops. Logging in again gives the next entry a session.
            home.getFragmentManager().popBackStackImmediate();
            Device.await(() -> !swipe.isRefreshing());
            lea.logIn();
        }
    }

    @Test
    public void yourMatchOpensChatThatSendsAndReads() throws Exception {
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        Person bob = new Person("Bob", "Brown", "3/4/1988 ");
        // Each person marks the other, as a contact, with interest true through updateContact. The
        // interest goes both ways.
        for (Person[] pair : new Person[][]{{ann, bob}, {bob, ann}}) {
            pair[0].logIn();
            Map<String, Object> params = new HashMap<>();
            params.put("contact", pair[1].asContact());
            params.put("person", "{\"interest\":true}");
            ParseCloud.callFunction("updateContact", params);
        }

        ann.logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        // The message button lists the matched users.
        home.findViewById(R.id.messageButton).performClick();
        Device.idle();
        ListView list = (ListView) home.findViewById(R.id.realtabcontent).findViewById(R.id.list);
        Device.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Brown", ((MatchFriendsWrapper) list.getAdapter().getItem(0)).getName());
        // Tapping the single row opens ChatActivity, titled with chat_with and the other person's
        // first name.
        Device.tap(ContactsTest.row(list, 0));
        ChatActivity chat = (ChatActivity) Device.follow(home);
        assertEquals(chat.getString(R.string.chat_with) + " Bob", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        EditText text = (EditText) chat.findViewById(R.id.msgET);
        // 5000 characters is over the chat limit, so sending shows the too-long toast and nothing
        // is sent.
        char[] tooLong = new char[5000];
        Arrays.fill(tooLong, 'x');
        text.setText(new String(tooLong));
        chat.findViewById(R.id.sendButton).performClick();
        assertEquals(chat.getString(R.string.message_is_too_long_chat_message), ShadowToast.getTextOfLatestToast());

        // A normal message appears in the list and is stored locally under the matched user's
        // objectId.
        text.setText("Hello Bob");
        chat.findViewById(R.id.sendButton).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        Device.await(() -> messages.getAdapter().getCount() == 1 && ParseApplication.databaseHandler
                .getChatMessages(((MatchFriendsWrapper) list.getAdapter().getItem(0)).getObjectId()).contains("Hello Bob"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a second ChatActivity is built from the sticky matched user.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventBus.getDefault().postSticky(list.getAdapter().getItem(0));
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class).setup();
        // Its refresh thread is read from the private thread field before recreate. It is joined
        // for up to 5 s and must have ended.
        Thread refresh = ReflectionHelpers.getField(screen.get(), "thread");
        screen.recreate();
        refresh.join(5000);
        assertFalse(refresh.isAlive());
        // The recreated screen still lists the stored message and refuses to send.
        ChatActivity offline = screen.get();
        assertEquals(1, ((ListView) offline.findViewById(R.id.list)).getAdapter().getCount());
        offline.findViewById(R.id.sendButton).performClick();
        assertEquals(offline.getString(R.string.you_dont_have_an_active_internet_connection), ShadowToast.getTextOfLatestToast());

        Map<String, Object> params = new HashMap<>();
        // The group id is read while the first user is still logged in.
        params.put("groupId", ParseUser.getCurrentUser().getString("groupId"));
        bob.logIn();
        // The other user's conversation holds the message with sender false, and no entry has
        // sender true.
        String conversation = ParseCloud.callFunction("getConversation", params).toString();
        assertTrue(conversation.contains("\"message\":\"Hello Bob\""));
        assertTrue(conversation.contains("\"sender\":false"));
        assertFalse(conversation.contains("\"sender\":true"));
    }
}
