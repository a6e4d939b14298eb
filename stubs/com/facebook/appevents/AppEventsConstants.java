// Stand-in for the Facebook SDK's AppEventsConstants: the app event names the project logs.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";

    private AppEventsConstants() {
    }
}
