/*
 * Animator listener for a letter's exit animation. When the animation ends, it removes the letter
 * view from the layout's main letter list and from the view hierarchy. Start, repeat and cancel do
 * nothing.
 */
package app.cache.page;

import android.animation.Animator;

import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterViewList;

public final class ExitAnimListener implements Animator.AnimatorListener {
    public final LetterStackLayout layout;
    public final LetterView letterView;
    
    @Override
    public void onAnimationCancel(Animator animator) {
    }
    
    @Override
    public void onAnimationRepeat(Animator animator) {
    }
    
    @Override
    public void onAnimationStart(Animator animator) {
    }
    
    @Override
    public void onAnimationEnd(Animator animator) {
        LetterViewList mainLettersViews = this.layout.getMainLettersViews();
        LetterView letterView = this.letterView;
        
        // Removal waits for the end so the view stays in place while it shrinks away.
        mainLettersViews.remove(letterView);
        this.layout.removeView(letterView);
    }
    
    public ExitAnimListener(LetterStackLayout layout, LetterView letterView) {
        this.layout = layout;
        this.letterView = letterView;
    }
}
