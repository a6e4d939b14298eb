// Stand-in for the cocos2d-x engine's Cocos2dxActivity: sets up Cocos2dxHelper, runs the pause
// monitor, and puts a plain View in place of the GL view; "GL thread" work goes to the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {
    private IActivityPauseMonitor mPauseMonitor;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mPauseMonitor = new ActivityPauseMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPauseMonitor.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPauseMonitor.resume(this);
    }

    public void init(ResizeLayout layout) {
        View glView = new View(this);
        glView.setTag("Cocos2dxGLSurfaceView");
        layout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void runOnGLThread(Runnable r) {
        mGLHandler.post(r);
    }
}
