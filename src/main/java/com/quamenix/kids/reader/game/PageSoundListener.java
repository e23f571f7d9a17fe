/*
 * Plays sound effect 9 whenever a pager's scroll enters the settling phase, after the user
 * releases a swipe; the other two page callbacks do nothing.
 */
package com.quamenix.kids.reader.game;

import androidx.viewpager2.widget.ViewPager2;

import app.sound.player.SoundManager;

public final class PageSoundListener extends ViewPager2.OnPageChangeCallback {
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_SETTLING) {
            SoundManager.playEffect(9);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
