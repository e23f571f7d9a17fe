/*
 * Posts one report to the server as a form body, retrying only the connection setup. run() gets a
 * POST connection from ReportClient.openConnection; if that throws, it waits 500 ms and tries
 * again, giving up after 20 failures. Once a connection exists, it writes the message, the event
 * code and device details, reads the status and stops after this one attempt, whether it succeeds
 * or fails.
 */
package app.debugreport;

import android.util.Log;

import com.quamenix.kids.reader.GameApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * sends statistics to server
 *
 * optionally, in separate thread
 */
public class StatusPingTask implements Runnable {

    public final int requestCode;
    public final String message;
    public final ReportClient sender;

    /**
     * create new statistics ping
     *
     * @param client report client
     * @param message text message
     * @param requestCode event code
     */
    public StatusPingTask(ReportClient client, String message, int requestCode) {
        super();
        sender = client;
        this.message = message;
        this.requestCode = requestCode;
    }

    /**
     * send status
     */
    @Override
     public void run() {
        try {
            int failures = 0;
            while (true) {
                OutputStream os = null;
                HttpURLConnection con = null;
                try{
                    con = ReportClient.openConnection(sender, null);
                }catch (Exception e){
                    // wait() needs the task's own monitor and here serves as a 500 ms pause, so 20
                    // failed attempts span roughly ten seconds.
                    synchronized  (this){
                        try {
                            this.wait(500);
                        }catch (final Exception e2){
                        }
                    }
                    failures++;
                    // give up after 20 failed attempts
                    if(failures >= 20){
                        break;
                    }
                    continue;
                }
                // '&' in the message becomes '_amp_' so it cannot start a new form field, and the
                // message is wrapped in underscores: 'a&b' is sent as message=_a_amp_b_. getBytes
                // uses the platform default charset, UTF-8 on Android.
                byte[] body = ("message=_"+message.replaceAll("&","_amp_")+ "_&rqst="+requestCode+"&v="+android.os.Build.VERSION.SDK_INT+"&app_v=51&model="+android.os.Build.MANUFACTURER+"_"+android.os.Build.MODEL+"&pac="+GameApp.getInstance2().getPackageName()+"&locale="+Locale.getDefault().getLanguage()).getBytes();
                // Set before the output stream is opened, because request headers cannot be
                // changed after that.
                con.setRequestProperty("Content-Length", String.valueOf(body.length));
                try {
                    os = con.getOutputStream();


                    os.write(body);

                    con.connect();
                    int code = con.getResponseCode();
                    Log.v(sender.tag, " status : " + code + "  " + con.getResponseMessage() + "   " + body.length);
                    try{
                        // The response body is opened and closed without being read; errors here
                        // are ignored.
                        con.getInputStream().close();
                    }catch (final Exception e3){
                    }
                    break;

                } catch (Exception e1) {
                    e1.printStackTrace();
                    break;
                } finally {
                    if(os!=null){
                        os.close();
                    }
                    // Runs on both the success and the failure path, since each of them breaks out
                    // of the loop.
                    con.disconnect();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError err){
            err.printStackTrace();
        }
    }
}
