/*
 * Drives matchmaking end to end under Robolectric. Person users log in through the Parse SDK,
 * Device launches, taps, follows and awaits the app's screens, and each test checks the results
 * both on screen and through Parse cloud functions. The helpers chain: pickReasons taps reasons on
 * step 3 and then its OK button, successScreen waits for step 3 to finish and follows it to the
 * success screen, and call runs a cloud function with no parameters. The tests switch the
 * logged-in user before cloud calls, and each call is read as whoever is logged in at that moment.
 */
package com.zenvaza.ranosys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.zenvaza.ranosys.FindAMatchTest.Person;
import com.zenvaza.ranosys.host.Device;
import com.zenvaza.ranosys.host.DeviceContactsProvider;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** Matchmaker jobs, with users that the tests make on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerTest {

    /** Step 3: scrolls to each reason and taps it, then taps OK. */
    static void pickReasons(MatchMakeActivityStep3 step3, int... positions) {
        // setSelection scrolls each position into the grid before it is tapped, because Device.tap
        // fails on a view with no size or outside the screen. Selections add up across calls: a
        // first call with two positions is refused, and a second call with one more makes three.
        GridView grid = (GridView) step3.findViewById(R.id.grid);
        for (int position : positions) {
            grid.setSelection(position);
            Device.tap(ContactsTest.row(grid, position));
        }
        Device.tap(step3.findViewById(R.id.okBtn));
    }

    /**
     * Runs the main looper until step 3 calls finish, then builds the activity it last started.
     * follow returns null when no activity was started, so the instanceof check fails in that case
     * too.
     */
    static Activity successScreen(Activity step3) {
        Device.await(step3::isFinishing);
        Activity success = Device.follow(step3);
        assertTrue(success instanceof SuccessMatchMakeActivity);
        return success;
    }

    /**
     * Reads a TextView's text by id; the View overload at the end of the class does the same for
     * list rows.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The function's result must print as a JSON array, because its toString is parsed again as a
     * JSONArray.
     */
    static JSONArray call(String function) throws Exception {
        return new JSONArray(ParseCloud.callFunction(function, new HashMap<String, Object>()).toString());
    }

    @Test
    public void matchmakeTwoContactsThenBothSeeTheProposal() throws Exception {
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        Person bob = new Person("Bob", "Brown", "3/4/1988 ");
        Person max = new Person("Max", "Maker", "5/6/1980 ");
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        provider.addContact(ann.name(), ann.email, null);
        provider.addContact(bob.name(), bob.email, null);
        // Cid has a fresh e-mail that no Person logs in with, so the contacts tab shows three
        // device contacts in all.
        provider.addContact("Cid Cole", AccountTest.uniqueEmail(), null);
        max.logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        ListView contacts = FindAMatchTest.tabList(home, 4);
        // The refresh starts ContactService, and runServices handles its intents and idles the
        // looper before the count is read.
        home.findViewById(R.id.realtabcontent).findViewById(R.id.refreshBtn).performClick();
        Device.runServices();
        assertEquals(3, contacts.getAdapter().getCount());

        Device.tap(ContactsTest.row(contacts, 0).findViewById(R.id.linearLayout));
        MatchMakeActivityStep2 step2 = (MatchMakeActivityStep2) Device.follow(home);
        ListView others = ContactsTest.list(step2);
        // Two of the three contacts remain, because the contact just tapped is not listed as a
        // partner; Bob is first.
        assertEquals(2, others.getAdapter().getCount());
        assertEquals(bob.name(), ((ContactsWrapper) others.getAdapter().getItem(0)).getName());
        // The add-contact screen comes and goes: Ann stays the one matched.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(step2);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(step2);
        assertEquals(2, others.getAdapter().getCount());
        Device.tap(ContactsTest.row(others, 0).findViewById(R.id.linearLayout));
        MatchMakeActivityStep3 step3 = (MatchMakeActivityStep3) Device.follow(step2);
        assertEquals("Ann", text(step3, R.id.name1));
        assertEquals("Bob", text(step3, R.id.name2));

        // Two reasons and OK give the select_3_reasons toast; one more reason (2 + 1 = 3) lets the
        // match go through.
        pickReasons(step3, 0, 6);
        assertEquals(step3.getString(R.string.select_3_reasons), ShadowToast.getTextOfLatestToast());
        pickReasons(step3, 1);
        Activity success = successScreen(step3);
        assertEquals("Ann", text(success, R.id.name1));
        assertEquals("Bob", text(success, R.id.name2));
        assertEquals(success.getString(R.string.continue_matchmake_caps), text(success, R.id.continueMatchMake));
        // fetch reloads Max from the server, so the count shows the match that was just made: 1.
        assertEquals(1, ParseUser.getCurrentUser().fetch().getInt("matchMakingCount"));
        // A Step3 built with no intent shows an empty first name, so the earlier pair does not
        // carry over to a new screen.
        assertEquals("", text(Robolectric.buildActivity(MatchMakeActivityStep3.class).setup().get(), R.id.name1));

        // Each partner, logged in, sees exactly one proposal with the three reasons and the
        // matchmaker's full name.
        for (Person person : new Person[]{ann, bob}) {
            person.logIn();
            JSONArray proposals = call("matchMakingProposals");
            assertEquals(1, proposals.length());
            assertEquals("age,hobbies,humor", proposals.getJSONObject(0).getString("matchMakingReasons"));
            assertEquals("Max Maker", proposals.getJSONObject(0).getString("matchMakerName"));
        }
    }

    /**
     * Ann asks Max to recommend her; on Max's device the request appears, and his matchmaking for
     * her is counted on it.
     */
    @Test
    public void friendsRequestsSyncAndMatchmakeForTheRequester() throws Exception {
        Person max = new Person("Max", "Maker", "5/6/1980 ");
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        ann.logIn();
        Map<String, Object> ask = new HashMap<>();
        ask.put("contact", max.asContact());
        ParseCloud.callFunction("askToRecommend", ask);

        DeviceContactsProvider provider = DeviceContactsProvider.register();
        provider.addContact("Bob Brown", AccountTest.uniqueEmail(), null);
        max.logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        home.openItem(1);
        Device.idle();
        home.findViewById(R.id.realtabcontent).findViewById(R.id.refreshBtn).performClick();
        Device.runServices();
        home.getFragmentManager().popBackStackImmediate();

        TimeZone zone = TimeZone.getDefault();
        // The zone is changed before the list is built, so the dataTime text must be formatted in
        // Sydney time; the expected string is formatted from the stored ISO time in the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        ListView requests = FindAMatchTest.tabList(home, 5);
        Device.await(() -> requests.getAdapter().getCount() == 1);
        assertEquals("Ann Archer", text(ContactsTest.row(requests, 0), R.id.name));
        Date asked = Date.from(Instant.parse(ParseApplication.databaseHandler.getAllRequests().get(0).getIso()));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(asked), text(ContactsTest.row(requests, 0), R.id.dataTime));
        // Restores the saved zone, so the rest of the run formats dates as before.
        TimeZone.setDefault(zone);
        // Reopening the tab reloads the list, and the database must still hold exactly one
        // request, with no duplicate.
        home.getFragmentManager().popBackStackImmediate();
        ListView again = FindAMatchTest.tabList(home, 5);
        Device.await(() -> again.getAdapter().getCount() == 1);
        assertEquals(1, ParseApplication.databaseHandler.getAllRequests().size());

        Device.tap(ContactsTest.row(again, 0).findViewById(R.id.linearLayout));
        MatchMakeActivityStep2 step2 = (MatchMakeActivityStep2) Device.follow(home);
        // The tap makes the stored request get a non-empty registered object ID; the next two
        // lines check that a fresh sync from matchMakingRequests keeps it.
        Device.await(() -> !ParseApplication.databaseHandler.getAllRequests().get(0).getRegisterdObjectID().isEmpty());
        ParseApplication.databaseHandler.updateRequests(ParseHelper.friendRequestResponseParser(call("matchMakingRequests").toString()));
        assertFalse(ParseApplication.databaseHandler.getAllRequests().get(0).getRegisterdObjectID().isEmpty());
        Device.tap(ContactsTest.row(ContactsTest.list(step2), 0).findViewById(R.id.linearLayout));
        MatchMakeActivityStep3 step3 = (MatchMakeActivityStep3) Device.follow(step2);
        assertEquals("Ann", text(step3, R.id.name1));
        pickReasons(step3, 2, 3, 4);
        Activity success = successScreen(step3);
        // A match made from a request labels the button view_more_request, not continue_matchmake
        // as in the first test.
        assertEquals(success.getString(R.string.view_more_request_caps), text(success, R.id.continueMatchMake));
        assertEquals(1, call("matchMakingRequests").getJSONObject(0).getInt("proposalCount"));
    }

    /**
     * Max pairs Ann with Bob and with Cid; only Ann and Bob accept each other, so 1 of 2 matches
     * succeeds and the ratio is 50%.
     */
    @Test
    public void matchmakingSuccessShowsRatioAndViewAllListsOnlineAndOffline() throws Exception {
        Person max = new Person("Max", "Maker", "5/6/1980 ");
        Person ann = new Person("Ann", "Archer", "1/2/1990 ");
        Person bob = new Person("Bob", "Brown", "3/4/1988 ");
        Person cid = new Person("Cid", "Cole", "7/8/1985 ");
        max.logIn();
        for (Person other : new Person[]{bob, cid}) {
            Map<String, Object> params = new HashMap<>();
            params.put("matchMaking", new JSONObject().put("reasons", "age,job,humor")
                    .put("contactA", ann.asContact()).put("contactB", other.asContact()).toString());
            ParseCloud.callFunction("matchContacts", params);
        }
        for (Person person : new Person[]{ann, bob}) {
            person.logIn();
            // The proposals are fetched again on every pass, and each person accepts only the
            // proposal that names the other.
            for (int i = 0; i < call("matchMakingProposals").length(); i++) {
                JSONObject proposal = call("matchMakingProposals").getJSONObject(i);
                if (proposal.getString("proposedName").equals(person == ann ? "Bob Brown" : "Ann Archer")) {
                    Map<String, Object> accept = new HashMap<>();
                    accept.put("matchMakingId", proposal.getString("matchMakingId"));
                    ParseCloud.callFunction("acceptMatchMaking", accept);
                }
            }
        }

        max.logIn();
        HomeActivity home = Device.launch(HomeActivity.class);
        home.openItem(6);
        Device.idle();
        Device.await(() -> text(home, R.id.matchMakingCountTV).equals("2"));
        assertEquals("1", text(home, R.id.matchMakingSuccessTV));
        assertEquals("50%", text(home, R.id.resultTV));

        home.findViewById(R.id.viewAllMatchmakeBtn).performClick();
        ViewAllMatchMakeActivity all = (ViewAllMatchMakeActivity) Device.follow(home);
        ListView list = ContactsTest.list(all);
        Device.await(() -> list.getAdapter().getCount() == 2);
        // Both rows have Ann first, and exactly one of them must have Bob as the partner; the
        // other has Cid.
        int matched = 0;
        for (int i = 0; i < 2; i++) {
            View row = ContactsTest.row(list, i);
            assertEquals("Ann Archer", text(row, R.id.name1));
            matched += text(row, R.id.name2).equals("Bob Brown") ? 1 : 0;
        }
        assertEquals(1, matched);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly built ViewAllMatchMakeActivity must still list both
        // matches.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewAllMatchMakeActivity offline = Robolectric.buildActivity(ViewAllMatchMakeActivity.class).setup().get();
        assertEquals(2, ContactsTest.list(offline).getAdapter().getCount());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
