/*
 * Decides which installed apps count as web browsers for sign-in. The singleton builds an allow
 * set from BROWSER_PACKAGES, plus one extra package on qualifying Chromebooks, and a block set
 * from EXCLUDED_PACKAGES. queryBrowsers resolves activities for an https VIEW intent and drops
 * blocked packages. It keeps those whose intent filter looks like a general browser or whose
 * package is allowed. It then sorts allowed packages first and com.android.browser next, and
 * otherwise keeps query order.
 */
package oauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.sylalor.colornote.ColorNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sm.util.DeviceUtils;

public class BrowserChecker {
    private static BrowserChecker instance;

    // 3rd party browser package names
    public static final String[] BROWSER_PACKAGES = {
            "com.amazon.cloud9", // amazon browser
            // samsung
            "com.sec.android.app.sbrowser",
            "com.sec.android.app.sbrowser.beta",
            // htc
            "com.htc.sense.browser",
            // asus
            "com.asus.browser",
            // huawei
            "com.huawei.browser",
            // cyanogenmod
            "org.cyanogenmod.gello.browser",
            // pre-installed chrome
            "com.android.chrome",
            // chrome beta & canary
            "com.chrome.beta",
            "com.chrome.canary",
            "com.chrome.dev",
            // chromium
            "org.chromium.chrome",
            // firefox
            "org.mozilla.firefox",
            "org.mozilla.firefox_beta",
            // microsoft edge
            "com.microsoft.emmx",
            // whale brower
            "com.nhn.android.search",
            // yahoo web browser
            "jp.co.yahoo.android.yjtop",
            // brave browser
            "com.brave.browser",
            // Tunny web browser
            "mobi.mgeek.TunnyBrowser",
            // opera
            "com.opera.browser",
            // baidu
            "com.baidu.browser.inter",
            // kingsoft browser
            "com.ksmobile.cb",
            // UC browser
            "com.UCMobile.intl"
    };
    public static final String[] EXCLUDED_PACKAGES = {
            "com.cleanmaster.mguard", //  Clean Master Antivirus
            "com.uc.browser.en", // UC Browser - Fast Download
            "com.mx.browser", // mxmax browser
            "devian.tubemate.home", // tubemate
            "mark.via.gp", // via browser
            "com.mxtech.videoplayer.pro",
            "com.mxtech.videoplayer.ad",
            "com.lastpass.lpandroid"
    };

    private HashSet<String> browserPackages;
    private HashSet<String> blockedPackages;

    private BrowserChecker() {
        this.browserPackages = new HashSet<String>(Arrays.asList(BROWSER_PACKAGES));

        // Chromebook: accept the ARC intent helper as a browser
        if (DeviceUtils.isChromebook() && DeviceUtils.getChromeOsVersion() >= 69 && Build.VERSION.SDK_INT >= 25) {
            this.browserPackages.add("org.chromium.arc.intent_helper");
        }
        this.blockedPackages = new HashSet<String>(Arrays.asList(EXCLUDED_PACKAGES));
    }

    /**
     * Lazily created under the class lock, so both package sets are built once per process.
     */
    public static synchronized BrowserChecker getInstance() {
        if (instance == null) {
            instance = new BrowserChecker();
        }
        return instance;
    }

    /**
     * Sample https VIEW intent, used only to ask the package manager which activities handle web
     * links.
     */
    final static Intent VIEW_INTENT = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"));

    /**
     * A filter qualifies only if it has VIEW and BROWSABLE and declares schemes but no
     * authorities, which means no host restriction. Its schemes must also include all of http,
     * https and about. An app that handles links for a single host declares authorities and is
     * rejected here.
     */
    public static boolean isWebBrowserFilter(ResolveInfo info) {
        if (info == null || info.filter == null) {
            return false;
        }
        if (!info.filter.hasAction(Intent.ACTION_VIEW) || !info.filter.hasCategory(Intent.CATEGORY_BROWSABLE) || info.filter.schemesIterator() == null) {
            return false;
        }
        if (info.filter.authoritiesIterator() != null) {
            return false;
        }
        Iterator<String> it = info.filter.schemesIterator();

        boolean hasHttp = false;
        boolean hasHttps = false;
        boolean hasAbout = false;

        while (it.hasNext()) {
            String scheme = it.next();
            hasHttp |= "http".equals(scheme);
            hasHttps |= "https".equals(scheme);
            hasAbout |= "about".equals(scheme);
            // Returns as soon as all three schemes are seen; a filter listing only http and https
            // falls through to false.
            if (hasHttp && hasHttps && hasAbout) {
                return true;
            }
        }

        return false;
    }

    public List<BrowserInfo> queryBrowsers(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<BrowserInfo> list = new ArrayList<BrowserInfo>();

        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which isWebBrowserFilter needs; from API
        // 23 MATCH_ALL also turns off the platform's filtering of the results.
        int flags = PackageManager.GET_RESOLVED_FILTER;
        if (Build.VERSION.SDK_INT >= 23) {
            flags += PackageManager.MATCH_ALL;
        }
        for (ResolveInfo resInfo : packageManager.queryIntentActivities(VIEW_INTENT, flags)) {
            String packageName = resInfo.activityInfo.packageName;
            // The block list overrides both the filter test and the allow list.
            if (this.blockedPackages.contains(packageName)) {
                continue;
            }
            // An allowed package is kept even when its filter fails the browser test.
            if (isWebBrowserFilter(resInfo) || browserPackages.contains(packageName)) {
                try {
                    // The package info supplies the version name; a package that can't be found is
                    // skipped.
                    PackageInfo packageInfo = packageManager.getPackageInfo(resInfo.activityInfo.packageName, 0);
                    ColorNote.log("Found Browser:" + packageName);
                    list.add(new BrowserInfo(packageInfo, false));
                } catch (PackageManager.NameNotFoundException e) {
                    // Nothing to do
                }
            }

        }
        // Orders allowed packages before the rest, then com.android.browser before the rest, and
        // treats every other pair as equal. Collections.sort is stable, so [x,
        // com.android.browser, allowed] becomes [allowed, com.android.browser, x].
        Comparator<BrowserInfo> cmp = new Comparator<BrowserInfo>() {
            @Override
            public int compare(BrowserInfo lhs, BrowserInfo rhs) {
                boolean lb = BrowserChecker.this.browserPackages.contains(lhs.packageName);
                boolean rb = BrowserChecker.this.browserPackages.contains(rhs.packageName);
                if (lb && !rb) {
                    return -1;
                }
                if (!lb && rb) {
                    return 1;
                }
                boolean la = "com.android.browser".equals(lhs.packageName);
                boolean ra = "com.android.browser".equals(rhs.packageName);
                if (la && !ra) {
                    return -1;
                }
                if (!la && ra) {
                    return 1;
                }
                return 0;
            }
        };

        Collections.sort(list, cmp);

        return list;
    }

    /**
     * Accepts com.android.browser as well, even though it is not in the allow set.
     */
    public boolean isBrowserPackage(String packageName) {
        if ("com.android.browser".equals(packageName)) {
            return true;
        }
        return this.browserPackages.contains(packageName);
    }

}
