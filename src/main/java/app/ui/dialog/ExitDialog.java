/*
 * A confirmation dialog for the home screen: any click pauses all sounds, then ends the whole
 * process with exit status 1.
 */
package app.ui.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import app.sound.player.SoundManager;

import com.quamenix.kids.reader.game.HomeActivity;

public final class ExitDialog extends BaseDialog {
    public ExitDialog(@NonNull HomeActivity context, @NonNull String title, @NonNull String message) {
        super(context, title, message);
    }

    @Override
    public void onClick(View view) {
        SoundManager.instance.pauseAll(true);
        System.exit(1);
    }
}
