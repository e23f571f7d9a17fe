/*
 * Animates a page from the screen quadrant chosen by position. If position equals mode, it grows
 * to a full-size rect; otherwise it shrinks to a rect centred in that quadrant. The constructor
 * builds both rects, applies the margin inset and a horizontal shift, then calls computeOffsets.
 * advance accumulates whole-pixel edge offsets with fractional carry, using a ratio clamped
 * between the bounds. rectFor applies the offsets to the start rect and stops once either
 * horizontal edge covers its start-to-end distance, snapping to the end rect. Positions outside 0
 * to 3 start from the whole screen and end there too.
 */
package app.pageflip.anim.effects;

import android.graphics.Rect;

import app.pageflip.anim.PageTurnAnimation;
import kotlin.jvm.internal.Intrinsics;

public class SplitRectEffect extends PageTurnAnimation {

    /**
     * This is the position whose page grows to full size; every other quadrant shrinks.
     */
    public final int mode;

    public SplitRectEffect(int width, int height, int position, long duration, float range, int mode, float marginRatio) {
        super(width, height, position, duration, range);
        this.mode = mode;

        int halfWidth = this.width / 2;
        int halfHeight = this.height / 2;

        // Start rect is the screen quadrant for this position
        setStartRect(switch (this.position) {
            // Quadrants 0 to 3 are top-left, top-right, bottom-left and bottom-right. The right
            // and bottom quadrants reach the full width or height, so they take any odd pixel:
            // with width 1081, quadrant 1 spans 540..1081.
            case 0 -> new Rect(0, 0, halfWidth, halfHeight);
            case 1 -> new Rect(halfWidth, 0, this.width, halfHeight);
            case 2 -> new Rect(0, halfHeight, halfWidth, this.height);
            case 3 -> new Rect(halfWidth, halfHeight, this.width, this.height);
            default -> new Rect(0, 0, this.width, this.height);
        });

        // A shrunk end rect is 1/1.9 of the quadrant, centred in it: each side moves inward by half
        // the rest, truncated, so a 540 px wide quadrant moves each side by 127 px.
        double zoomFactor = (1d - 1d / 1.9d) / 2d;

        // In the growing case the end rect is halfWidth*2 by halfHeight*2, anchored at the
        // quadrant's outer corner. With width 1081, quadrant 1 therefore ends at 1..1081.
        setEndRect(switch (this.position) {
            case 0 -> (mode == this.position)
                    ? new Rect(0, 0, halfWidth * 2, halfHeight * 2)
                    : new Rect(
                    getStartRect().left + (int) (getStartRect().width() * zoomFactor),
                    getStartRect().top + (int) (getStartRect().height() * zoomFactor),
                    getStartRect().right - (int) (getStartRect().width() * zoomFactor),
                    getStartRect().bottom - (int) (getStartRect().height() * zoomFactor));
            case 1 -> (mode == this.position)
                    ? new Rect(this.width - (halfWidth * 2), 0, this.width, halfHeight * 2)
                    : new Rect(
                    getStartRect().left + (int) (getStartRect().width() * zoomFactor),
                    getStartRect().top + (int) (getStartRect().height() * zoomFactor),
                    getStartRect().right - (int) (getStartRect().width() * zoomFactor),
                    getStartRect().bottom - (int) (getStartRect().height() * zoomFactor));
            case 2 -> (mode == this.position)
                    ? new Rect(0, this.height - (halfHeight * 2), halfWidth * 2, this.height)
                    : new Rect(
                    getStartRect().left + (int) (getStartRect().width() * zoomFactor),
                    getStartRect().top + (int) (getStartRect().height() * zoomFactor),
                    getStartRect().right - (int) (getStartRect().width() * zoomFactor),
                    getStartRect().bottom - (int) (getStartRect().height() * zoomFactor));
            case 3 -> (mode == this.position)
                    ? new Rect(this.width - (halfWidth * 2), this.height - (halfHeight * 2), this.width, this.height)
                    : new Rect(
                    getStartRect().left + (int) (getStartRect().width() * zoomFactor),
                    getStartRect().top + (int) (getStartRect().height() * zoomFactor),
                    getStartRect().right - (int) (getStartRect().width() * zoomFactor),
                    getStartRect().bottom - (int) (getStartRect().height() * zoomFactor));
            default -> new Rect(0, 0, this.width, this.height);
        });

        // Horizontal shift whose direction depends on the position's parity
        float inset = halfWidth - (halfHeight - marginPx * 2) * marginRatio;
        // Example with width 1080, height 1920, marginPx 0 and marginRatio 0.5: inset = 540 - 480
        // = 60, so quadrant 0 at 0..540 becomes 30..510.
        getStartRect().inset((int) (inset / 2f), marginPx);

        // Left-column positions (even) move right and right-column positions (odd) move left. With
        // the example's shift of 30, quadrant 0 becomes 60..540 and quadrant 1 becomes 540..1020.
        int shift = (int) (inset / 2f - marginPx * 2);
        if (position % 2 == 0) {
            getStartRect().offset(shift, 0);
        } else {
            getStartRect().offset(-shift, 0);
        }

        // The growing end rect becomes (endHeight - 2*marginPx)*marginRatio wide and centred: for
        // a 1080×1920 end rect at ratio 0.5 this is 60..1020.
        if (mode == this.position) {
            inset = this.width - (getEndRect().height() - marginPx * 2) * marginRatio;
            getEndRect().inset((int) (inset / 2f), marginPx);
        } else {
            // A shrinking end rect reuses the start rect's inset and shift, so it keeps the same
            // horizontal margin and moves with its quadrant.
            getEndRect().inset((int) (inset / 2f), marginPx);
            if (position % 2 == 0) {
                getEndRect().offset(shift, 0);
            } else {
                getEndRect().offset(-shift, 0);
            }
        }

        // This runs only after both rects are final. The current rect is a copy, so moving it
        // leaves the start rect intact.
        computeOffsets();
        setCurrentRect(new Rect(getStartRect()));
    }

    @Override
    public void advance(long elapsed) {
        // Once finished, the offsets are frozen.
        if (this.finished)
            return;

        progress = (float) this.elapsed / this.duration;
        // The ratio moves from lowerBound toward upperBound and is then clamped between them, in
        // either order of the bounds.
        float ratio = (lowerBound > upperBound)
                ? lowerBound - range * progress
                : lowerBound + range * progress;

        if (lowerBound > upperBound) {
            ratio = ratio < upperBound ? upperBound : Math.min(ratio, lowerBound);
        } else {
            ratio = ratio > upperBound ? upperBound : Math.max(ratio, lowerBound);
        }

        // Unlike FadeSlideEffect, the step is never halved, so the growing and shrinking pages
        // move at the same rate.
        float step = (float) elapsed / duration;

        float r = rightDelta * step * ratio;
        float t = topDelta * step * ratio;
        float l = leftDelta * step * ratio;
        float b = bottomDelta * step * ratio;

        // Truncation toward zero carries negative fractions too. With l = -1.7 twice, the first
        // call leaves the fraction at -0.7. The second reaches -1.4, adding -2 to the offset and
        // leaving -0.4.
        rightFraction += (r - (int) r);
        topFraction += (t - (int) t);
        leftFraction += (l - (int) l);
        bottomFraction += (b - (int) b);

        rightOffset += (int) r + (int) rightFraction;
        topOffset += (int) t + (int) topFraction;
        leftOffset += (int) l + (int) leftFraction;
        bottomOffset += (int) b + (int) bottomFraction;

        // This keeps each fraction strictly between -1 and 1.
        rightFraction -= (int) rightFraction;
        topFraction -= (int) topFraction;
        leftFraction -= (int) leftFraction;
        bottomFraction -= (int) bottomFraction;
    }

    @Override
    public Rect rectFor(int position) {
        // Once finished, or already equal to the end rect, a copy is returned without applying the
        // offsets.
        if (this.finished || Intrinsics.areEqual(getCurrentRect(), getEndRect()))
            return new Rect(getCurrentRect());

        getCurrentRect().set(
                getStartRect().left + leftOffset,
                getStartRect().top + topOffset,
                getStartRect().right + rightOffset,
                getStartRect().bottom + bottomOffset);

        int absRight = Math.abs(rightOffset);
        int absLeft = Math.abs(leftOffset);
        // The finish distances are measured from the rects on each call, and only the horizontal
        // edges count. If both distances are 0, this test never sets finished.
        int endRight = Math.abs(getEndRect().right - getStartRect().right);
        int endLeft = Math.abs(getEndRect().left - getStartRect().left);

        finished = (endRight > 0 && absRight >= endRight)
                || (endLeft > 0 && absLeft >= endLeft);

        // Snapping hides any overshoot from whole-pixel steps, so the last frame is exactly the
        // end rect.
        if (finished) {
            setCurrentRect(getEndRect());
        }

        return new Rect(getCurrentRect());
    }
}
