/*
 * Checks through the system ActivityManager whether a given class, matched by fully qualified
 * name, is the top activity of any of up to 100 running tasks.
 */
package com.evlatra.sjc.Information;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActInfo {

    private ActivityManager activityMgr;

    public ActInfo(final Context context) {
        activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public boolean isTopActivity(final String clsRef) {
        // This is false when the context returned no ActivityManager, so the result is then false.
        if (activityMgr instanceof ActivityManager) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityMgr.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo r : runningTaskInfoList) {
                if (r.topActivity.getClassName().equals(clsRef)) {
                    return true;
                }
            }
        }
        return false;
    }

}
