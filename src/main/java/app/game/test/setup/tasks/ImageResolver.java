package app.game.test.setup.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageResolver {
    public final int borderWidth;
    public final int cornerRadius;
    public final Context context;
    public final int borderColor;
    public final ArrayList<Word> words;

    /**
     * Four image slots, at indices 0 to 3.
     */
    public Bitmap[] imageSlots = new Bitmap[4];
    public Bitmap previousMainImage;
    public Bitmap mainImage;
    public int thumbHeight;

    /**
     * Starts at 4, outside the slots, so no slot shows previousMainImage until this is changed.
     */
    public int previousIndex = 4;
    public int currentIndex;
    public float scale;

    public int padding;
    public int thumbWidth;
    public boolean isLoaded;
    /**
     * -1 matches no slot, so mainImage replaces no slot until this is set.
     */
    public int lastMainIndex = -1;

    public ImageResolver(Context context, ArrayList<Word> words, int borderColor) {
        this.context = context;
        this.words = words;
        this.borderColor = borderColor;
        Arrays.fill(imageSlots, null);
        this.borderWidth = (int) context.getResources().getDimension(R.dimen.level_border);
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.level_corner_radius);
    }

    /**
     * Returns the bitmap to draw for the given slot.
     * For commands 20, 23 and 24 the slot at lastMainIndex shows the main image;
     * for other commands the slot at previousIndex shows the previous main image.
     * @param index Image slot index
     * @param command Canvas position command
     * @return Bitmap for the image
     */
    public Bitmap getImage(int index, int command) {
        // An index outside 0..3 is only allowed when it equals the swapped index; any other value
        // throws ArrayIndexOutOfBoundsException.
        Bitmap image;
        if (command == 20 || command == 23 || command == 24) {
            if (index == lastMainIndex) {
                image = mainImage;
            } else {
                image = imageSlots[index];
            }
        } else {
            // With the default previousIndex of 4, index 4 returns previousMainImage rather than
            // going out of bounds.
            if (index == previousIndex) {
                image = previousMainImage;
            } else {
                image = imageSlots[index];
            }
        }

        return image;
    }

    /**
     * Get current main image
     */
    public Bitmap getMainImage() {
        return mainImage;
    }

    /**
     * Replaces the thumbnail in a slot, e.g. with its blurred copy after a wrong answer.
     */
    public void setBitmap(int index, Bitmap bitmap) {
        imageSlots[index] = bitmap;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
