/*
 * Computes and logs a digest fingerprint of each signing certificate of a fixed installed package,
 * using the digest algorithm the caller names. The object is a Kotlin one-argument function that
 * holds the app. Each call looks the package up again and logs one line per signature. Any failure
 * is caught and logged instead of thrown.
 */
package app.core;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.quamenix.kids.reader.GameApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureLogger extends Lambda<Unit> implements Function1<String, Unit> {
    public final GameApp app;

    public SignatureLogger(GameApp gameApp) {
        super(1);
        this.app = gameApp;
    }

    // Logs the app's signing certificate fingerprints using the given digest algorithm
    @Override
    public Unit invoke(String algorithm) {
        Intrinsics.checkNotNullParameter(algorithm, "it");
        try {
            // Without GET_SIGNATURES, signatures is not filled in.
            Signature[] signatures = app.getPackageManager().getPackageInfo("com.quamenix.kids.reader", PackageManager.GET_SIGNATURES).signatures;
            // Throws NullPointerException if the array is null; the generic catch below logs it.
            Intrinsics.checkNotNullExpressionValue(signatures, "info.signatures");
            for (Signature signature : signatures) {
                // A fresh digest for each signature, so the bytes of one certificate never mix
                // into the next.
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(signature.toByteArray());
                byte[] digest = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                // This is the last index of the digest; an empty digest skips the loop and logs
                // only the prefix.
                int length = digest.length - 1;
                if (length >= 0) {
                    int i = 0;
                    while (true) {
                        if (i != 0) {
                            sb.append(":");
                        }
                        // Masking drops the sign, so byte -1 gives ff. A one-digit result, such as
                        // a for byte 10, gets a leading 0, so the bytes 10 and -1 log as 0a:ff.
                        String hexString = Integer.toHexString(digest[i] & 0xFF);
                        if (hexString.length() == 1) {
                            sb.append("0");
                        }
                        sb.append(hexString);
                        if (i == length) {
                            break;
                        }
                        i++;
                    }
                }
                Log.e("S", Intrinsics.stringPlus(">>:", sb));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e2) {
            Log.e("no such an algorithm", e2.toString());
        } catch (Exception e3) {
            Log.e("exception", e3.toString());
        }
        return Unit.INSTANCE;
    }
}
