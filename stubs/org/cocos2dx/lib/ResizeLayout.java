// Stand-in for the cocos2d-x engine's ResizeLayout: a plain FrameLayout holding the game view.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
