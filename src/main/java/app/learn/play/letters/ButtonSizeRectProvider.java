/*
 * Supplies, as a no-argument Kotlin function, a new square Rect anchored at the origin, each side
 * equal to the button_square_size dimension in whole pixels.
 */
package app.learn.play.letters;

import android.graphics.Rect;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ButtonSizeRectProvider extends Lambda<Rect> implements Function0<Rect> {
    public final LettersHolder holder;

    @Override
    public Rect invoke() {
        // getDimension returns float pixels and the int cast truncates, so a 47.9 px dimension
        // gives a 47 by 47 Rect.
        return new Rect(0, 0, (int) this.holder.getResources().getDimension(R.dimen.button_square_size), (int) this.holder.getResources().getDimension(R.dimen.button_square_size));
    }

    public ButtonSizeRectProvider(LettersHolder lettersHolder) {
        super(0);
        this.holder = lettersHolder;
    }
}
