/*
 * Builds a Drawable by walking a compiled vector XML resource once. create copies the vector's
 * pixel size and viewport, then each path's data, colours, stroke width and fill alpha, into
 * vectorState. draw replays the stored paths on every call, scaled from the viewport to the
 * bounds, with one shared Paint. Fields in vectorState can be changed after create, and draw uses
 * whatever they hold at that time.
 */
package com.quamenix.kids.reader.views.animationdrawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A drawable read from a {@code <vector>} resource. Every {@code <path>} (groups are flattened, their
 * transforms are not applied) is drawn from its path data with its fill and stroke colours; named
 * paths are kept in {@code vectorState.rootGroup.pathMap} so that callers can recolour or reshape them.
 */
public class VectorDrawableCompat extends Drawable {

    /**
     * Changes made through these fields don't invalidate the drawable; they show at the next draw.
     */
    public final VectorState vectorState = new VectorState();

    /**
     * The cache-dirty flag of the drawable this mirrors. Paths are drawn afresh on every draw and no
     * picture is cached, so nothing here depends on it.
     */
    public boolean isDirty;

    /**
     * Style, colour, alpha and stroke width are all set again for each pass in draw, so no pass
     * inherits from the one before; the colour filter stays and applies to every path.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawable's overall alpha, 0 to 255; draw scales each path's own alpha by it.
     */
    private int alpha = 255;

    /**
     * Reads the resource in one pass, so a path appears in paths in document order, which is also
     * drawing order.
     */
    public static VectorDrawableCompat create(Resources res, int resId) throws IOException, XmlPullParserException {
        VectorDrawableCompat drawable = new VectorDrawableCompat();
        XmlResourceParser parser = res.getXml(resId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    VectorState state = drawable.vectorState;
                    // getDimension turns the dp value into pixels with the resources' density; a
                    // missing attribute gives 0.
                    state.width = (int) getDimension(res, parser, android.R.attr.width);
                    state.height = (int) getDimension(res, parser, android.R.attr.height);
                    // A missing viewport falls back to the pixel size: width 24dp at density 2
                    // gives width 48 and, with no viewportWidth, viewportWidth 48.
                    state.viewportWidth = getFloat(res, parser, android.R.attr.viewportWidth, state.width);
                    state.viewportHeight = getFloat(res, parser, android.R.attr.viewportHeight, state.height);
                } else if ("path".equals(parser.getName())) {
                    VFullPath path = new VFullPath();
                    path.name = getString(res, parser, android.R.attr.name);
                    // The path data is parsed here, once, so draw does no parsing.
                    path.setPathData(getString(res, parser, android.R.attr.pathData));
                    // A missing colour reads as 0 (transparent), which draw takes to mean no fill
                    // or no stroke.
                    path.mFillColor = getColor(res, parser, android.R.attr.fillColor);
                    path.mStrokeColor = getColor(res, parser, android.R.attr.strokeColor);
                    path.mStrokeWidth = getFloat(res, parser, android.R.attr.strokeWidth, 0f);
                    path.mFillAlpha = getFloat(res, parser, android.R.attr.fillAlpha, 1f);
                    drawable.vectorState.rootGroup.paths.add(path);
                    // An unnamed path is drawn but can't be looked up; a second path with the same
                    // name replaces the first in pathMap, while both stay in paths.
                    if (path.name != null) {
                        drawable.vectorState.rootGroup.pathMap.put(path.name, path);
                    }
                }
            }
        } finally {
            // Closing in finally frees the parser even when reading throws.
            parser.close();
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds or a zero viewport would give nothing to draw or an infinite scale below.
        if (bounds.isEmpty() || vectorState.viewportWidth <= 0 || vectorState.viewportHeight <= 0) {
            return;
        }
        // save and restoreToCount keep the translate and scale from reaching whatever is drawn on
        // the canvas afterwards.
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Maps viewport units to pixels: a 24-unit viewport in 96-pixel bounds is scaled by 4, and
        // stroke widths scale with it.
        canvas.scale(bounds.width() / vectorState.viewportWidth, bounds.height() / vectorState.viewportHeight);
        for (VFullPath path : vectorState.rootGroup.paths) {
            if (path.path == null) {
                continue;
            }
            // A colour of exactly 0 skips the fill.
            if (path.mFillColor != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(path.mFillColor);
                // setAlpha comes after setColor because setColor replaces the alpha with the
                // colour's own; with colour alpha 255, mFillAlpha 0.5 and drawable alpha 128, 255
                // × 0.5 × 128 / 255 = 64.
                paint.setAlpha((int) (Color.alpha(path.mFillColor) * path.mFillAlpha * alpha / 255));
                canvas.drawPath(path.path, paint);
            }
            if (path.mStrokeColor != 0 && path.mStrokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.mStrokeWidth);
                paint.setColor(path.mStrokeColor);
                // Integer arithmetic that rounds down: colour alpha 200 with drawable alpha 128
                // gives 25600 / 255 = 100.
                paint.setAlpha(Color.alpha(path.mStrokeColor) * alpha / 255);
                canvas.drawPath(path.path, paint);
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        // The pixel width from the vector tag, 0 when it had none.
        return vectorState.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return vectorState.height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the paths hold.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Each helper reads one attribute through a one-element TypedArray at index 0 and recycles it
     * after the read; a missing attribute gives null here.
     */
    public static String getString(Resources res, AttributeSet attrs, int attr) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    public static float getFloat(Resources res, AttributeSet attrs, int attr, float defaultValue) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        float value = a.getFloat(0, defaultValue);
        a.recycle();
        return value;
    }

    public static int getInt(Resources res, AttributeSet attrs, int attr, int defaultValue) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        int value = a.getInt(0, defaultValue);
        a.recycle();
        return value;
    }

    public static int getResourceId(Resources res, AttributeSet attrs, int attr) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        // Gives 0 when the attribute is missing or isn't a resource reference.
        int value = a.getResourceId(0, 0);
        a.recycle();
        return value;
    }

    /**
     * Transparent is the default, so a missing colour reads as 0.
     */
    private static int getColor(Resources res, AttributeSet attrs, int attr) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        int value = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
        return value;
    }

    private static float getDimension(Resources res, AttributeSet attrs, int attr) {
        TypedArray a = res.obtainAttributes(attrs, new int[]{attr});
        float value = a.getDimension(0, 0f);
        a.recycle();
        return value;
    }

    /**
     * width and height are in pixels; the viewport is in path units, the space the path data is
     * written in.
     */
    public static class VectorState {
        public int width;
        public int height;
        public float viewportWidth;
        public float viewportHeight;
        public final VGroup rootGroup = new VGroup();
    }

    public static class VGroup {
        /** All paths in drawing order. */
        public final ArrayList<VFullPath> paths = new ArrayList<>();
        /** The named paths, by name. */
        public final Map<String, VFullPath> pathMap = new HashMap<>();
    }

    /**
     * pathData keeps the source text next to the parsed Path; setting both through setPathData
     * keeps them in step.
     */
    public static class VFullPath {
        public String name;
        public String pathData;
        public Path path;
        public int mFillColor;
        public int mStrokeColor;
        public float mStrokeWidth;
        public float mFillAlpha = 1f;

        public void setPathData(String pathData) {
            this.pathData = pathData;
            // Null data leaves path null, and draw skips such a path.
            this.path = pathData == null ? null : PathParser.createPathFromPathData(pathData);
        }
    }
}
