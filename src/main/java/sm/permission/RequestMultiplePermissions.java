/*
 * Requests several Android runtime permissions as one contract. createIntent packs the permission
 * names into a REQUEST_PERMISSIONS intent, and getSynchronousResult short-circuits when everything
 * is already granted. parseResult pairs the returned names with their grant results to build a map
 * from each permission to a granted flag. The extra key buildIntent writes is the same one
 * parseResult reads back.
 */
package sm.permission;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.collection.ArrayMap;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
  public RequestMultiplePermissions() {
  }

  @Override
  public Intent createIntent(Context context, String[] input) {
    return buildIntent(input);
  }

  // Returns a result right away only when every requested permission is already granted.
  @Override
  public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
    // Null or empty input yields an immediate empty map, so nothing is launched.
    if (input != null && input.length != 0) {
      Map<String, Boolean> permissionsMap = new ArrayMap<>();
      boolean allGranted = true;
      String[] permissions = input;
      int count = input.length;

      for(int i = 0; i < count; ++i) {
        String permission = permissions[i];
        // A check result of 0 is PERMISSION_GRANTED; any other value counts as denied.
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == 0;
        permissionsMap.put(permission, granted);
        if (!granted) {
          allGranted = false;
        }
      }

      // For example, two permissions with one denied give null, so the request must be launched.
      // The map built here is then discarded.
      return allGranted ? new ActivityResultContract.SynchronousResult(permissionsMap) : null;
    } else {
      return new ActivityResultContract.SynchronousResult(Collections.emptyMap());
    }
  }

  @Override
  public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
    // -1 is Activity.RESULT_OK. Any other code, such as a cancel, yields an empty map.
    if (resultCode != -1) {
      return Collections.emptyMap();
    } else if (intent == null) {
      return Collections.emptyMap();
    } else {
      String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
      int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
      if (grantResults != null && permissions != null) {
        Map<String, Boolean> result = new HashMap();
        int size = permissions.length;

        // The loop runs over permissions.length and indexes grantResults with the same i, so a
        // shorter grantResults array would throw ArrayIndexOutOfBoundsException.
        for(int i = 0; i < size; ++i) {
          result.put(permissions[i], grantResults[i] == 0);
        }

        return result;
      } else {
        return Collections.emptyMap();
      }
    }
  }

  static Intent buildIntent(String[] permissions) {
    return (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
  }
}
