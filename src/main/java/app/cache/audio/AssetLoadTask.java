/*
 * Reads an asset fully as UTF-8 text on whatever thread runs this task, then delivers the text to
 * a callback on the main thread. The asset is opened through the application's AssetManager and
 * handed to AudioDecryptor.readStream, which closes the stream itself and passes the bytes on only
 * when the read succeeds within 4000 ms.
 */
package app.cache.audio;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.quamenix.kids.reader.GameApp;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

// Runnable to handle asset loading
public final class AssetLoadTask implements Runnable {

    public final String path;
    public final Function1 callback;

    public AssetLoadTask(String path, Function1 callback) {
        this.path = path;
        this.callback = callback;
    }

    public void run() {

        Intrinsics.checkNotNullParameter(this.path, "$path");
        Intrinsics.checkNotNullParameter(this.callback, "$callback");

        AssetManager assetManager = GameApp.getInstance2().getAssets();
        try {
            // The stream is not closed here because readStream closes it in every case.
            InputStream inputStream = assetManager.open(this.path);

            AudioDecryptor.INSTANCE.readStream(inputStream, this.path, new Function1() {
                public Object invoke(Object value) {
                    this.invoke((byte[]) value);
                    return Unit.INSTANCE;
                }

                public final void invoke(final byte[] bytes) {
                    Intrinsics.checkNotNullParameter(bytes, "result");
                    // Posting through a main-looper Handler makes the callback run on the UI
                    // thread, whichever thread ran this task.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {

                        public final void run() {

                            Intrinsics.checkNotNullParameter(callback, "$callback");
                            Intrinsics.checkNotNullParameter(bytes, "$result");

                            // A failed or slow read never gets this far, so the callback sees only
                            // complete text.
                            callback.invoke(new String(bytes, Charsets.UTF_8));


                        }



                    });

                }
            });

        } catch (IOException e) {
            // The callback never runs, so the animation view gives up and cancels.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
