/*
 * Handles taps on letter tiles and on the volume button. In per-letter mode, a tapped tile plays
 * its sound, and when its linked parent or child letter sits in an adjacent completed tile, that
 * tile's animation restarts; when the link is set but no such tile is found, playSound(false) is
 * used. In syllable mode, a tap plays the whole syllable of currentWord only when every tile in
 * that syllable is completed. Taps left unhandled that come from btn_volume start its animated
 * drawable and a staggered animation over all tiles.
 */
package app.ui;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.core.cache.SettingsPrefs;
import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterNode;
import app.wordgame.letters.LetterViewList;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;

import java.util.Objects;

public final class LetterClickListener<T extends LetterView> implements View.OnClickListener{

    public LetterViewList<T> lettersView;

    public LetterClickListener(LetterViewList<T> lettersViewArray){
        this.lettersView = lettersViewArray;
    }


    @Override
    public void onClick(View v) {
        boolean clicked = false;
        // LetterView click
        if (v instanceof LetterView) {
            final LetterView letterView = (LetterView) v;
            // Until SettingsPrefs.readBySyllables is set, clicks act per letter; afterwards they act
            // per syllable of currentWord.
            if (!SettingsPrefs.readBySyllables) {

                if (letterView.sound) {
                    LetterNode ln = letterView.getLetter$app_android_buildRelease();
                    // Parent is preferred over child; a letter with neither plays normally.
                    LetterNode playNode = ln.parent == null ? ln.child : ln.parent;
                    if (playNode != null) {
                        // Find the neighbouring item holding the node to play and check that it is completed
                        int p = lettersView.indexOf(v);
                        // Tile p-1 is tried first, and if it holds playNode the result depends
                        // only on its completion, so tile p+1 is not checked. Example: at p=3,
                        // tile 2 holding playNode and completed gives 2, and tile 2 holding it
                        // uncompleted gives -1. If tile 2 does not hold it, tile 4 is checked. A
                        // view not found in the list gives p=-1 and so -1.
                        final int idx = p < 0 ? -1 : p > 0 ? Objects.equals(lettersView.get(p - 1).getLetter$app_android_buildRelease(), playNode) ? lettersView.get(p - 1).completed ? p - 1 : -1 :                                p < lettersView.size() - 1 && Objects.equals(lettersView.get(p + 1).getLetter$app_android_buildRelease(), playNode) && lettersView.get(p + 1).completed ? p + 1 : -1 :                               p < lettersView.size() - 1 && Objects.equals(lettersView.get(p + 1).getLetter$app_android_buildRelease(), playNode) && lettersView.get(p + 1).completed ? p + 1 : -1;
                        if (idx != -1) {
                            letterView.playSound(true);
                            lettersView.get(idx).restartAnimation();
                        }else{
                            letterView.playSound(false);
                        }
                    } else {
                        letterView.playSound(true);
                    }

                } else {
                    letterView.playSound(true);
                }
                clicked = true;
            }else{// play the syllable of the current word only if all of its letters are completed
                Word w=lettersView.currentWord;
                // With no current word, clicked stays false and the tap falls through to the
                // volume check.
                if(w!=null){
                    // bounds holds the start and length of the syllable containing the letter,
                    // used as tile positions: {2,3} covers tiles 2, 3 and 4.
                    int bounds[] = w.getSyllableBounds(letterView.getLetter$app_android_buildRelease().index);
                    int startIdx=bounds[0],length=bounds[1], endIdx=startIdx+length;
                    boolean allCompleted = true;
                    // A zero-length syllable leaves allCompleted true, so it still plays.
                    if(startIdx<endIdx){
                        for(int i=startIdx;i<endIdx;i++){
                            allCompleted = lettersView.get(i).completed;
                            if (!allCompleted) {
                                break;
                            }
                        }
                    }
                    if (allCompleted) {
                        w.playSyllable(letterView.getLetter$app_android_buildRelease().index);
                        for(int i = startIdx; i<endIdx; i++){
                            lettersView.get(i).restartAnimation();
                        }
                    } else {
                        letterView.playSound(false);
                    }
                    clicked = true;

                }
            }

        }// if not handled above then check the volume button
        if (!clicked) {
            // VolumeChoose animation
            if (v != null && v.getId() == R.id.btn_volume) {
                Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
                Animatable avd = drawable instanceof Animatable ? (Animatable) drawable : null;
                if (avd != null) {
                    avd.start();
                }
                lettersView.animateStagger();
            }
        }

    }
}
