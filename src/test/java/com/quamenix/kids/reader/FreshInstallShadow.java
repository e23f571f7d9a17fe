/*
 * Shadows the app package manager so that a package reported with a first-install time of 0 gets
 * the current time instead. The app start then sees a fresh install.
 */
package com.quamenix.kids.reader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric reports an install time of 0 (1970) for the app; a device reports a fresh install as installed now.
 * Registered for every run in robolectric.properties, so GameApp.onCreate sees a fresh install.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class FreshInstallShadow extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only a zero time is replaced, so a time that is already set is kept.
        if (info.firstInstallTime == 0) {
            info.firstInstallTime = System.currentTimeMillis();
        }
        return info;
    }
}
