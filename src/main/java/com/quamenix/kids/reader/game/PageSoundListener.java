package com.quamenix.kids.reader.game;

import androidx.viewpager2.widget.ViewPager2;

import app.sound.player.SoundManager;

/**
 * Plays a sound for one state value and ignores the other callbacks.
 */
public final class PageSoundListener extends ViewPager2.e_2 {
    @Override
    public void a(int i) {
        // Sound 9 plays only for state value 2.
        if (i == 2) {
            SoundManager.playSound$default(SoundManager.INSTANCE, 9, false, 2);
        }
    }

    @Override
    public void b(int i, float f2, int i2) {
    }

    @Override
    public void c(int i) {
    }
}
