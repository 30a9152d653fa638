/*
 * Immutable record of a browser package's name, version name and preferred flag; the PackageInfo
 * constructor copies the name and version from that package.
 */
package oauth;

import android.content.pm.PackageInfo;

public class BrowserInfo {
    public final String packageName;
    public final String versionName;
    public final Boolean preferred;

    public BrowserInfo(PackageInfo info, boolean preferred) {
        this(info.packageName, info.versionName, preferred);
    }

    public BrowserInfo(String packageName, String versionName, boolean preferred) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.preferred = preferred;
    }
}
