/*
 * Shows a page quadrant fitted to viewRatio and held still for the duration; its start and end
 * rectangles are identical and currentRect is never changed after construction. advance only turns
 * elapsed into progress and sets finished, and rectFor ignores time entirely.
 */
package app.pageflip.anim.motion;

import android.graphics.Rect;

import app.pageflip.anim.PageTurnAnimation;

/*
 * Slide — the page region stays in place; the animation ends once the duration has elapsed.
 */
public class SlideAnimation extends PageTurnAnimation {

    public SlideAnimation(int width, int height, int position, long durationMs, float pFactor, float viewRatio) {
        super(width, height, position, durationMs, pFactor);

        int halfW = this.width / 2, halfH = this.height / 2;

        setEndRect(switch (position) {
            case 0 -> new Rect(0, 0, halfW, halfH);
            case 1 -> new Rect(halfW, 0, this.width, halfH);
            case 2 -> new Rect(0, halfH, halfW, this.height);
            case 3 -> new Rect(halfW, halfH, this.width, this.height);
            default -> new Rect(0, 0, this.width, this.height);
        });

        setStartRect(switch (position) {
            case 0 -> new Rect(0, 0, halfW, halfH);
            case 1 -> new Rect(halfW, 0, this.width, halfH);
            case 2 -> new Rect(0, halfH, halfW, this.height);
            case 3 -> new Rect(halfW, halfH, this.width, this.height);
            default -> new Rect(0, 0, this.width, this.height);
        });

        // Same viewRatio fitting and midline shift as the other quadrant animations, applied to
        // both rectangles so they stay equal.
        float widenBy = (getEndRect().width() - (getEndRect().height() - 2 * marginPx) * viewRatio) / 2;
        getEndRect().inset((int) widenBy, marginPx);
        getStartRect().inset((int) widenBy, marginPx);

        int i = (int) (widenBy - 2 * marginPx);
        if (position % 2 == 0) {
            getEndRect().offset(i, 0);
            getStartRect().offset(i, 0);
        } else {
            getEndRect().offset(-i, 0);
            getStartRect().offset(-i, 0);
        }

        setCurrentRect(new Rect(getStartRect()));
    }

    @Override
    public void advance(long frameIntervalMs) {
        if (finished) return;
        progress = (float) elapsed / duration;
        // Ends at exactly the duration, e.g. elapsed 500 for 500 ms; later calls return early
        // without updating progress.
        finished = progress >= 1F;
    }

    @Override
    public Rect rectFor(int frameIndex) {
        // Returns a new copy on each call, so a caller that changes the result leaves the start
        // rectangle intact.
        return new Rect(getStartRect());
    }
}
