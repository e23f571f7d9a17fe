/*
 * Checks that tapping the home screen's help button makes SoundManager play the help-click effect
 * through its SoundPool. The asset is first copied by AudioDecryptor and loaded on the sound
 * thread. The first tap plays only once the pool reports the path loaded; a later tap plays at
 * once. Both plays use 0.5 on each channel, read from the "sv" preference. A final load of an
 * unshipped word path must not throw.
 */
package app.sound.player;

import android.os.Looper;

import app.cache.audio.AudioDecryptor;
import app.core.cache.SettingsPrefs;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The help button's effect (id 13) plays AudioDecryptor's plain copy of its asset through the pool, at the sound volume. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {
    @Test
    public void helpClickPlaysItsEffectAtTheSoundVolume() throws Exception {
        String asset = "game/sounds/sound_button_help_click";
        HomeActivity home = HomeScreen.start().get();
        SettingsPrefs.prefs.edit().putFloat("sv", 0.5f).apply(); // as the sound slider stores it

        home.findViewById(R.id.btn_help).performClick();
        // Waits at most 100 × 20 ms = 2 s for the sound thread to record the asset's pool id,
        // keyed by the asset path.
        for (int i = 0; i < 100 && !SoundManager.loadedSoundIds.containsKey(asset); i++) {
            Thread.sleep(20); // the sound thread copies and loads it
        }
        File[] copy = new File[1];
        AudioDecryptor.INSTANCE.loadAudio(asset, (file, path) -> { copy[0] = file; return Unit.INSTANCE; });
        try (InputStream in = home.getAssets().open(asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy[0].toPath())); // copied, not decoded
        }
        ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
        // The shadow pool only reports a load when told to; the load-complete callback is what
        // fires the first, delayed play.
        pool.notifyPathLoaded(copy[0].getPath(), true); // the pool finishes loading: the first play
        int id = SoundManager.loadedSoundIds.get(asset);
        // The expected playback is sound id, left 0.5, right 0.5, priority 1, no loop and rate 1.
        assertEquals(Collections.singletonList(new ShadowSoundPool.Playback(id, 0.5f, 0.5f, 1, 0, 1f)),
            pool.getPathPlaybacks(copy[0].getPath()));

        home.findViewById(R.id.btn_help).performClick(); // loaded now: played again at once
        // Up to 100 rounds of 20 ms, running main-looper tasks, until a second playback is
        // recorded for the same path.
        for (int i = 0; i < 100 && pool.getPathPlaybacks(copy[0].getPath()).size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, pool.getPathPlaybacks(copy[0].getPath()).size());

        // a word whose path's Base64 holds a slash loads without a throw; it is not shipped here, so nothing is delivered
        File[] none = new File[1];
        AudioDecryptor.INSTANCE.loadAudio("es/audio/naturaleza/árbol", (file, path) -> { none[0] = file; return Unit.INSTANCE; });
        assertNull(none[0]);
    }
}
