/*
 * Reads the package and class of the top activity in the first running task that ActivityManager
 * reports, and uses that package to decide whether this app is in front. It also starts
 * MainTabActivity with an int tab id or a boolean invite flag as an extra. The three launch
 * methods differ only in their intent flags and the extra they set.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.quatenex.photoalbum.android.MainTabActivity;

public class ActivityUtils {

    /**
     * 현재 top activity의 패키지 이름을 반환한다.
     */
    public static String getTopActivityPackageName(Context ctx) {
        ComponentName component = getTopActivity(ctx);
        return component == null ? null : component.getPackageName();
    }

    /**
     * 현재 top activity의 전체 클래스 이름을 반환한다.
     */
    public static String getTopActivityClassName(Context ctx) {
        ComponentName component = getTopActivity(ctx);
        return component == null ? null : component.getClassName();
    }

    /**
     * Asks for at most one running task and returns its topActivity. It returns null when the
     * service is missing or the list is null or empty, and both getters pass that null on.
     */
    private static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = null;
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && !list.isEmpty()) {
                ActivityManager.RunningTaskInfo taskInfo = list.get(0);
                cn = taskInfo.topActivity;
            }
        }
        return cn;
    }

    public static boolean isAppForeground(Context context) {
        String packageName = ActivityUtils.getTopActivityPackageName(context);
        boolean appOnForeground;

        // A null or empty package, as when no task was found, counts as not in the foreground.
        if (packageName == null || packageName.length() == 0) {
            appOnForeground = false;
        } else {
            appOnForeground = packageName.equals(context.getPackageName());
        }
        return appOnForeground;
    }

    public static void launchMainTabActivityWithTabId(Context context, int tabId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainTabActivity already on the back stack
        // and clears the activities above it. The existing instance gets the new intent instead of
        // being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ex_tab_id", tabId);
        context.startActivity(intent);
    }

    public static void relaunchMainTabActivityWithTabId(Context context, int tabId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // Without SINGLE_TOP, CLEAR_TOP on a standard-launch-mode activity finishes the existing
        // instance and creates a new one. This is what differs from the method above.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ex_tab_id", tabId);
        context.startActivity(intent);
    }

    public static void launchMainTabActivityWithInviteFlag(Context context, boolean showInviteMessage) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // NEW_TASK allows this to be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ex_invite_exists", showInviteMessage);
        context.startActivity(intent);
    }

}
