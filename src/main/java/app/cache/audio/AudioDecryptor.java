package app.cache.audio;

import android.content.res.AssetManager;
import android.util.Base64;

import app.util.ActivityHelper;
import app.debugreport.ReportClient;

import com.quamenix.kids.reader.GameApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless singleton reached through INSTANCE.
 */
public final class AudioDecryptor {

    /**
     * Copy the asset into a cache file (or reuse the cached file) and return it in callback
     * @param path Asset path
     * @param callback Callback function which takes the cached file and the asset path
     */
    public final void loadAudio(@NotNull String path, @NotNull Function2<? super File, ? super String, Unit> callback) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(callback, "callback");
        ActivityHelper.log(AudioDecryptor.INSTANCE,"DECRYPT AUDIO " + Thread.currentThread().getName(), null);
        File cache =  GameApp.getInstance2().getCacheDir();
        // The cache name is the URL-safe Base64 of the UTF-8 path plus ".mp3", so it holds no
        // slash and keeps its case. For example, "a" becomes "YQ" with padding dropped, then
        // "YQ.mp3". NO_WRAP keeps the name on one line.
        byte[] pathBytes = path.getBytes(Charsets.UTF_8);
        String cacheName = Base64.encodeToString(pathBytes,
        Base64.NO_CLOSE | Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        cacheName = cacheName + ".mp3";
        final File file = new File(cache, cacheName);

        // The hit test also skips an empty file, left by a copy that failed or took too long.
        if (file.exists() && file.canRead() && file.length() > 0) {
            callback.invoke(file, path);
            ActivityHelper.log(AudioDecryptor.INSTANCE, "DECRYPT AUDIO CACHE", null);
            return;
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
        // Marks the file for removal only when the VM shuts down normally.
        file.deleteOnExit();
        try {
            AssetManager assetManager = GameApp.getInstance2().getAssets();
            InputStream inputStream = assetManager.open(path);
            readStream(inputStream, path, new Function1() {
                public Object invoke(Object value) {
                    this.invoke((byte[]) value);
                    return Unit.INSTANCE;
                }

                public final void invoke(byte[] result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    ActivityHelper.log(AudioDecryptor.INSTANCE, "DECRYPT AUDIO FROM STREAM1", null);
                    FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(file);
                            fos.write(result);
                            fos.flush();
                            fos.close();
                            ActivityHelper.log(AudioDecryptor.INSTANCE, "DECRYPT AUDIO FROM STREAM2", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A partly written file is dropped and never reaches the callback.
                            file.delete();
                            return;
                        } finally {
                            ActivityHelper.log(AudioDecryptor.INSTANCE, "DECRYPT AUDIO FROM STREAM3", null);
                            if (fos != null) {
                                try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
                            }

                        }
                        callback.invoke(file, path);
                    }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream fully and always closes it. The callback gets the bytes only if the read
     * succeeded and took under 4000 ms. A slower read reports event 260 with the path and elapsed
     * time instead.
     */
    public final  void readStream(InputStream inputStream, String path, Function1<? super byte[], Unit> callback) {
        ActivityHelper.log(AudioDecryptor.INSTANCE, "READ_STREAM>>>>> " + Thread.currentThread().getName(), null);
        long ms = System.currentTimeMillis();

        byte[] buffer = new byte[0];
        try {
            buffer = ActivityHelper.readBytes(inputStream);

        } catch (Exception e) {
            e.printStackTrace();
            // A failed read delivers nothing; the stream is still closed below.
            return;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw rethrowUnchecked(e);
            }
        }
        ActivityHelper.log(AudioDecryptor.INSTANCE, "READ_STREAM>>>>> " + 3, null);
        long ms2 = System.currentTimeMillis() - ms;
        if (ms2 < 4000) {
            callback.invoke(buffer);
            ActivityHelper.log(AudioDecryptor.INSTANCE, "READ_STREAM>>>>> " + 4, null);
        } else {
            // Elapsed time is measured again here, so the reported figure can exceed ms2 slightly.
            new ReportClient().reportEvent(260, ">>:" + path + "_" + (System.currentTimeMillis() - ms) );
            ActivityHelper.log(AudioDecryptor.INSTANCE, "READSTREAM TOO LONG " + (System.currentTimeMillis() -  ms), null);
        }


    }

    // Passes a checked exception on unwrapped, as the methods above cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private AudioDecryptor() {}
    public static final AudioDecryptor INSTANCE = new AudioDecryptor();

}
