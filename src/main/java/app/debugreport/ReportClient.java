/*
 * Sends diagnostic reports to DebugSettings.serverUrl on background threads, but only when remote
 * debugging is enabled. openConnection builds every request. sendBillingStatus passes a query,
 * gets a GET connection and connects it itself. reportEvent filters event codes against
 * debugDetails and hands the message to a StatusPingTask, which asks for a POST connection and
 * writes a form body.
 */
package app.debugreport;

import android.util.Log;

import com.quamenix.kids.reader.GameApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reporting to server
 */
public class ReportClient {
    public final String tag = ReportClient.class.getSimpleName();


    // a null part opens a POST connection for a form body, otherwise a GET with the given query
    public static HttpURLConnection openConnection(ReportClient client, String part) throws Exception{
        // part is appended verbatim, so it must begin with '?' or a path; null adds nothing.
        String fullUrl = DebugSettings.serverUrl + (part!=null?part:"");
        Log.e(client.tag,"openConnection: "+fullUrl);
        URL url = new URL(fullUrl);
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setReadTimeout(10000 * 5);
        con.setConnectTimeout(10000 * 5);
        con.setRequestMethod(part==null?"POST":"GET");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setDoInput(true);
        // Output is enabled only for POST, matching the body that StatusPingTask writes.
        con.setDoOutput(part==null);
        return con;
    }



    public void sendBillingStatus(final int status){
        // Needs both the global switch and the BLNG_DBG detail flag; otherwise nothing is sent and
        // no thread starts.
        if(DebugSettings.debugEnabled && DebugSettings.debugDetails.contains("BLNG_DBG")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The status travels as a query parameter, and only the response code is
                        // read and logged.
                        HttpURLConnection con = openConnection(ReportClient.this, "?action=billing&v=" + android.os.Build.VERSION.SDK_INT + "&app_v=51&model=" + android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL + "&pac=" + GameApp.getInstance2().getPackageName() + "&locale=" + Locale.getDefault().getLanguage() + "&status=" + status);

                        con.connect();
                        int code = con.getResponseCode();
                        Log.v(tag, " status : " + code);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }).start();
        }
    }




    public void reportEvent(int event, String message) {
        if(DebugSettings.debugEnabled){
            boolean toSend = false;
            // Codes 261, 262 and 263 are always sent while debugging is on; 1 needs DEBUG_STAT and
            // 260 needs DEBUG_ANR in debugDetails; any other code is dropped.
            switch (event) {
                case 261:
                case 262:
                case 263:
                    toSend = true;
                    break;
                case 1:
                    toSend = DebugSettings.debugDetails.contains("DEBUG_STAT");
                    break;
                case 260:
                    toSend = DebugSettings.debugDetails.contains("DEBUG_ANR");
                    break;
            }
            if (toSend) {
                StatusPingTask task = new StatusPingTask(this, message, event);
                try {
                    // Each report runs on its own thread; if the thread cannot start, the stack
                    // trace is printed and a garbage collection is requested.
                    new Thread(task).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
    }


}
