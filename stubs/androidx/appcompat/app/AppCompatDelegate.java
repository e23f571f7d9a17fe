// Stand-in for androidx.appcompat.app.AppCompatDelegate (appcompat, not served here): only the members this project calls.
// The night mode is only kept: activities here use the framework (light) theme as they are.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;

    private static int defaultNightMode = -100; // MODE_NIGHT_UNSPECIFIED

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
