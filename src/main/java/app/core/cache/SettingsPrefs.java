package app.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamenix.kids.reader.GameApp;

import e.j.b.d_2;

/**
 * Contains preferences and settings
 */
public final class SettingsPrefs {

    public static final SettingsPrefs INSTANCE = new SettingsPrefs();
    public static SharedPreferences prefs;
    public static boolean initialized;

    public static boolean offlineAdsAllowed;

    static {
        // Needs GameApp.getInstance() to be ready when this class is first used.
        SharedPreferences sharedPreferences = GameApp.getInstance().getSharedPreferences("game", Context.MODE_PRIVATE);
        d_2.c(sharedPreferences, "GameApp.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)");
        prefs = sharedPreferences;
        initialized = true;
        // Writes rt back so the key exists after first launch. initialized ends up equal to rt.
        boolean rt = sharedPreferences.getBoolean("rt", true);
        prefs.edit().putBoolean("rt", rt).apply();
        initialized = rt;
        // Goes through the setter so the stored value and the static field agree.
        INSTANCE.setOfflineAdsAllowed(prefs.getBoolean("oal", false));
        boolean lae = prefs.getBoolean("lae", true);
        prefs.edit().putBoolean("lae", lae).apply();
    }

    public final void setOfflineAdsAllowed(boolean offlineAdsAllowed) {
        prefs.edit().putBoolean("oal", offlineAdsAllowed).apply();
        SettingsPrefs.offlineAdsAllowed = offlineAdsAllowed;
    }

    public final float getMusicVolume() {
        // Volumes default to 1 when never stored.
        return prefs.getFloat("mv", 1);
    }

    public final float getSoundVolume() {
        return prefs.getFloat("sv", 1);
    }

    public final boolean isLaunchAnimEnabled() {
        return prefs.getBoolean("lae", true);
    }
}
