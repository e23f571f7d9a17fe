/*
 * Animates a page rect from a full-height start rect toward a centred end rect while fading the
 * inherited paint in or out. advance turns elapsed time into a clamped ratio and whole-pixel
 * offsets for each edge, carrying leftover fractions between calls, and sets the alpha from
 * progress. rectFor adds those offsets to the start rect and marks the animation finished once an
 * edge's offset reaches the limit captured at construction, then snaps to the end rect. rectFor
 * reads the offsets that advance writes, so calling advance first each frame keeps the returned
 * rect current. When position equals mode, the edges move at half rate and the alpha falls from
 * 255 to 0; otherwise it rises to 255.
 */
package app.pageflip.anim.effects;

import android.graphics.Paint;
import android.graphics.Rect;

import app.pageflip.anim.PageTurnAnimation;
import kotlin.math.MathKt;
import kotlin.jvm.internal.Intrinsics;

public final class FadeSlideEffect extends PageTurnAnimation {

    /**
     * Compared with position: when equal, the page fades out, moves at half rate and, once
     * finished, is left fully transparent.
     */
    public final int mode;
    /**
     * The limits are the absolute edge deltas. rectFor treats an edge as done when its offset
     * reaches its limit, and a limit of 0 never counts as done.
     */
    public final int rightLimit;
    public final int topLimit;
    public final int leftLimit;
    public final int bottomLimit;

    public FadeSlideEffect(final int width, final int height, final int position, final long duration,
                           final float range, final int mode, final float marginRatio) {
        super(width, height, position, duration, range);
        this.mode = mode;

        // Halving and then doubling drops an odd pixel: for a width of 1081 the start rect is 1080
        // wide.
        final int halfWidth = this.width / 2;
        final int halfHeight = this.height / 2;

        // Fixed fullscreen rect for this effect
        setStartRect(new Rect(0, 0, halfWidth * 2, halfHeight * 2));
        // Fixed centered end rect, a quadrant in size
        setEndRect(new Rect(halfWidth - halfWidth / 2, halfHeight - halfHeight / 2,
                halfWidth + halfWidth / 2, halfHeight + halfHeight / 2));

        // Apply margin inset
        float inset = halfWidth - (halfHeight - marginPx * 2) * marginRatio;
        // Example with width 1080, height 1920, marginPx 0 and marginRatio 0.5: inset = 540 -
        // 960*0.5 = 60, so the end rect 270..810 shrinks by 30 per side to 300..780.
        getEndRect().inset((int) (inset / 2f), marginPx);

        inset = getStartRect().height() - marginPx * 2;
        // The start rect ends up (height - 2*marginPx)*marginRatio wide and centred: with the
        // numbers above, (1080 - 960)/2 = 60 per side, giving 60..1020.
        inset = (this.width - inset * marginRatio) / 2f;
        getStartRect().inset((int) inset, marginPx);

        // Compute delta offsets
        computeOffsets();

        // Set initial current rect
        setCurrentRect(getStartRect());

        // Precompute extents used in rectFor
        rightLimit = Math.abs(rightDelta);
        topLimit = Math.abs(topDelta);
        leftLimit = Math.abs(leftDelta);
        bottomLimit = Math.abs(bottomDelta);
    }

    @Override
    public void advance(long elapsed) {
        // Once finished, nothing moves and the alpha is pinned to its final value.
        if (this.finished) {
            if (paint != null) {
                paint.setAlpha(this.position == mode ? 0 : 255);
            }
            return;
        }

        // Clamp ratio
        progress = (float) this.elapsed / this.duration;
        // The ratio walks from lowerBound toward upperBound in whichever direction they lie. With
        // lowerBound 1, upperBound 0.5, range 0.5 and progress 0.4, it is 1 - 0.2 = 0.8.
        float ratio = (lowerBound > upperBound)
                ? (lowerBound - this.range * progress)
                : (lowerBound + this.range * progress);

        // This keeps the ratio between the two bounds in either order: at progress 1.2 the example
        // gives 0.4, which is raised to 0.5.
        if (lowerBound > upperBound) {
            ratio = (ratio < upperBound) ? upperBound : Math.min(ratio, lowerBound);
        } else {
            ratio = (ratio > upperBound) ? upperBound : Math.max(ratio, lowerBound);
        }

        // step scales each edge delta by the elapsed argument relative to duration. Halving it
        // when position equals mode halves the edge speed.
        float step = (float) elapsed / duration;
        if (position == mode) {
            step /= 2;
        }

        // Compute geometry deltas
        float deltaRight = rightDelta * step * ratio;
        float deltaTop = topDelta * step * ratio;
        float deltaLeft = leftDelta * step * ratio;
        float deltaBottom = bottomDelta * step * ratio;

        // A cast to int truncates toward zero, so the fractional parts collect here. With
        // deltaRight 0.6 per call, the first call leaves the offset at 0 and the fraction at 0.6.
        // The second makes the fraction 1.2, so the offset gains 1.
        rightFraction += deltaRight - (int) deltaRight;
        topFraction += deltaTop - (int) deltaTop;
        leftFraction += deltaLeft - (int) deltaLeft;
        bottomFraction += deltaBottom - (int) deltaBottom;

        rightOffset += (int) deltaRight + (int) rightFraction;
        topOffset += (int) deltaTop + (int) topFraction;
        leftOffset += (int) deltaLeft + (int) leftFraction;
        bottomOffset += (int) deltaBottom + (int) bottomFraction;

        // Removing the whole pixel just moved into the offset keeps each fraction strictly between
        // -1 and 1, for negative deltas too.
        rightFraction -= (int) rightFraction;
        topFraction -= (int) topFraction;
        leftFraction -= (int) leftFraction;
        bottomFraction -= (int) bottomFraction;

        // Alpha animation
        float alpha = (position == mode)
                ? 255 - 255 * progress
                : 255 * progress;

        // Alpha only drops below 0 when fading out past progress 1, and that ends the animation. A
        // fade-in is only capped at 255 here, and its end comes from rectFor.
        if (alpha < 0) {
            this.finished = true;
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        if (paint != null) {
            // The alpha is rounded to the nearest integer before it is applied.
            paint.setAlpha(MathKt.roundToInt(alpha));
        }
    }

    @Override
    public Rect rectFor(final int position) {
        // Once finished, or already at the end rect, the offsets are ignored. A copy is returned
        // so callers cannot change the held rect.
        if (this.finished || Intrinsics.areEqual(getCurrentRect(), getEndRect())) {
            return new Rect(getCurrentRect());
        }

        getCurrentRect().set(
                getStartRect().left + leftOffset,
                getStartRect().top + topOffset,
                getStartRect().right + rightOffset,
                getStartRect().bottom + bottomOffset);

        // Offsets may be negative depending on the direction of each delta, so the magnitudes are
        // compared.
        int absRightOffset = Math.abs(rightOffset);
        int absBottomOffset = Math.abs(bottomOffset);
        int absLeftOffset = Math.abs(leftOffset);
        int absTopOffset = Math.abs(topOffset);

        // Positions 0 to 3 each check one horizontal and one vertical edge (0 right/bottom, 1
        // left/bottom, 2 right/top, 3 left/top). Any other position checks only the right and left
        // edges. Either edge of its pair reaching its limit ends the animation.
        switch (this.position) {
            case 0 -> {
                boolean rightDone = (1 <= rightLimit && rightLimit <= absRightOffset);
                boolean bottomDone = (1 <= bottomLimit && bottomLimit <= absBottomOffset);
                this.finished = rightDone || bottomDone;
            }
            case 1 -> {
                boolean leftDone = (1 <= leftLimit && leftLimit <= absLeftOffset);
                boolean bottomDone2 = (1 <= bottomLimit && bottomLimit <= absBottomOffset);
                this.finished = leftDone || bottomDone2;
            }
            case 2 -> {
                boolean rightDone2 = (1 <= rightLimit && rightLimit <= absRightOffset);
                boolean topDone = (1 <= topLimit && topLimit <= absTopOffset);
                this.finished = rightDone2 || topDone;
            }
            case 3 -> {
                boolean leftDone2 = (1 <= leftLimit && leftLimit <= absLeftOffset);
                boolean topDone2 = (1 <= topLimit && topLimit <= absTopOffset);
                this.finished = leftDone2 || topDone2;
            }
            default -> {
                boolean rightDone3 = rightLimit > 0 && absRightOffset >= rightLimit;
                boolean leftDone3 = leftLimit > 0 && absLeftOffset >= leftLimit;
                this.finished = rightDone3 || leftDone3;
            }
        }

        // Snapping makes the final frame exactly the end rect, even if the other edges have not
        // quite arrived.
        if (this.finished) {
            setCurrentRect(getEndRect());
        }

        return new Rect(getCurrentRect());
    }
}
