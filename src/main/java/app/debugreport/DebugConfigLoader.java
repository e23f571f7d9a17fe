/*
 * Fetches remote debug settings once for each construction: the constructor starts a
 * ConfigFetchThread, whose run() builds a query of package, version code, locale, SDK level and
 * device model onto DebugSettings.ddUrl, POSTs it and reads the whole reply through
 * openResponseStream, so gzip or deflate bodies are decoded transparently. The reply is split into
 * '|||'-separated records of the form key--value. Records whose key starts with dd_sd go to
 * DebugSettings.applySettings, and dd_sl records update the stored 'flc' limit,
 * GameStore.freeLimit and the home adapter. The thread's constructor sets app before the thread
 * starts, and every failure is only printed.
 */
package app.debugreport;

import android.content.pm.PackageManager;
import android.util.Log;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;

import com.quamenix.kids.reader.GameApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DebugConfigLoader {
    public final String tag = DebugConfigLoader.class.getSimpleName();
    /**
     * Set by ConfigFetchThread's constructor on the calling thread, before start(), so run() sees
     * it on the worker thread.
     */
    public GameApp app;

    public DebugConfigLoader() {
        // Starts the fetch at once; the constructor returns without waiting, and results are
        // applied later on the worker thread.
        new ConfigFetchThread("ZZTR").start();
    }


    /**
     * return appropriate stream depending on response stream. Stream may be in a gzip or deflate compression, but
     * caller is agnostic to this detail.
     *
     * @param connection connection with data from server
     * @return stream from connection
     * @throws IllegalStateException
     * @throws IOException
     */
    public InputStream openResponseStream(HttpURLConnection connection) throws IllegalStateException, IOException {
        //default is that content is not encoded
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        // Repeats the lookup with the lower-case name, so a header that the first lookup misses is
        // still found when it was sent as content-encoding.
        if (contentEncoding == null) {
            contentEncoding = connection.getHeaderField("Content-Encoding".toLowerCase());
        }

        // Encoding names are compared ignoring case: 'GZIP' selects the gzip branch, while 'br' or
        // any other value yields the raw stream.
        if (contentEncoding != null) {
            //gzip compression
            if (contentEncoding.equalsIgnoreCase("gzip")) {
                return new GZIPInputStream(connection.getInputStream());
            }
            //deflate compression
            else if (contentEncoding.equalsIgnoreCase("deflate")) {
                // Inflater(true) is nowrap mode, which reads raw deflate data with no zlib header
                // or trailer.
                return new InflaterInputStream(connection.getInputStream(), new Inflater(true));
            }
            //unknown encoding, so return unaltered stream
            else {
                return connection.getInputStream();
            }
        } else {
            return connection.getInputStream();
        }
    }

    public class ConfigFetchThread extends Thread {
        public ConfigFetchThread(String name) {
            super(name);
            // run() uses app without a null check; if this returned null, the resulting exception
            // in run() would only be printed by the handler below.
            app = GameApp.getInstance2();
            // Exceptions that escape run() are printed here instead of reaching the default
            // handler.
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void run() {

            int versionCode;
            try {
                // versionCode falls back to -1 when the package lookup fails, so the query always
                // carries a _version value.
                versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = -1;
            }
            // Only the language part is sent, e.g. 'en', not the country.
            String language = Locale.getDefault().getLanguage();
            // ddUrl comes from DebugSettings' static initializer; '?' starts the query, and each
            // later parameter is joined with '&'.
            StringBuilder url = new StringBuilder().append(DebugSettings.ddUrl).append("?");
            try {
                // Only the locale name and value and the manufacturer and model are URL-encoded;
                // e.g. manufacturer 'Acme' with model 'Tab 10' gives _model=Acme_Tab+10.
                url.append("_package=")
                        .append(app.getPackageName())
                        .append("&")
                        .append("_version")
                        .append("=")
                        .append(versionCode).append("&")
                        .append(URLEncoder.encode("_locale", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(language, "UTF-8"))
                        .append("&")
                        .append("cl_r")
                        .append("=")
                        .append("cl_r")
                        .append("&")
                        .append("country")
                        .append("=")
                        .append("XX")
                        .append("&")
                        .append("api_v")
                        .append("=")
                        .append(android.os.Build.VERSION.SDK_INT)
                        .append("&")
                        .append("_model")
                        .append("=")
                        .append(URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"))
                        .append("_")
                        .append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            } catch (Exception e) {
                // fall back to unencoded parameters
                url = new StringBuilder().append(DebugSettings.ddUrl).append("?").append("_package=")
                        .append(app.getPackageName())
                        .append("&")
                        .append("_version")
                        .append("=")
                        .append(versionCode).append("&")
                        .append("_locale")
                        .append("=")
                        .append(language)
                        .append("&")
                        .append("cl_r")
                        .append("=")
                        .append("cl_r")
                        .append("&")
                        .append("country")
                        .append("=")
                        .append("XX")
                        .append("&")
                        .append("api_v")
                        .append("=")
                        .append(String.valueOf(android.os.Build.VERSION.SDK_INT))
                        .append("&")
                        .append("_model")
                        .append("=")
                        .append(android.os.Build.MANUFACTURER)
                        .append("_")
                        .append(android.os.Build.MODEL);
            }

            String fullUrl = url.toString();

            Log.e(tag, ">>>>>>>>>> URL " + fullUrl);
            try {
                // The parameters travel in the URL query; although the method is POST with output
                // enabled, no request body is written.
                HttpURLConnection cnn = (HttpURLConnection) (new URL(fullUrl)).openConnection();
                // Connecting may take up to 10 s and each read up to 8 s; a timeout throws into
                // the outer catch, so the settings stay unchanged.
                cnn.setConnectTimeout(10000);
                cnn.setReadTimeout(8000);
                cnn.setRequestMethod("POST");
                // Because this header is set explicitly, decompression is left to
                // openResponseStream.
                cnn.addRequestProperty("Accept-Encoding", "gzip");
                cnn.setDoInput(true);
                cnn.setDoOutput(true);
                cnn.connect();
                try {
                    // The status code is only logged; the body is read whatever its value, and a
                    // failure here does not stop the read.
                    int responseCode = cnn.getResponseCode();
                    Log.e("STATUS", "rc: " + responseCode);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                // Stays null if opening the response stream fails, e.g. when getInputStream throws
                // on an error status; parsing is then skipped and only disconnect runs.
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(openResponseStream(cnn)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Log.e(tag, ">>>>>> 1");
                if (in != null) {
                    Log.e(tag, ">>>>>> 2");
                    // Lines are joined with no separator, so records are delimited only by '|||',
                    // and a record broken across two lines is joined back together.
                    StringBuilder sb = new StringBuilder(0);
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                            Log.e("ZZZZZZ", " LINE " + line);
                        }

                        // Pattern.quote makes '|||' a literal; e.g.
                        // 'dd_sd--true--DEBUG_STAT--srv12|||dd_sl--5' yields two records.
                        String[] pq = sb.toString().split(Pattern.quote("|||"));
                        for (String pl : pq) {
                            // A record needs at least five characters and a '--'; the key is
                            // everything before the first '--' and the value everything after it,
                            // so 'dd_sl--5' gives key 'dd_sl' and value '5'.
                            if (pl != null && pl.length() >= 5 && pl.contains("--")) {
                                int hl = 0;
                                int fti = pl.indexOf("--");
                                String kp = pl.substring(0, fti);
                                String vl = pl.substring(fti + 2);
                                // Keys match by prefix. The value is split again on '--', and
                                // applySettings acts only when exactly three parts result, e.g.
                                // 'true--DEBUG_STAT--srv12'.
                                if (kp.startsWith("dd_sd")) {
                                    DebugSettings.instance.applySettings(vl.split(Pattern.quote("--")));
                                    DebugSettings.debugDetails.contains("DEBUG_ANR");
                                } else if (kp.startsWith("dd_sl")) {
                                    try {
                                        boolean refresh = false;
                                        // Only the first '--' part is parsed; a non-numeric value
                                        // throws NumberFormatException, which the catch below
                                        // prints, so the record is ignored.
                                        hl = Integer.parseInt(vl.split(Pattern.quote("--"))[0]);
                                        // refresh limit if setup is valid and limit is changed
                                        if (hl > 0) {
                                            // The stored limit defaults to 3 when absent: a
                                            // received 5 with nothing saved is stored and sets
                                            // refresh, while a received 3 changes nothing.
                                            if (hl != SettingsPrefs.prefs.getInt("flc", 3)) {

                                                // apply() writes to disk asynchronously, but prefs
                                                // returns the new value at once.
                                                SettingsPrefs.prefs
                                                        .edit()
                                                        .putInt("flc", hl)
                                                        .apply();
                                                refresh = true;
                                            }
                                        }
                                        if (refresh) {
                                            // The in-memory limit and the home adapter change only
                                            // when the stored value changed, and
                                            // refreshHomeAdapter is called from this worker
                                            // thread.
                                            GameStore.freeLimit = hl;
                                            GameApp.getInstance2().refreshHomeAdapter();
                                        }

                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    } finally {
                        // Closing the reader also closes the decompressing stream beneath it.
                        in.close();
                    }
                }
                // Reached whether or not the response stream could be opened.
                cnn.disconnect();
            } catch (Exception e6) {
                e6.printStackTrace();
            }

        }
    }

}
