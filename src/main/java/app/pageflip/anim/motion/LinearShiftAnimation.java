/*
 * Slides each page quadrant from off-screen into its fitted end rectangle, moving the four edges
 * independently. In style 0 each quadrant starts beyond its outer corner; in style 1 the quadrants
 * enter from the left, top, bottom and right respectively. Only the end rectangle is fitted to
 * viewRatio, so start and end differ in size and the rect reshapes as it travels. advance adds
 * per-edge integer offsets, carrying sub-pixel remainders and scaling speed between lowerBound and
 * upperBound over the duration. rectFor applies these offsets to the start rectangle and ends the
 * animation when one of two inner edges has covered its extent.
 */
package app.pageflip.anim.motion;

import android.graphics.Rect;

import java.util.Objects;

import app.pageflip.anim.PageTurnAnimation;

/**
 * 拆解上下左右 4个
 */
public class LinearShiftAnimation extends PageTurnAnimation {

    /**
     * Absolute per-edge travel, used by rectFor as the finish distance; an extent of 0 never
     * counts as reached.
     */
    public final int topExtent, rightExtent, bottomExtent, leftExtent;

    public LinearShiftAnimation(int width, int height, int position, long durationMs, float factor, int style, float viewRatio) {
        super(width, height, position, durationMs, factor);
        int halfW = this.width / 2, halfH = this.height / 2;
        switch (style) {
            case 0 -> {
                setEndRect(switch (position) {
                    case 0 -> new Rect(0, 0, halfW, halfH);
                    case 1 -> new Rect(halfW, 0, this.width, halfH);
                    case 2 -> new Rect(0, halfH, halfW, this.height);
                    case 3 -> new Rect(halfW, halfH, this.width, this.height);
                    // For positions outside 0 to 3, style 0 ends at the full view minus a marginPx
                    // top-left inset, while style 1 ends at the full view.
                    default -> new Rect(0 + marginPx, 0 + marginPx, this.width, this.height);
                });

                setStartRect(switch (position) {
                    case 0 -> new Rect(-halfW, -halfH, 0, 0);
                    case 1 -> new Rect(this.width, -halfH, this.width + halfW, 0);
                    case 2 -> new Rect(-halfW, this.height, 0, this.height + halfH);
                    case 3 -> new Rect(this.width, this.height, this.width + halfW, this.height + halfH);
                    default -> new Rect(0, 0, this.width, this.height);
                });
            }
            case 1 -> {
                setEndRect(switch (position) {
                    case 0 -> new Rect(0, 0, halfW, halfH);
                    case 1 -> new Rect(halfW, 0, this.width, halfH);
                    case 2 -> new Rect(0, halfH, halfW, this.height);
                    case 3 -> new Rect(halfW, halfH, this.width, this.height);
                    default -> new Rect(0, 0, this.width, this.height);
                });
                setStartRect(switch (position) {
                    case 0 -> new Rect(-halfW, 0, 0, halfH);
                    case 1 -> new Rect(halfW, -halfH, this.width, 0);
                    case 2 -> new Rect(0, this.height, halfW, this.height + halfH);
                    case 3 -> new Rect(this.width, halfH, this.width + halfW, this.height);
                    default -> new Rect(0, 0, this.width, this.height);
                });
            }
        }

        // Same fitting and midline shift as the other quadrant animations, applied here to the end
        // rectangle only.
        float widenBy = (getEndRect().width() - (getEndRect().height() - 2 * marginPx) * viewRatio) / 2;
        getEndRect().inset((int) widenBy, marginPx);
        int i = (int) (widenBy - 2 * marginPx);
        if (position % 2 == 0) {
            getEndRect().offset(i, 0);
        } else {
            getEndRect().offset(-i, 0);
        }

        // Must follow the end rectangle's final inset and offset, or the deltas and extents would
        // aim at the unfitted quadrant.
        computeOffsets();
        setCurrentRect(new Rect(getStartRect()));

        rightExtent  = Math.abs(rightDelta);
        topExtent    = Math.abs(topDelta);
        leftExtent   = Math.abs(leftDelta);
        bottomExtent  = Math.abs(bottomDelta);
    }

    @Override
    public void advance(long frameIntervalMs) {
        if (finished) {
            return;
        }

        // Fraction scale factor [0, 1]
        float factor = elapsed / (float) duration;
        progress = factor;

        // 速度系数在 lowerBound 和 upperBound 之间线性变化
        float sustainedPower = (float) (lowerBound > upperBound ? lowerBound - range * factor : lowerBound + range * factor);
        sustainedPower = lowerBound > upperBound ?
                (sustainedPower < upperBound ? upperBound : (sustainedPower > lowerBound ? lowerBound : sustainedPower)) :
                (sustainedPower > upperBound ? upperBound : (sustainedPower < lowerBound ? lowerBound : sustainedPower));
        // The step per call is delta * frameIntervalMs/duration * multiplier. So frameIntervalMs
        // acts as the time since the previous call, in duration's unit.
        float timeProgress = frameIntervalMs / (float) duration;
        // Example: rightDelta 360, a 16 ms interval over 400 ms and multiplier 1.5 give rawRight
        // 21.6, so 21 px move now and 0.6 is carried.
        float rawRight = rightDelta * timeProgress * sustainedPower;
        float rawLeft = leftDelta * timeProgress * sustainedPower;
        float rawTop = topDelta * timeProgress * sustainedPower;
        float rawBottom = bottomDelta * timeProgress * sustainedPower;

        // The fractional parts add up across calls, and whole pixels move into the offset once
        // they reach 1, or -1 for negative deltas since casts truncate toward zero. No distance is
        // lost to rounding.
        rightFraction += rawRight - (int) rawRight; // fraction-only
        leftFraction += rawLeft - (int) rawLeft;
        topFraction += rawTop - (int) rawTop;
        bottomFraction += rawBottom - (int) rawBottom;

        int rightStep  = (int) rightFraction;
        int leftStep   = (int) leftFraction;
        int topStep    = (int) topFraction;
        int bottomStep = (int) bottomFraction;

        rightOffset  += rightStep  + (int) rawRight;
        leftOffset   += leftStep   + (int) rawLeft;
        topOffset    += topStep    + (int) rawTop;
        bottomOffset += bottomStep + (int) rawBottom;

        rightFraction  -= rightStep;
        leftFraction   -= leftStep;
        topFraction    -= topStep;
        bottomFraction -= bottomStep;
    }

    @Override
    public Rect rectFor(int frameIndex) {
        // Rect equality compares coordinates, so once current matches end nothing more is
        // recomputed.
        if (!finished && !Objects.equals(getCurrentRect(), getEndRect())) {
            getCurrentRect().set(getStartRect().left + leftOffset, getStartRect().top + topOffset,
                    getStartRect().right + rightOffset, getStartRect().bottom + bottomOffset);

            int rightOffset = Math.abs(this.rightOffset);
            int bottomOffset = Math.abs(this.bottomOffset);
            int leftOffset = Math.abs(this.leftOffset);
            int topOffset = Math.abs(this.topOffset);
            // Finished once an edge has covered its extent: 1 <= extent <= |offset|
            boolean finished = false;
            // Each quadrant checks its two edges nearest the centre and finishes on whichever
            // reaches its extent first. For example, style 1 position 0 has bottomExtent 20
            // against rightExtent 360, so the bottom edge ends it early and the rect then snaps to
            // the end rectangle.
            switch (position) {
                case 0 -> finished = 1 <= rightExtent && rightExtent <= rightOffset ||
                        1 <= bottomExtent && bottomExtent <= bottomOffset;
                case 1 -> finished = 1 <= leftExtent && leftExtent <= leftOffset ||
                        1 <= bottomExtent && bottomExtent <= bottomOffset;
                case 2 -> finished = 1 <= rightExtent && rightExtent <= rightOffset ||
                        1 <= topExtent && topExtent <= topOffset;
                case 3 -> finished = 1 <= leftExtent && leftExtent <= leftOffset ||
                        1 <= topExtent && topExtent <= topOffset;
                // Positions outside 0 to 3 finish on the first call and jump straight to the end
                // rectangle.
                default -> finished = true;
            }
            this.finished = finished;

            if (finished) {
                // currentRect now refers to the end Rect itself, which keeps the equality check
                // above true on later calls.
                setCurrentRect(getEndRect());
            }
        }
        return getCurrentRect();
    }
}
