/*
 * Holds letter views together with the word they spell, finds another view whose rotated outline
 * overlaps a given one, and replays each view's animation in a staggered sequence after the word's
 * audio starts. The nested CollisionHelper does the geometry. It provides axis-aligned rect
 * overlap tests and searches over candidate rects. It also provides a region-based collision test
 * that turns each view's rotated bounds into a Region clipped to the screen. findCollision relies
 * on that region test and skips the view itself and any completed view.
 */
package app.wordgame.letters;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import app.game.screen.practice.LetterView;

import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class LetterViewList<T extends LetterView> extends ArrayList<T> {
    public Word currentWord;
    /**
     * One shared instance; findOverlappingRect calls intersects through it rather than through
     * this.
     */
    public static final CollisionHelper helper = new CollisionHelper();

    @Override
    public final boolean contains(Object o) {
        // These overrides only search for LetterView arguments; any other object gives false or -1
        // without searching.
        return o instanceof LetterView ? super.contains((LetterView)o) : false;
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof LetterView ? super.remove((LetterView)o) : false;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof LetterView ? super.lastIndexOf((LetterView)o) : -1;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof LetterView ? super.indexOf((LetterView)o) : -1;
    }

    /**
     * Returns the first view in list order that is not lv itself (by identity), is not completed
     * and whose rotated region overlaps lv's, or null when none does.
     */
    public final T findCollision(T lv) {
        Intrinsics.checkNotNullParameter(lv, "lv");
        app.util.ActivityHelper.log(this, "find collision method start", null);
        Iterator<T> iterator = this.iterator();

        T letterView;
        // The nested loops apply the checks in order: identity with lv first, then completed, then
        // the region collision.
        do {
            do {
                do {
                    if(!iterator.hasNext()) {
                        return null;
                    }

                    T candidate = iterator.next();
                    StringBuilder builder = (new StringBuilder()).append("find collision method ").append(lv.getChar()).append("   ").append(candidate.getChar()).append("   ");
                    Intrinsics.checkNotNullExpressionValue(candidate, "letterView");
                    // collides is also evaluated here for the log line, so region building runs
                    // for every candidate, including lv and completed views that are then skipped.
                    app.util.ActivityHelper.log(this, builder.append(helper.collides(lv, candidate)).toString(), null);
                    letterView = candidate;
                } while(lv == letterView);
            } while(letterView.completed);
        } while(!helper.collides((View)lv, letterView));
        return letterView;
    }

    /**
     * The word's audio is started before any view animation is scheduled; with no current word,
     * only the animations run.
     */
    public final void animateStagger() {
        Word word = this.currentWord;
        if (word != null) {
            word.playWord();
        }

        Iterable<T> views = this;
        int index = 0;
        Iterator<T> iterator = views.iterator();

        while(iterator.hasNext()) {
            LetterView view = iterator.next();
            LetterViewRefresher refresher = new LetterViewRefresher(view);
            Runnable runnable = refresher;
            // Each view starts 100 ms after the previous one.
            long delay = (long)(index++ * 100);
            // postDelayed runs the refresher on the view's UI thread; the first view has delay 0
            // but is still posted rather than run inline, and the fourth starts at 300 ms.
            view.postDelayed(runnable, delay);
        }

    }

    public static final class CollisionHelper {

        // Returns the rect of the first other view in the list that overlaps the given rect.
        public final Rect findOverlappingRect(Rect rect, LetterViewList list, LetterView exclude) {
            // exclude is matched by identity.
            for (LetterView letterView : (LetterViewList<LetterView>) list) {
                if (letterView == exclude) {
                    continue;
                }
                Rect other = letterView.getRect();
                // This is the axis-aligned test on each view's rect, so rotation is ignored here,
                // unlike in collides.
                if (helper.intersects(rect, other)) {
                    return other;
                }
            }
            return null;
        }

        public final boolean intersects(Rect rect1, Rect rect2) {
            Intrinsics.checkNotNullParameter(rect1, "rect1");
            Intrinsics.checkNotNullParameter(rect2, "rect2");
            // Strict comparisons mean touching edges do not overlap: with rect1 at left 0, width
            // 10 and rect2 at left 10, the test 0 + 10 > 10 fails.
            return rect1.left < rect2.left + rect2.width() && rect1.left + rect1.width() > rect2.left && rect1.top < rect2.top + rect2.height() && rect1.top + rect1.height() > rect2.top;
        }

        /**
         * Returns the first rect in array order that overlaps rect1; an empty array gives null.
         */
        public final Rect findFirstOverlap(Rect rect1, Rect... rects) {
            Intrinsics.checkNotNullParameter(rect1, "rect1");
            Intrinsics.checkNotNullParameter(rects, "rects");
            Rect[] rect = rects;
            int length = rect.length;

            for(int i = 0; i < length; ++i) {
                Rect range = rect[i];
                if (this.intersects(rect1, range)) {
                    return range;
                }
            }
            return null;
        }

        /**
         * Same scan as findFirstOverlap, but it reports only whether any rect overlaps.
         */
        public final boolean hasOverlap(Rect rect1, Rect... rects) {
            Intrinsics.checkNotNullParameter(rect1, "rect1");
            Intrinsics.checkNotNullParameter(rects, "rects");
            Rect[] rect = rects;
            int length = rect.length;

            for(int i = 0; i < length; ++i) {
                Rect range = rect[i];
                if (this.intersects(rect1, range)) {
                    return true;
                }
            }

            return false;
        }

        public final boolean collides(View view1, View view2) {
            Intrinsics.checkNotNullParameter(view1, "view1");
            Intrinsics.checkNotNullParameter(view2, "view2");
            app.util.ActivityHelper.log(this, "region collisions " + view1 + "   " + view2, null);
            Region region1 = getRegion(view1);
            Region  region2  = getRegion(view2);
            // quickReject gives a cheap exit when the bounds are disjoint; op with INTERSECT
            // replaces region1 with the intersection and returns true when it is non-empty, which
            // is harmless because region1 is freshly built.
            if (!region1.quickReject(region2) && region1.op(region2, Region.Op.INTERSECT)) {
                return true;
            } else {
                return false;
            }
        }

        public final Point mapPoint(Matrix matrix, float x, float y) {
            float[] point = new float[]{x, y};
            matrix.mapPoints(point);
            // The int casts truncate toward zero, so 12.9 becomes 12.
            return new Point((int)point[0], (int)point[1]);
        }

        // Region covered by the view, taking its rotation around its center into account.
        public final Region getRegion(View v) {
            Matrix matrix = new Matrix();
            // The pivot is the center of the measured size at the view's getX/getY position; the
            // halving is integer division, so a width of 101 pivots at 50.
            matrix.setRotate(v.getRotation(), v.getX() + (float)(v.getMeasuredWidth() / 2), v.getY() + (float)(v.getMeasuredHeight() / 2));
            Path p = new Path();
            Point p1 = this.mapPoint(matrix, v.getX(), v.getY());
            Point p2 = this.mapPoint(matrix, v.getX() + (float)v.getMeasuredWidth(), v.getY());
            Point p3 = this.mapPoint(matrix, v.getX() + (float)v.getMeasuredWidth(), v.getY() + (float)v.getMeasuredHeight());
            Point p4 = this.mapPoint(matrix, v.getX(), v.getY() + (float)v.getMeasuredHeight());
            p.moveTo((float)p1.x, (float)p1.y);
            p.lineTo((float)p2.x, (float)p2.y);
            p.lineTo((float)p3.x, (float)p3.y);
            p.lineTo((float)p4.x, (float)p4.y);
            Region  r = new Region();
            // setPath clips the shape to the screen rectangle, so any part at negative coordinates
            // or beyond the display does not count toward a collision.
            r.setPath(p, new Region(0, 0, GameApp.getInstance2().getResources().getDisplayMetrics().widthPixels, GameApp.getInstance2().getResources().getDisplayMetrics().heightPixels));
            return r;
        }

        // Eight candidate rects around rect1, sized from rect2.
        public final Rect[] getNeighborRects(Rect rect1, Rect rect2) {
            Intrinsics.checkNotNullParameter(rect1, "rect1");
            Intrinsics.checkNotNullParameter(rect2, "rect2");
            // Worked example: rect1 at left 100, top 50, 40x40 and rect2 30x20 give buffer 35 and
            // verticalBuffer 25, so the first rect spans 65..95 by 50..70, left of rect1 with a 5
            // px gap. The eight rects go clockwise from the left: top-left, top, top-right, right,
            // bottom-right, bottom and bottom-left.
            int buffer = rect2.width() + 5;
            int verticalBuffer = rect2.height() + 5;
            return new Rect[]{new Rect(rect1.left - buffer, rect1.top, rect1.left - buffer + rect2.width(), rect1.top + rect2.height()), new Rect(rect1.left - buffer + 0, rect1.top - verticalBuffer + 0, rect1.left - buffer + 0 + rect2.width(), rect1.top - verticalBuffer + 0 + rect2.height()), new Rect(rect1.left, rect1.top - verticalBuffer, rect1.left + rect2.width(), rect1.top - verticalBuffer + rect2.height()), new Rect(rect1.left + buffer, rect1.top - verticalBuffer + 0, rect1.left + rect1.width() + 5 - 0 + rect2.width(), rect1.top - verticalBuffer + 0 + rect2.height()), new Rect(rect1.left + buffer, rect1.top, rect1.left + rect1.width() + 5 + rect2.width(), rect1.top + rect2.height()), new Rect(rect1.left + buffer - 0, rect1.top + verticalBuffer - 0, rect1.left + rect1.width() + 5 - 0 + rect2.width(), rect1.top + rect1.height() + 5 - 0 + rect2.height()), new Rect(rect1.left, rect1.top + verticalBuffer, rect1.left + rect2.width(), rect1.top + rect1.height() + 5 + rect2.height()), new Rect(rect1.left - buffer + 0, rect1.top + verticalBuffer, rect1.left - buffer + 0 + rect2.width(), rect1.top + rect1.height() + 5 - 0 + rect2.height())};
        }

        public CollisionHelper() {
        }
    }
}
