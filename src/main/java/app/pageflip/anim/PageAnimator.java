/*
 * Lazily builds one page-turn animation per slot, up to five, and keeps each slot's end rectangle
 * so a touch point can be mapped back to its slot. getAnimation creates an instance only the first
 * time a slot is requested, picking the class from pattern and the style field. Later calls return
 * that same instance, whatever arguments they pass. indexAt searches only the cached rectangles,
 * so it finds a slot only after that slot's animation was requested. style therefore has to be set
 * before the first request for a slot.
 */
package app.pageflip.anim;

import android.graphics.Rect;

import app.pageflip.anim.effects.FadeSlideEffect;
import app.pageflip.anim.effects.GlareSweepEffect;
import app.pageflip.anim.effects.SplitRectEffect;
import app.pageflip.anim.motion.BlurFadeAnimation;
import app.pageflip.anim.motion.LinearShiftAnimation;
import app.pageflip.anim.motion.SineWaveAnimation;
import app.pageflip.anim.motion.SlideAnimation;

/*
 * PageAnimator — manages and creates animations for each page region.
 */
public class PageAnimator {
    public final int width;
    public final int height;
    public final float ratio;

    public int style = -1;
    /**
     * Indexed by pageIndex, so callers must pass 0 to 4.
     */
    public PageTurnAnimation[] animations = new PageTurnAnimation[5];
    public Rect[] cachedRects = new Rect[5];

    public PageAnimator(int width, int height, float ratio) {
        this.width = width;
        this.height = height;
        this.ratio = ratio;
    }

    public PageTurnAnimation getAnimation(int pageIndex, int pattern, int flipIndex) {
        if (animations[pageIndex] == null) {
            // Slot 4 under pattern 6 takes this branch regardless of style.
            if (pattern == 6 && pageIndex == 4) {
                animations[pageIndex] = new FadeSlideEffect(width, height, pageIndex, 600L, 0F, flipIndex, ratio);
            } else {
                switch (style) {
                    case 0:
                    case 1:
                        // Styles 0 and 1 share one class; style is passed on and decides which
                        // side each quadrant enters from.
                        animations[pageIndex] = new LinearShiftAnimation(width, height, pageIndex, 400L, 0.5F, style, ratio);
                        break;
                    case 2:
                        animations[pageIndex] = new SineWaveAnimation(width, height, pageIndex, 800L, 0.5F, ratio);
                        break;
                    case 3:
                        animations[pageIndex] = new BlurFadeAnimation(width, height, pageIndex, 500L, -0.10F, true, ratio, true);
                        break;
                    case 20:
                        animations[pageIndex] = new SplitRectEffect(width, height, pageIndex, 500L, 0.5F, flipIndex, ratio);
                        break;
                    case 21:
                        // Under style 21 the flipped slot gets a 200 ms forward-mode blur, while
                        // every other slot gets a static 500 ms slide.
                        animations[pageIndex] = pageIndex == flipIndex ?
                                new BlurFadeAnimation(width, height, pageIndex, 200L, -0.10F, true, ratio, false) :
                                new SlideAnimation(width, height, pageIndex, 500L, -0.10F, ratio);
                        break;
                    case 23:
                        animations[pageIndex] = new GlareSweepEffect(width, height, pageIndex, 600L, 0F, flipIndex, ratio);
                        break;
                }
            }

            if (cachedRects[pageIndex] == null) {
                // Stores the animation's own end Rect object, not a copy, so indexAt sees the same
                // coordinates the animation ends at.
                cachedRects[pageIndex] = animations[pageIndex].getEndRect();
            }
        }
        return animations[pageIndex];
    }

    public int indexAt(int x, int y) {
        int i = 0;
        for (Rect r : cachedRects) {
            // The first match wins when rectangles overlap; slots never requested stay null and
            // are skipped.
            if (r != null && r.contains(x, y)) return i;
            i++;
        }
        return -1;
    }
}
