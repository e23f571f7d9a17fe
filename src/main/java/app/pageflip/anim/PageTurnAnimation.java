/*
 * Holds the geometry and timing state that every page-region animation shares. Subclass
 * constructors set the start, end and current rectangles. On each frame, with elapsed updated,
 * advance(frameInterval) moves the state forward, rectFor returns where to draw, and isFinished
 * reports completion. computeOffsets turns the start and end rectangles into per-edge deltas, so
 * both must be set before it runs.
 */
package app.pageflip.anim;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.game.test.setup.tasks.ImageResolver;

import com.quamenix.kids.reader.GameApp;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public abstract class PageTurnAnimation {
    /**
     * 主游戏屏幕页切换动画服务类。
     */

    public final int width, height;
    public final int position;
    public final long duration;
    public final float lowerBound, upperBound, range;

    public int topOffset, rightOffset, bottomOffset, leftOffset;
    public int topDelta, rightDelta, bottomDelta, leftDelta;
    public float topFraction, rightFraction, bottomFraction, leftFraction;
    public Rect startRect, endRect;
    public Rect currentRect;

    public float progress = 0; // state variable, 0~1
    /**
     * Nothing in these classes advances elapsed; subclasses only read it to derive progress and
     * completion.
     */
    public long elapsed = 0; // state variable

    public boolean finished = false; // state
    public int frameCount = 0; // state

    public Paint paint = new Paint();

    /**
     * Ten density-independent pixels in device pixels, e.g. 20 at density 2. The field initializer
     * runs before the constructor body, so the app instance must exist when any animation is
     * built.
     */
    public final int marginPx = (int)(10 * GameApp.getInstance2().getResources().getDisplayMetrics().density);

    public PageTurnAnimation(int viewWidth, int viewHeight, int pagePosition, long durationMs, float factor) {
        this.width = viewWidth;
        this.height = viewHeight;
        this.position = pagePosition;
        this.duration = durationMs;

        // Maps factor to a speed range: 0.5 gives lowerBound 1.5, upperBound 0.5 and range 1.0;
        // -0.10 gives 0.10, 1.9 and 1.8; 0 gives 0, 2 and 2.
        this.lowerBound = factor > 0F ? 2 - factor : -factor;
        this.upperBound = factor > 0F ? factor : 2 + factor;
        this.range = Math.abs(lowerBound - upperBound);
    }

    public final void computeOffsets() {
        // Each delta is end minus start for one edge, so an edge moving right or down has a
        // positive delta.
        rightDelta = getEndRect().right - getStartRect().right;
        topDelta = getEndRect().top - getStartRect().top;
        leftDelta = getEndRect().left - getStartRect().left;
        bottomDelta = getEndRect().bottom - getStartRect().bottom;
    }

    public Object[] createPayload() { return new Object[1]; }

    public abstract void advance(long frameIntervalMs);

    public abstract Rect rectFor(int frameIndex);

    public boolean isFinished() { return this.finished; }

    public final Rect getStartRect() { return startRect; }

    public final Rect getEndRect() { return endRect; }

    public final Rect getCurrentRect() { return currentRect; }

    public final void setStartRect(@NotNull Rect startRect) {
        this.startRect = startRect;
    }

    public final void setEndRect(@NotNull Rect endRect) {
        this.endRect = endRect;
    }

    public final void setCurrentRect(@NotNull Rect currentRect) {
        this.currentRect = currentRect;
    }

    /*** 加载帧图片数据 */
    public Pair<Bitmap, Paint> loadFrame(int page, @NotNull ImageResolver imageResolver, int res) {
        // Returns the shared paint instance with each frame, so a change to paint affects every
        // frame from this animation.
        return new Pair<>(imageResolver.getImage(page, res), paint);
    }

}
