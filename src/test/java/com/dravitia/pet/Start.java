package com.dravitia.pet;

import android.net.Uri;

import com.dravitia.heroconquest.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a run, as a phone would do it (see Host): the stand-in account server and CDN
 * at AccountUrl, the billing stand-in bound, pet_android launched, Allow tapped on the storage
 * request, and the first load waited for, with the app's log on stdout. Run by the README's start
 * command alone (not a test).
 */
public class Start extends Host {
    @Override
    protected int port() {
        return Uri.parse(app.getString(R.string.AccountUrl)).getPort();
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        launch();
        System.out.println("Allow tapped");
        allow();
        waitFor(this::loaded);
        System.out.println("Engine view up");
    }
}
