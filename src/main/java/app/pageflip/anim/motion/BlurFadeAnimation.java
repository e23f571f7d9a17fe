/*
 * Keeps a page quadrant in place while its image is Gaussian-blurred, the radius rising from 0 to
 * 15 in forward mode or falling from 15 to 0 in reverse. advance and rectFor derive progress from
 * elapsed and set blurRadius. loadFrame then filters the resolver's image at that radius and keeps
 * the result in cachedBitmap. In forward mode, once finished, isFinished stores that bitmap back
 * in the resolver under this position and sets resolverCached, after which loadFrame stops
 * filtering. Forward mode also pulses the rectangle outward and back, while reverse returns the
 * fixed start rectangle.
 */
package app.pageflip.anim.motion;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.game.test.setup.tasks.ImageResolver;
import app.pageflip.anim.PageTurnAnimation;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.utils.BitmapProcessing;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Gaussian 模糊 + Fade
 */
public class BlurFadeAnimation extends PageTurnAnimation {

    public final boolean reverse;
    public Bitmap cachedBitmap;
    public final float maxBlurRadius;
    public float blurRadius;
    /**
     * Largest outward pulse, 5 dp in pixels, e.g. 10 px at density 2.
     */
    public final float maxShiftPx;
    public ImageResolver resolver;
    public boolean resolverCached;
    public final boolean blur;

    /* 可以初始化两个参数, 动态设置模糊度, 反向模糊度 */
    public BlurFadeAnimation(int width, int height, int position, long durationMs, float pFactor, boolean blur, float viewRatio, boolean reverse) {
        super(width, height, position, durationMs, pFactor);
        this.reverse = reverse;
        maxBlurRadius = 15F;
        blurRadius = maxBlurRadius;
        this.blur = blur;
        maxShiftPx = 5 * GameApp.getInstance2().getResources().getDisplayMetrics().density;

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

        // Fits the quadrant to viewRatio inside a marginPx border. With width 800, height 600,
        // margin 20 and ratio 0.75, widenBy is (400 - 260*0.75)/2 = 102.5, so position 0 becomes
        // (102, 20, 298, 280).
        float widenBy = (getEndRect().width() - (getEndRect().height() - 2 * marginPx) * viewRatio) / 2;
        getEndRect().inset((int) widenBy, marginPx);
        getStartRect().inset((int) widenBy, marginPx);

        // Shifts even positions right and odd ones left so the inner edge ends 2*marginPx from the
        // vertical midline. In the example i is 62 and position 0 becomes (164, 20, 360, 280), 40
        // px left of x = 400.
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
    public boolean isFinished() {
        // Runs on every call after finishing, writing the last blurred bitmap to the resolver for
        // this position.
        if (!reverse && cachedBitmap != null
                && resolver != null && finished) {
            resolver.setBitmap(position, cachedBitmap);
            resolverCached = true;
        }
        return finished;
    }

    @Override
    public Pair<Bitmap, Paint> loadFrame(int frameIndex, @NotNull ImageResolver imageResolver, int res) {
        // The res argument is not used; the image is always requested with -1.
        Bitmap bitmap = imageResolver.getImage(frameIndex, -1);
        if (blur && blurRadius > 0F && !resolverCached) {
            if (blurRadius > maxBlurRadius) {
                blurRadius = maxBlurRadius;
            }
            if (blurRadius < 0F) {
                blurRadius = 0F;
            }
            // Forces the first forward frame to a zero radius even though blurRadius starts at 15
            // from the constructor.
            if (!reverse && progress == 0) {
                blurRadius = 0F;
            }

            try {
                // Border width and corner radius from the resolver are halved for the filter
                // options.
                Bitmap newBitmap = BitmapProcessing.INSTANCE.processGaussianFilter(bitmap, blurRadius, imageResolver.getThumbWidth(),
                        new BitmapProcessing.BlurOptions(imageResolver.getBorderWidth() / 2, imageResolver.getBorderColor(), imageResolver.getCornerRadius() / 2));
                // Overwritten on each filtered frame, with null as well, so isFinished hands back
                // only a non-null latest result.
                cachedBitmap = newBitmap; // 默认缓存
                // Only forward mode records the resolver, so reverse mode never hands its bitmap
                // back.
                if (!reverse) {
                    resolver = imageResolver;
                }
                if (newBitmap != null) {
                    bitmap = newBitmap;
                }
            } catch (Exception e) {
                // On failure the unfiltered image is returned and cachedBitmap keeps its previous
                // value.
                e.printStackTrace();
            }
        }
        return new Pair<>(bitmap, paint);
    }

    @Override
    public void advance(long frameIntervalMs) {
        long elapsed = this.elapsed;
        long duration = this.duration;
        // progress can exceed 1 because finishing waits for 110% of duration. With duration 500,
        // elapsed 250 gives radius 7.5 in either mode; elapsed 550 gives progress 1.1, clamped to
        // 15 forward and 0 in reverse.
        progress = (float) elapsed / duration;
        if (reverse) {
            blurRadius = maxBlurRadius - (float) ((progress) * maxBlurRadius);
            if (blurRadius <= 0F) {
                blurRadius = 0F;
            }
        } else {
            blurRadius = (float) (progress * maxBlurRadius);
            if (blurRadius >= maxBlurRadius) {
                blurRadius = maxBlurRadius;
            }
        }
        // Finished only when elapsed is past 1.1 × duration, e.g. above 550 for 500 ms.
        finished = elapsed > duration * 1.1;
    }

    @Override
    public Rect rectFor(int frameIndex) {
        long elapsed = this.elapsed;
        long duration = this.duration;
        // Recomputed here as well, so the rectangle and final radius follow elapsed even without a
        // preceding advance call.
        progress = (float) elapsed / duration;
        finished = elapsed > duration * 1.1;

        if (reverse) {
            if (finished) {
                blurRadius = 0F;
            }
        } else {
            if (finished) {
                blurRadius = maxBlurRadius;
            }
        }

        if (reverse) {
            // Returns a fresh copy on each call; currentRect is left untouched in reverse mode.
            return new Rect(getStartRect());
        }

        // 脉动（先放大再还原）
        float pulse = progress;
        // Folds progress into a triangle: 0.25 gives pulse 0.5, 0.5 gives 1 and 1 gives 0.
        // Progress above 1 goes negative and is clamped to 0.
        if (pulse >= 0.5) {
            pulse = 1 - pulse;
        }
        if (pulse < 0.0f) {
            pulse = 0.0f;
        }
        pulse = pulse * 2;    // 2倍开区间
        // Rebuilt from the start rect on each call so the inset does not accumulate. With
        // maxShiftPx 10 and pulse 0.5, i is -5 and the rect grows 5 px on every side.
        setCurrentRect(new Rect(getStartRect()));
        int i = - (int) (maxShiftPx * pulse);
        getCurrentRect().inset(i, i);
        return getCurrentRect();
    }
}
