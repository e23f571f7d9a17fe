/*
 * Plays the scatter animation for the holder's word, but only when the word's id equals
 * resultIndex and the holder has not been released. It shows the thumbnail letters, then sends
 * each unfinished main letter flying toward the Rect at its position in results, spinning at a
 * random speed, and makes the letter touchable. The first time a result is missing for a word, the
 * listener is notified; a second failure for the same word is logged and rethrown.
 */
package app.learn.play.letters;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quamenix.kids.reader.game.learn.play.LettersHolder;
import com.quamenix.kids.reader.game.learn.play.PlayActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.util.ActivityHelper;
import app.sound.player.SoundManager;

import androidx.dynamicanimation.animation.FlingAnimation;

public final class ResultsAnimationRunnable implements Runnable {
    public final LettersHolder holder;
    public final List results;
    public final String debugMsg;
    public final int resultIndex;

    public ResultsAnimationRunnable(LettersHolder lettersHolder, int resultIndex, List results, String debugMsg) {
        this.holder = lettersHolder;
        this.resultIndex = resultIndex;
        this.results = results;
        this.debugMsg = debugMsg;
    }

    @Override
    public final void run() {
        LettersHolder lettersHolder = this.holder;
        int resultIndex = this.resultIndex;
        List results = this.results;
        String debugMsg = this.debugMsg;
        int flag = LettersHolder.DEFAULT_FLAG;
        // A post for an earlier word, or one that runs after release, does nothing.
        if (lettersHolder.getWord().id == resultIndex && !lettersHolder.released) {
            SoundManager.dispatchSoundDefault(SoundManager.instance, 4, false, 2);
            for (MovableLetterView movableLetterView : lettersHolder.getThumbLettersViews()) {
                movableLetterView.setVisibility(View.VISIBLE);
            }
            int[] directions = {0, 1, 2, 3};
            // Example: a random start of 2 gives unfinished letters the directions 2, 3, 0, 1, 2
            // in turn.
            int nextInt = new Random().nextInt(4);
            Iterator<MovableLetterView> iterator = lettersHolder.getMainLettersViews().iterator();
            // index counts every main letter, finished ones included, so results needs a Rect at
            // each letter's position.
            int index = 0;
            int negativeCount = 0;
            int positiveCount = 0;
            while (iterator.hasNext()) {
                int nextIndex = index + 1;
                MovableLetterView letterView = iterator.next();
                // Completed letters keep their index but get no animation or touch listener.
                if (letterView.completed) {
                    index = nextIndex;
                    continue;
                }
                Rect rect;
                // Successive unfinished letters get signs -1, +1, -1, +1.
                int rotationSign;
                try {
                    // Any exception from this get, such as a list that is too short, is handled by
                    // the catch below.
                    rect = (Rect) results.get(index);
                    // Keep rotation directions balanced between the letters.
                    if (negativeCount > positiveCount) {
                        positiveCount++;
                        rotationSign = 1;
                    } else {
                        negativeCount++;
                        rotationSign = -1;
                    }
                } catch (Exception e) {
                    // lastPosition holds the word that has already failed once. A second failure
                    // for it shows a debug toast, logs debugMsg to Crashlytics and rethrows.
                    if (PlayActivity.lastPosition == resultIndex) {
                        ActivityHelper.toast(lettersHolder, "DEBUG " + debugMsg);
                        FirebaseCrashlytics.getInstance().log(debugMsg);
                        throw e;
                    }
                    // The first failure records the word and notifies the listener on the main
                    // thread, and the remaining letters are left unanimated.
                    PlayActivity.lastPosition = resultIndex;
                    new Handler(Looper.getMainLooper()).post(new ListenerNotifyRunnable(lettersHolder));
                    return;
                }
                letterView.setMoving(true);
                // The random integer argument falls in 2000 to 6999 and the random float in 10 up
                // to 60; the letter's current rect is the start and the result Rect the target.
                lettersHolder.new LetterFlyAnimator(letterView, directions[nextInt], new Random().nextInt(5000) + 2000, 5L, letterView.getRect(), rect,
                        new Random().nextFloat() * 50 + 10.0F, 0.1F, System.currentTimeMillis()).run();
                FlingAnimation rotateAnimation = letterView.getRotateAnimation();
                if (rotateAnimation != null) {
                    rotateAnimation.setFriction(0.5F);
                }
                if (rotateAnimation != null) {
                    // Spin speed is 140 to 179 times the sign, so 150 with sign -1 gives -150.
                    rotateAnimation.setStartVelocity((new Random().nextInt(40) + 140.0F) * rotationSign);
                    rotateAnimation.start();
                }
                nextInt++;
                if (nextInt > 3) {
                    nextInt = 0;
                }
                // Only letters that were sent flying receive the holder as their touch listener.
                letterView.setOnTouchListener(lettersHolder);
                index = nextIndex;
            }
        }
    }
}
