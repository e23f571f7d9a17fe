/*
 * Builds an animated letter from a vector or animated-vector XML resource and plays it with one
 * ValueAnimator of its own. create reads the XML, loads the vector through VectorDrawableCompat
 * and turns each supported objectAnimator of every target into a Target that points at one path of
 * that vector. setup then sizes the animator to the longest target. On every frame it turns the
 * animated fraction into milliseconds and lets each Target write path data or fill alpha into its
 * path before invalidating. Drawing, bounds, size, alpha and colour filter all go straight to the
 * vector, and registered callbacks hear when the animator ends.
 */
package app.cache.snow.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.PathParser;
import android.view.animation.LinearInterpolator;

import com.quamenix.kids.reader.views.animationdrawable.VectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

/**
 * A letter picture read from an {@code <animated-vector>} (or a plain {@code <vector>}) resource. Each
 * {@code <target>} names a path of the vector; its {@code <objectAnimator>}s change that path's
 * {@code pathData} (a morph between two path data strings with the same commands) or
 * {@code fillAlpha}. The morph map given to {@link #create} replaces the start and end path data of a
 * named target with a {@code Pair} of path data strings.
 */
public class AnimatedLetterDrawable extends Drawable implements Animatable {

    /**
     * Matches one number of path data: an optional minus, digits with an optional fraction or a
     * fraction alone, and an optional exponent. Commas, spaces and command letters fall outside
     * it, so interpolate keeps them as text.
     */
    private static final Pattern NUMBER = Pattern.compile("-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * Holds the vector, animator and targets, shared by create, setup, the animator's listeners
     * and Target.apply.
     */
    public final AnimatedLetterState state = new AnimatedLetterState();

    /**
     * The platform drawable the work would be handed to. This drawable animates its own paths, so
     * it stays null.
     */
    public Drawable animatedDrawable;

    /** Listener on the animator that tells the callbacks of the end; set by registerCallback. */
    public Animator.AnimatorListener listener;

    /**
     * Told in list order when the animator ends; the same callback added twice is told twice.
     */
    public ArrayList<AnimationCallback> callbacks = new ArrayList<>();

    /**
     * Returns null when any exception is thrown while reading the resource or its animations, or
     * when no vector was found. A vector root is itself the picture and stops the scan. An
     * animated-vector root names the picture, so its target children, which follow it in the
     * document, can look their paths up in it.
     */
    public static AnimatedLetterDrawable create(Context context, int resId, Map<String, Object> morph) {
        Resources res = context.getResources();
        AnimatedLetterDrawable drawable = new AnimatedLetterDrawable();
        try {
            XmlResourceParser parser = res.getXml(resId);
            try {
                int type;
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("vector".equals(parser.getName())) {
                        drawable.state.vectorDrawable = VectorDrawableCompat.create(res, resId);
                        break;
                    } else if ("animated-vector".equals(parser.getName())) {
                        drawable.state.vectorDrawable = VectorDrawableCompat.create(res,
                                VectorDrawableCompat.getResourceId(res, parser, android.R.attr.drawable));
                    } else if ("target".equals(parser.getName())) {
                        drawable.addTarget(res, VectorDrawableCompat.getString(res, parser, android.R.attr.name),
                                VectorDrawableCompat.getResourceId(res, parser, android.R.attr.animation), morph);
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (drawable.state.vectorDrawable == null) {
            return null;
        }
        // setup must run after every target is added, since the total duration is taken from them.
        drawable.setup();
        return drawable;
    }

    private void addTarget(Resources res, String name, int animationId, Map<String, Object> morph) throws Exception {
        // A target naming no path of the vector adds nothing.
        VectorDrawableCompat.VFullPath path = state.vectorDrawable.vectorState.rootGroup.pathMap.get(name);
        if (path == null) {
            return;
        }
        XmlResourceParser parser = res.getXml(animationId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !"objectAnimator".equals(parser.getName())) {
                    continue;
                }
                Target target = new Target();
                target.path = path;
                target.property = VectorDrawableCompat.getString(res, parser, android.R.attr.propertyName);
                target.startOffset = VectorDrawableCompat.getInt(res, parser, android.R.attr.startOffset, 0);
                target.duration = VectorDrawableCompat.getInt(res, parser, android.R.attr.duration, 300);
                target.repeatCount = VectorDrawableCompat.getInt(res, parser, android.R.attr.repeatCount, 0);
                target.reverse = VectorDrawableCompat.getInt(res, parser, android.R.attr.repeatMode, ValueAnimator.RESTART) == ValueAnimator.REVERSE;
                if ("pathData".equals(target.property)) {
                    // A Pair in the morph map under the target's name wins over the XML's
                    // valueFrom and valueTo; any other value there is ignored.
                    Object pair = morph == null ? null : morph.get(name);
                    if (pair instanceof Pair) {
                        target.from = String.valueOf(((Pair<?, ?>) pair).getFirst());
                        target.to = String.valueOf(((Pair<?, ?>) pair).getSecond());
                    } else {
                        target.from = VectorDrawableCompat.getString(res, parser, android.R.attr.valueFrom);
                        target.to = VectorDrawableCompat.getString(res, parser, android.R.attr.valueTo);
                    }
                    // Both ends must parse, or the drawable is not made.
                    PathParser.createPathFromPathData(target.from);
                    PathParser.createPathFromPathData(target.to);
                } else if ("fillAlpha".equals(target.property)) {
                    target.fromValue = VectorDrawableCompat.getFloat(res, parser, android.R.attr.valueFrom, 0f);
                    target.toValue = VectorDrawableCompat.getFloat(res, parser, android.R.attr.valueTo, 1f);
                } else {
                    // Properties other than pathData and fillAlpha are dropped.
                    continue;
                }
                state.targets.add(target);
            }
        } finally {
            parser.close();
        }
    }

    private void setup() {
        long total = 0;
        for (Target target : state.targets) {
            // A target ends after its offset plus one duration per run; for example, offset 100,
            // duration 300 and repeatCount 1 end at 700 ms. The longest target sets the animator's
            // length.
            total = Math.max(total, target.startOffset + target.duration * (target.repeatCount + 1));
        }
        final long totalDuration = total;
        state.animator.setDuration(totalDuration);
        // Linear, so the fraction maps evenly onto time and each Target keeps its own timing.
        state.animator.setInterpolator(new LinearInterpolator());
        state.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Converts the fraction back to ms of the whole timeline, e.g. 0.5 of 700 is 350
                // ms, and sets every target for that same moment.
                long time = (long) (animation.getAnimatedFraction() * totalDuration);
                for (Target target : state.targets) {
                    target.apply(time);
                }
                invalidateSelf();
            }
        });
    }

    public void registerCallback(AnimationCallback callback) {
        callbacks.add(callback);
        // The end listener is added once, however many callbacks register.
        if (listener == null) {
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A copy, since a callback may clear the list.
                    for (AnimationCallback c : new ArrayList<>(callbacks)) {
                        c.onDrawableEnd(AnimatedLetterDrawable.this);
                    }
                }
            };
            state.animator.addListener(listener);
        }
    }

    @Override
    public void start() {
        // A running animation is not restarted.
        if (!state.animator.isRunning()) {
            state.animator.start();
        }
    }

    @Override
    public void stop() {
        // end() jumps to the final values, so the update listener applies the last frame and the
        // end listener tells the callbacks.
        state.animator.end();
    }

    @Override
    public boolean isRunning() {
        return state.animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        state.vectorDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        state.vectorDrawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.vectorDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.vectorDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        state.vectorDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.vectorDrawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Path data between two path data strings with the same commands; shapes whose numbers do not
     * pair up switch from one to the other halfway.
     */
    static String interpolate(String from, String to, float fraction) {
        // At or beyond either end the strings come back untouched, so the first and last frames
        // show the exact path data.
        if (fraction <= 0f) {
            return from;
        }
        if (fraction >= 1f) {
            return to;
        }
        Matcher a = NUMBER.matcher(from);
        Matcher b = NUMBER.matcher(to);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (a.find()) {
            if (!b.find()) {
                // to ran out of numbers first. With unequal number counts, from is shown below 0.5
                // and to from 0.5 on.
                return fraction < 0.5f ? from : to;
            }
            float start = Float.parseFloat(a.group());
            float end = Float.parseFloat(b.group());
            // Letters and separators always come from from, and each number is padded with spaces;
            // e.g. M0,0L10,10 to M10,0L20,30 at 0.5 gives M 5.0 , 0.0 L 15.0 , 20.0 .
            out.append(from, last, a.start()).append(' ').append(start + (end - start) * fraction).append(' ');
            last = a.end();
        }
        // to has numbers left over.
        if (b.find()) {
            return fraction < 0.5f ? from : to;
        }
        return out.append(from.substring(last)).toString();
    }

    /**
     * Holds the vector that is drawn, an animator running from 0 to 1, and the targets in the
     * order their objectAnimators were read.
     */
    public static final class AnimatedLetterState {
        public VectorDrawableCompat vectorDrawable;
        public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        public final ArrayList<Target> targets = new ArrayList<>();
    }

    /** One objectAnimator of a target: what it changes on which path, and when. */
    public static final class Target {
        public VectorDrawableCompat.VFullPath path;
        public String property;
        public String from;
        public String to;
        public float fromValue;
        public float toValue;
        public long startOffset;
        public long duration;
        public int repeatCount;
        public boolean reverse;

        /**
         * Before startOffset runs is 0, so the start value holds. With duration 300, repeatCount 1
         * and reverse mode, time 450 is run 1 at 0.5, and 600 or later ends at fraction 0, back at
         * the start. A duration of 0 or less goes straight to the end of the last run.
         */
        void apply(long time) {
            // Repeats run one after another; in reverse mode every second run goes backwards.
            float runs = duration <= 0 ? repeatCount + 1 : Math.max(0f, Math.min(repeatCount + 1, (time - startOffset) / (float) duration));
            // Capped at repeatCount so the end time counts as fraction 1 of the last run, not
            // fraction 0 of one more.
            int run = Math.min((int) runs, repeatCount);
            float fraction = runs - run;
            if (reverse && run % 2 == 1) {
                fraction = 1f - fraction;
            }
            if ("pathData".equals(property)) {
                path.setPathData(interpolate(from, to, fraction));
            } else {
                // Written straight into the path's field; the update listener invalidates once all
                // targets are applied.
                path.mFillAlpha = fromValue + (toValue - fromValue) * fraction;
            }
        }
    }
}
