/*
 * The README's start command: launches the app in Robolectric as a device would, with three
 * device contacts in the stand-in contacts provider. The first launch imports them and walks the
 * six tour pages into HomeActivity; a later launch goes to HomeActivity after the splash delay.
 * It prints where each launch ended and saves a PNG of the last screen as target/start.png.
 */
package com.zenvaza.ranosys.host;

import android.app.Activity;

import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {

    /** First launch: contacts imported by ContactService, then the tour walked page by page. */
    public static Activity firstLaunch() {
        SplashActivity splash = Device.launch(SplashActivity.class);
        for (int page = 0; page < 6; page++) {
            splash.findViewById(R.id.gotItBtn).performClick();
            Device.idle();
        }
        return Device.follow(splash);
    }

    /** Later launch: contacts stored and the tour done, so HomeActivity follows the delay. */
    public static Activity laterLaunch() {
        SplashActivity splash = Device.launch(SplashActivity.class);
        Device.idleFor(2500);
        return Device.follow(splash);
    }

    @Test
    public void start() throws Exception {
        DeviceContactsProvider contacts = DeviceContactsProvider.register();
        contacts.addContact("Ada Lovelace", "ada@example.com", "+44 20 7946 0001");
        contacts.addContact("Alan Turing", "alan@example.com", null);
        contacts.addContact("Grace Hopper", "grace@example.com", "+1 202 555 0143");
        Activity first = firstLaunch();
        System.out.println("start: first launch ended in " + (first == null ? "SplashActivity" : first.getClass().getSimpleName()));
        Activity later = laterLaunch();
        System.out.println("start: later launch ended in " + (later == null ? "SplashActivity" : later.getClass().getSimpleName()));
        File png = new File("target/start.png");
        Device.screenshot(later != null ? later : first, png);
        System.out.println("start: screen saved as " + png.getPath());
    }
}
