package com.quamenix.kids.reader.game;

import androidx.viewpager2.widget.ViewPager2;

import app.sound.player.SoundManager;

/**
 * Plays a sound for one state value and ignores the other callbacks.
 */
public final class PageSoundListener extends ViewPager2.OnPageChangeCallback {
    @Override
    public void onPageScrollStateChanged(int i) {
        // Sound 9 plays only for state value 2.
        if (i == 2) {
            SoundManager.playEffect(9);
        }
    }

    @Override
    public void onPageScrolled(int i, float f2, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }
}
