/*
 * Supplies, as a no-argument Kotlin function, a button-sized Rect flush with the right edge of the
 * holder's view and centered vertically.
 */
package app.learn.play.letters;

import android.graphics.Rect;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VolumeRectProvider extends Lambda<Rect> implements Function0<Rect> {
    public final LettersHolder holder;

    @Override
    public Rect invoke() {
        LettersHolder lettersHolder = this.holder;
        int flag = LettersHolder.DEFAULT_FLAG;
        // Example: with width 1000, height 600 and a 96 dimension, the Rect is left 904, top 252,
        // right 1000, bottom 348.
        return new Rect((int) (lettersHolder.getViewWidth() - this.holder.getResources().getDimension(R.dimen.button_square_size)), (int) ((this.holder.getViewHeight() / 2) - (this.holder.getResources().getDimension(R.dimen.button_square_size) / 2.0f)), this.holder.getViewWidth(), (int) ((this.holder.getViewHeight() / 2) + (this.holder.getResources().getDimension(R.dimen.button_square_size) / 2.0f)));
    }

    public VolumeRectProvider(LettersHolder lettersHolder) {
        super(0);
        this.holder = lettersHolder;
    }
}
