// Stand-in for the cocos2d-x engine's IActivityPauseMonitor: told when the activity pauses and resumes.
package org.cocos2dx.lib;

import android.app.Activity;

public interface IActivityPauseMonitor {
    void pause(Activity activity);

    void resume(Activity activity);
}
