/*
 * The app's ParseApplication as the host starts it for each run (robolectric.properties names
 * it): first what the device does before the app starts (the install-time permissions granted,
 * no Google advertising-ID service to bind, a fresh process's empty statics: Parse's set-up, the
 * contact list and the event bus's sticky events), then the app's own start.
 */
package com.zenvaza.ranosys.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zenvaza.ranosys.ParseApplication;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class DeviceApplication extends ParseApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        contacts.clear();
        EventBus.getDefault().removeAllStickyEvents();
        try {
            resetParse();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Parse keeps its set-up in statics. */
    private static void resetParse() throws Exception {
        Class<?> core = Class.forName("com.parse.ParseCorePlugins");
        Method getInstance = core.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Method coreReset = core.getDeclaredMethod("reset");
        coreReset.setAccessible(true);
        coreReset.invoke(getInstance.invoke(null));
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }
}
