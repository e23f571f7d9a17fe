/*
 * Creates the volume button for a LettersHolder, places it beside the row of main letters and adds
 * it to the holder. It then tells the holder's listener that the stack is finished.
 * StartLetterAnimations posts it 1000 ms after a word starts, and RemoveVolumeViewRunnable takes
 * the button away again.
 */
package app.learn.play.letters;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.cache.page.LetterStackLayout;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.LettersHolder;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VolumeButtonSetup implements Runnable {
    public final LettersHolder lettersHolder;

    public VolumeButtonSetup(LettersHolder lettersHolder) {
        this.lettersHolder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        // The button is a square whose side is the button_square_size dimension, truncated to
        // whole pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) holder.getResources()
                .getDimension(R.dimen.button_square_size),
                (int) holder.getResources().getDimension(R.dimen.button_square_size));
        ImageView view = new ImageView(holder.getContext());
        // The new view is stored on the holder first; the calls below read it back through
        // getVolumeView.
        holder.setVolumeView(view);
        ImageView volumeView = holder.getVolumeView();
        if (volumeView != null) {
            volumeView.setId(R.id.btn_volume);
        }
        ImageView volumeView1 = holder.getVolumeView();
        if (volumeView1 != null) {
            volumeView1.setImageResource(R.drawable.ic_volume);
        }
        ImageView volumeView2 = holder.getVolumeView();
        if (volumeView2 != null) {
            // Placed 10 px to the right of where the last main letter ends, taking each letter to
            // be letterSize wide. CollectionsKt.last throws when there are no main letters.
            volumeView2.setX(CollectionsKt.last(holder.getMainLettersViews()).getX() + holder.getLetterSize() + 10);
        }
        ImageView volumeView3 = holder.getVolumeView();
        if (volumeView3 != null) {
            // Centers the button vertically on a letter row whose center sits letterSize/2 above
            // the bottom. Example: view height 800, letter size 120 and button size 96 give 800 -
            // 60 - 48 = 692.
            volumeView3.setY(holder.getViewHeight() - holder.getLetterSize() / 2
                    - (int) holder.getResources().getDimension(R.dimen.button_square_size) / 2);
        }
        ImageView volumeView4 = holder.getVolumeView();
        if (volumeView4 != null) {
            volumeView4.setOnClickListener(holder.getLettersViewClickListener());
        }
        // Added with the square params built above.
        holder.addView(holder.getVolumeView(), params);
        // The listener may be null; when it is set, it is told only after the button has been
        // added.
        LetterStackLayout.Callback listener = holder.getListener();
        if (listener != null) {
            listener.onStackFinished();
        }
    }
}
