/*
 * Changes every Settings control, then checks the changes reach memory and the live music clip.
 * The reading checkbox goes off (readBySyllables false) and the female voice is picked. A
 * DPAD-left key press lowers each volume slider, and the music clip's volume becomes 0.2 times the
 * new music value. The test then flushes pending preference writes and drops the platform cache so
 * a new SharedPreferences reads the file back. Last, it reopens the panel to see the stored values
 * shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.core.cache.SettingsPrefs;
import app.sound.player.SoundManager;

import com.google.android.material.slider.Slider;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help button -> About -> Settings: each change is stored and read back from disk; music volume reaches the playing clip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsAreStored() throws Exception {
        HomeActivity home = HomeScreen.startWithStore();
        Dialog about = HomeScreen.tapHelp(home);
        about.findViewById(R.id.btn_settings).performClick();
        // The settings panel gets 1200 ms of looper time to show before its views are read.
        HomeScreen.idle(1200);
        // billing mode 1 and no purchase: no "open all levels"
        assertEquals(View.GONE, about.findViewById(R.id.ch_open_all_levels).getVisibility());

        CheckBox reading = about.findViewById(R.id.ch_reading);
        assertTrue(reading.isChecked());
        reading.performClick();
        assertFalse(SettingsPrefs.readBySyllables);
        about.findViewById(R.id.rb_female).performClick();
        Slider music = about.findViewById(R.id.music_volume_slider);
        Slider sound = about.findViewById(R.id.sound_volume_slider);
        // A DPAD-left key on a slider steps its value down, so both values fall below their full
        // 1.
        music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        sound.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        HomeScreen.idle(300);
        float mv = music.getValue();
        float sv = sound.getValue();
        assertTrue(mv < 1f && sv < 1f);
        // The music clip's volume is 0.2 times the music slider's value; for example, a value of
        // 0.9 gives 0.18.
        assertEquals(0.2f * mv, shadowOf(SoundManager.clipPlayer).getLeftVolume(), 1e-6);

        // as after a restart: the written file, read by a new SharedPreferences
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        // Clearing the per-process cache makes the next getSharedPreferences build a new instance
        // that reads the file.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        SharedPreferences reloaded = RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE);
        assertNotSame(SettingsPrefs.prefs, reloaded);
        // Defaults of true mean a false can only come from the file; "rt" holds the reading choice
        // and "gv" the voice.
        assertFalse(reloaded.getBoolean("rt", true));
        assertFalse(reloaded.getBoolean("gv", true));
        // A delta of 0 needs the exact float that was written.
        assertEquals(mv, reloaded.getFloat("mv", 1f), 0f);
        assertEquals(sv, reloaded.getFloat("sv", 1f), 0f);

        // and the panel opened again shows them
        about.dismiss();
        Dialog again = HomeScreen.tapHelp(home);
        again.findViewById(R.id.btn_settings).performClick();
        HomeScreen.idle(1200);
        assertFalse(((CheckBox) again.findViewById(R.id.ch_reading)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
        assertEquals(mv, ((Slider) again.findViewById(R.id.music_volume_slider)).getValue(), 0f);
        assertEquals(sv, ((Slider) again.findViewById(R.id.sound_volume_slider)).getValue(), 0f);
        HomeScreen.server.stop();
    }
}
