/*
 * Checks the splash start: a first launch imports the device's contacts, walks the tour into
 * HomeActivity and records that the tour is done, and a later launch goes straight to
 * HomeActivity. A second test starts with no contacts provider and expects a toast and no
 * contacts.
 */
package com.zenvaza.ranosys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.host.Device;
import com.zenvaza.ranosys.host.DeviceContactsProvider;
import com.zenvaza.ranosys.host.DeviceStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchImportsContactsAndWalksTourLaterLaunchSkipsIt() {
        DeviceContactsProvider provider = DeviceContactsProvider.register();
        provider.addContact("Zoe Noemail", "zoe@example.com", "555");
        provider.addContact("Adam Smith", "adam@example.com", null);

        Activity home = DeviceStart.firstLaunch();
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, ParseApplication.databaseHandler.getAllContacts().size());
        // Adam was added second but comes first, so the contact list is not kept in insertion
        // order.
        assertEquals("Adam Smith", ParseApplication.contacts.get(0).getName());
        assertTrue(GlobalSingleton.getInstance().getSavePreference().get_showCase());

        assertTrue(DeviceStart.laterLaunch() instanceof HomeActivity);
    }

    @Test
    public void firstLaunchWhoseContactsCannotBeReadShowsWhyAndStillEndsTheTour() {
        // No provider is registered here, so reading contacts fails; the toast text names the
        // exception, and the tour still ends in HomeActivity.
        Activity home = DeviceStart.firstLaunch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        assertTrue(ParseApplication.databaseHandler.getAllContacts().isEmpty());
    }
}
