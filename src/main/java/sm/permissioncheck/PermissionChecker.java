/*
 * Checks whether a process holds a permission in two stages. The first is the plain Context
 * permission check; the second, when the permission maps to an app op, notes that op through
 * AppOpsManagerCompat. It returns 0 for granted, -1 for a denied permission and -2 when only the
 * app op refuses. checkSelfPermission fills in this process's own pid, uid and package name.
 */
package sm.permissioncheck;

import android.content.Context;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public final class PermissionChecker {
  private static final int PERMISSION_GRANTED = 0;
  private static final int PERMISSION_DENIED = -1;
  private static final int PERMISSION_DENIED_APP_OP = -2;

  public static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
    // -1 is PackageManager.PERMISSION_DENIED, and it is returned before any app-op work is done.
    if (context.checkPermission(permission, pid, uid) == -1) {
      return -1;
    } else {
      // Permissions without an app op are decided by the plain permission check alone.
      String op = AppOpsManagerCompat.permissionToOp(permission);
      if (op == null) {
        return PERMISSION_GRANTED;
      } else {
        // Without a package name, the first package registered for the uid is used. A uid with no
        // packages counts as denied.
        if (packageName == null) {
          String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
          if (packageNames == null || packageNames.length <= 0) {
            return PERMISSION_DENIED;
          }

          packageName = packageNames[0];
        }

        int callingUid = Process.myUid();
        // Which op is noted depends on whether uid and package are this process's own.
        boolean sameCallingUidAndPackage = callingUid == uid && ObjectsCompat.equals(context.getPackageName(), packageName);
        int noteOp = sameCallingUidAndPackage ? AppOpsManagerCompat.noteOpNoThrow(context, op, uid, packageName) : AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
        // Any app-op mode other than 0 (allowed), including ignored or errored, is reported as -2.
        return noteOp == 0 ? PERMISSION_GRANTED : PERMISSION_DENIED_APP_OP;
      }
    }
  }

  public static int checkSelfPermission(Context context, String permission) {
    return checkPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
  }
}
