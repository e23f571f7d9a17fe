/*
 * Moves each page quadrant vertically into place while swinging it sideways along a sine curve.
 * Top-row quadrants start below the view and bottom-row ones above it, each travelling about
 * height pixels to its fitted end rectangle. advance adds a time-proportional step to the shared
 * top/bottom offset with sub-pixel carry, then derives the sideways offset from the distance
 * travelled. rectFor applies the offsets and finishes, snapping to the end rectangle, once the
 * travel reaches height.
 */
package app.pageflip.anim.motion;

import android.graphics.Rect;

import java.util.Objects;

import app.pageflip.anim.PageTurnAnimation;

/**
 * 上下滑动, 同时左右按正弦摆动 ;
 * Sine — horizontal displacement follows a sine wave while the page slides vertically.
 */
public final class SineWaveAnimation extends PageTurnAnimation {
    public final int direction;

    public SineWaveAnimation(int width, int height, int position, long durationMs, float factor, float viewRatio) {
        super(width, height, position, durationMs, factor);

        // Odd positions swing with a positive sign and even ones mirrored.
        direction = this.position % 2 > 0 ? 1 : -1;
        int halfW = this.width / 2;
        int halfH = this.height / 2;

        setEndRect(switch (position) {
            case 0 -> new Rect(0, 0, halfW, halfH);
            case 1 -> new Rect(halfW, 0, this.width, halfH);
            case 2 -> new Rect(0, halfH, halfW, this.height);
            case 3 -> new Rect(halfW, halfH, this.width, this.height);
            default -> new Rect(0, 0, this.width, this.height);
        });

        setStartRect(switch (position) {
            case 0 -> new Rect(0, this.height, halfW, this.height + halfH);
            case 1 -> new Rect(halfW, this.height, this.width, this.height + halfH);
            case 2 -> new Rect(0, -halfH, halfW, 0);
            case 3 -> new Rect(halfW, -halfH, this.width, 0);
            default -> new Rect(0, 0, this.width, this.height);
        });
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

        computeOffsets();
        setCurrentRect(new Rect(getStartRect()));
    }

    @Override
    public void advance(long frameIntervalMs) {
        if (finished) return;

        float elapsed = this.elapsed;
        long duration = this.duration;
        float timeProgress = elapsed / duration;
        progress = timeProgress;

        // No speed multiplier here: each call moves topDelta × interval / duration, e.g. -600 ×
        // 16/500 = -19.2 px.
        float rawTop = topDelta * ((float) frameIntervalMs / duration);

        // The remainder keeps its sign, so the carry works for both upward and downward travel.
        // The bottom offset always equals the top offset, keeping the height fixed.
        float num = rawTop % 1 + topFraction;
        topFraction = num;
        bottomFraction = num;

        int rawInt = (int) rawTop;
        int half = (int) num;
        float frac = num - half;
        topFraction = frac;
        int newTopOffset = rawInt + half + topOffset;
        topOffset = newTopOffset;
        bottomOffset = newTopOffset;

        // 直接用 height*1.5 对应 270 度, 从上 -> 中 -> 下
        double y = Math.sin(Math.toRadians(270.0 / (height * 1.5) * (topOffset + frac))) / 2;

        // 如果不想x = 0，改用实数舍入避免截断为 0, 而是 Math.rint 四舍五入就可以了
        leftOffset = rightOffset = (int) Math.rint(width / 2 * y) * direction; // 反相控制
    }

    @Override
    public Rect rectFor(int frameIndex) {
        if (!finished && !Objects.equals(getCurrentRect(), getEndRect())) {
            getCurrentRect().set(getStartRect().left + leftOffset, getStartRect().top + topOffset,
                    getStartRect().right + rightOffset, getStartRect().bottom + bottomOffset);

            // Finishing is decided by distance, not time, so it depends on how many advance steps
            // have run.
            boolean finished = Math.abs(topOffset) >= height;
            this.finished = finished;

            if (finished) {
                setCurrentRect(getEndRect());
            }
        }
        return getCurrentRect();
    }
}
