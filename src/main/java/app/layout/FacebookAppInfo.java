/*
 * Looks up one fixed installed package through PackageManager and returns its package name,
 * version code and version name as a JSONObject. Returns null when the package is absent or a
 * runtime error occurs.
 */
package app.layout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import sm.json.JsonObjectMap;

public class FacebookAppInfo {

    private final Context context;

    public FacebookAppInfo(Context context) {
        this.context = context;
    }

    public JSONObject getFacebookAppInfo() {
        JSONObject object = null;
        try {
            JsonObjectMap map = buildPackageInfoJson();
            object = map.getJsonObject();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // ignore
        }
        return object;
    }

    private JsonObjectMap buildPackageInfoJson() throws PackageManager.NameNotFoundException {
        String packageName = "com.facebook.katana";

        PackageManager pm = context.getPackageManager();
        // Flags 0 asks only for the basic PackageInfo fields; NameNotFoundException here means the
        // package is not installed.
        PackageInfo pi = pm.getPackageInfo(packageName, 0);

        JsonObjectMap object = new JsonObjectMap();
        object.put("packageName", pi.packageName);
        object.put("versionCode", pi.versionCode);
        object.put("versionName", pi.versionName);

        return object;
    }
}
