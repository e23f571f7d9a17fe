/*
 * Adds a volume button to the holder and then tells the listener the stack is finished. The button
 * is a new ImageView, stored on the holder and sized to button_square_size. It is placed just
 * right of the last main letter and wired to the holder's letter click listener.
 */
package app.learn.play.letters;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import app.cache.page.LetterStackLayout;
import kotlin.collections.CollectionsKt;

public final class VolumeButtonSetupRunnable implements Runnable {
    public final LettersHolder holder;

    public VolumeButtonSetupRunnable(LettersHolder lettersHolder) {
        this.holder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder lettersHolder = this.holder;
        int flag = LettersHolder.DEFAULT_FLAG;
        // Both sides come from the same dimension, truncated to whole pixels.
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams((int) lettersHolder.getResources().getDimension(R.dimen.button_square_size), (int) lettersHolder.getResources().getDimension(R.dimen.button_square_size));
        lettersHolder.setVolumeView(new ImageView(lettersHolder.getContext()));
        ImageView volumeView = lettersHolder.getVolumeView();
        // Each step reads the view back from the holder and skips the step if the view is null.
        if (volumeView != null) {
            volumeView.setId(R.id.btn_volume);
        }
        ImageView volumeView2 = lettersHolder.getVolumeView();
        if (volumeView2 != null) {
            volumeView2.setImageResource(R.drawable.ic_volume);
        }
        ImageView volumeView3 = lettersHolder.getVolumeView();
        if (volumeView3 != null) {
            // x is the x of the last main letter view, plus one letter
            // size plus 10 px.
            volumeView3.setX(CollectionsKt.last(lettersHolder.getMainLettersViews()).getX() + lettersHolder.getLetterSize() + 10);
        }
        ImageView volumeView4 = lettersHolder.getVolumeView();
        if (volumeView4 != null) {
            // Example: with viewHeight 600, letterSize 200 and a 96 button, y = 600 - 100 - 48 =
            // 452, which puts the button's center 100 above the bottom.
            volumeView4.setY((float) ((lettersHolder.getViewHeight() - (lettersHolder.getLetterSize() / 2)) - (((int) lettersHolder.getResources().getDimension(R.dimen.button_square_size)) / 2)));
        }
        ImageView volumeView5 = lettersHolder.getVolumeView();
        if (volumeView5 != null) {
            volumeView5.setOnClickListener(lettersHolder.getLettersViewClickListener());
        }
        // Added after x and y are set; the layout params give the button its square size.
        lettersHolder.addView(lettersHolder.getVolumeView(), volumeParams);
        LetterStackLayout.Callback callback = lettersHolder.getListener();
        if (callback != null) {
            // The listener receives onStackFinished only after the button is in the layout.
            callback.onStackFinished();
        }
    }
}
