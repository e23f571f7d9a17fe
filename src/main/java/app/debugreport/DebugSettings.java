/*
 * Holds the remote debug switches and the report server URL as static state, loaded from the
 * 'debug' shared preferences when the class is first used and updated by applySettings from
 * DebugConfigLoader's dd_sd records. The static block builds the host URLs first, so receiverUrl
 * can serve as the default serverUrl; one shared editor saves each change with apply().
 */
package app.debugreport;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamenix.kids.reader.GameApp;

public final class DebugSettings {


    public static final DebugSettings instance = new DebugSettings();
    /**
     * base path for server
     */
    public static String baseUrl;
    /**
     * server url for requests store status and statistics
     */
    public static String receiverUrl;
    /**
     * ddUrl for requesting debug settings
     */
    public static String ddUrl;


    public static final SharedPreferences prefs;
    public static SharedPreferences.Editor editor;




    /**
     * separator after protocol and before domain name
     */
    public static String separator = "://";

    /**
     * domain suffix shared by the servers
     */

    public static String appDomain = ".example";

    public static boolean debugEnabled;
    public static String debugDetails;
    public static String serverUrl;

    public static final String enabledKey,detailsKey, serverKey;
    static {
        // Works only because separator and appDomain are declared above this block, so their
        // initializers have already run.
        baseUrl = "https" + separator + "settings-host" + appDomain;
        ddUrl = baseUrl + "/settings";
        receiverUrl = "https" + separator + "report-host" + appDomain + "/receiver";


        // GameApp.getInstance2() must return a context at class load time, or class initialization
        // fails.
        prefs = GameApp.getInstance2().getSharedPreferences("debug", Context.MODE_PRIVATE);
        editor = prefs.edit();

        enabledKey = "sdl";
        detailsKey = "dett";
        serverKey = "ds";

        debugEnabled = prefs.getBoolean(enabledKey,false);
        debugDetails = prefs.getString(detailsKey, "");
        serverUrl = prefs.getString(serverKey, receiverUrl);
    }



    public void applySettings(String[] dsd) {
        // Acts only on exactly three entries. Details and server URL are replaced only when longer
        // than four characters, so ['false','','x'] disables debugging and keeps both.
        if (dsd.length == 3 && dsd[0] != null) {
            debugEnabled = dsd[0].equals("true");
            editor.putBoolean(enabledKey, debugEnabled);
            if ((dsd[1] != null) && (dsd[1].length() > 4)) {
                editor.putString(detailsKey, dsd[1]);
                debugDetails = dsd[1];
            }
            if ((dsd[2] != null) && (dsd[2].length() > 4)) {
                serverUrl = dsd[2];
                editor.putString(serverKey, dsd[2]);
            }
            editor.apply();
        }
    }
}
