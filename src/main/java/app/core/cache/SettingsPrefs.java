package app.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamenix.kids.reader.GameApp;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contains preferences and settings
 */
public final class SettingsPrefs {

    public static final SettingsPrefs INSTANCE = new SettingsPrefs();
    public static SharedPreferences prefs;
    public static boolean readBySyllables;

    public static boolean offlineAdsAllowed;

    static {
        // Needs GameApp.getInstance2() to be ready when this class is first used.
        SharedPreferences sharedPreferences = GameApp.getInstance2().getSharedPreferences("game", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "GameApp.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)");
        prefs = sharedPreferences;
        readBySyllables = true;
        // Writes rt back so the key exists after first launch. readBySyllables ends up equal to rt.
        boolean rt = sharedPreferences.getBoolean("rt", true);
        prefs.edit().putBoolean("rt", rt).apply();
        readBySyllables = rt;
        // Goes through the setter so the stored value and the static field agree.
        INSTANCE.setOfflineAdsAllowed(prefs.getBoolean("oal", false));
        boolean lae = prefs.getBoolean("lae", true);
        prefs.edit().putBoolean("lae", lae).apply();
    }

    public final void setOfflineAdsAllowed(boolean offlineAdsAllowed) {
        prefs.edit().putBoolean("oal", offlineAdsAllowed).apply();
        SettingsPrefs.offlineAdsAllowed = offlineAdsAllowed;
    }

    // Counts the launches of the screen with the given log tag.
    public final void incrementLaunchCount(String tag) {
        prefs.edit().putInt(tag, prefs.getInt(tag, 0) + 1).apply();
    }

    public static float getMusicVolume() {
        // Volumes default to 1 when never stored.
        return prefs.getFloat("mv", 1);
    }

    public static float getSoundVolume() {
        return prefs.getFloat("sv", 1);
    }

    public static boolean isLaunchAnimEnabled() {
        return prefs.getBoolean("lae", true);
    }
}
