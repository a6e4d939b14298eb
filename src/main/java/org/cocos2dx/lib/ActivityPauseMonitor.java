/*
 * Measures how long an activity stays paused and, if it resumes after more than the limit, shows a
 * dialog and finishes the activity once the dialog is dismissed. pause records a timestamp and
 * resume consumes it, so each check pairs one pause with the next resume.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorvanix.gleesdk.R;

public class ActivityPauseMonitor implements IActivityPauseMonitor {

	private boolean mMonitorEnabled = true;
	/**
	 * 900000 ms is 15 minutes.
	 */
	private long mMaxMonitorTimeMs = 900000;
	private long mLastPausedTime = -1;
	
	@Override
	public void pause(Activity activity) {
		
		if(mMonitorEnabled) {
			mLastPausedTime = System.currentTimeMillis();
		}
	}

	@Override
	public void resume(Activity activity) {
		
		if(mMonitorEnabled) {
			// -1 means no pause was recorded, e.g. a resume before any pause, so no check is made.
			if(mLastPausedTime > 0) {
				long now = System.currentTimeMillis();
				// E.g. paused at 1000 and resumed at 901001 exceeds 1000 + 900000 and exits;
				// resuming at exactly 901000 does not.
				if (now > mLastPausedTime + mMaxMonitorTimeMs) {
					exit(activity);
				}
			}
			// Reset whether or not exit ran, so a later resume with no pause in between skips the
			// check.
			mLastPausedTime = -1;
		}
	}

	/**
	 * The dialog is shown, and the activity is finished on the UI thread once it is dismissed. The
	 * OK button has no action of its own.
	 */
	protected final void exit(final Activity activity)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(com.dravitia.heroconquest.R.drawable.icon);
		dialog.setMessage("主人, 游戏沉睡太久了, 让我们重新打开她把!");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				
				try {
					activity.finish();
				}catch(Exception e) {
					e.printStackTrace();
				}
            }
        });
			}
		});
	}
}
