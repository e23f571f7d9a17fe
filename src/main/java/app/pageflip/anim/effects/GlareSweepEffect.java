/*
 * Sweeps a diagonal glare band across a page rect that never moves, bounded by a rounded border
 * path. The constructor sizes the page from its height and marginRatio, builds the rounded path
 * inset by the border width, and sets the glare to travel twice the glare area's width over the
 * duration. createPayload builds a transparent–colour–transparent gradient centred on a point
 * moved by glareStep*elapsed. It returns the paint, the path and two points for a caller to draw.
 * advance only marks the animation finished when progress reaches 1, and rectFor always returns
 * the held current rect.
 */
package app.pageflip.anim.effects;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import app.pageflip.anim.PageTurnAnimation;
import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;

public final class GlareSweepEffect extends PageTurnAnimation {

    /**
     * The gradient spans 2*glareRadius = 400 px along its direction, centred on the glare point.
     */
    public final float strokeWidth = 400f;
    public final float glareRadius = strokeWidth / 2f;
    public final Paint glarePaint;
    public final int borderWidth;
    public final int cornerRadius;
    public Path borderPath;
    public Rect glareRect;
    /**
     * glareStep is pixels of travel per unit of elapsed. Example: a glare area 1400 px wide with
     * duration 1000 gives 2.8.
     */
    public float glareStep;
    /**
     * glareAngle sets the direction of the gradient axis. For any positive glareStep it is π/2 -
     * (-π/4 - π/2) = 5π/4.
     */
    public double glareAngle;

    public GlareSweepEffect(int width, int height, int position, long duration, float range, int mode, float marginRatio) {
        super(width, height, position, duration, range);

        glarePaint = new Paint();
        glarePaint.setStrokeWidth(strokeWidth);

        // Resource dimensions come back in pixels as floats and are truncated here.
        borderWidth = (int) GameApp.getInstance2().getResources().getDimension(R.dimen.level_border);
        cornerRadius = (int) GameApp.getInstance2().getResources().getDimension(R.dimen.level_corner_radius);
        // The inherited paint field gets its own Paint, separate from the glare paint.
        paint = new Paint();

        int halfWidth = this.width / 2;
        int halfHeight = this.height / 2;

        // Fixed fullscreen rect for this effect
        setStartRect(new Rect(0, 0, halfWidth * 2, halfHeight * 2));
        // The end rect is copied before the start rect is inset, so only the start rect shrinks.
        setEndRect(new Rect(getStartRect()));

        // Margin inset
        float inset = getStartRect().height() - marginPx * 2;
        inset = (this.width - inset * marginRatio) / 2f;
        // As in FadeSlideEffect, the start rect becomes (height - 2*marginPx)*marginRatio wide and
        // centred horizontally.
        getStartRect().inset((int) inset, marginPx);
        setCurrentRect(getStartRect());

        // Glare area extends 200px beyond the current rect on every side
        glareRect = new Rect(getCurrentRect());
        // A negative inset grows the rect, so the glare area is at least 400 px wide and tall.
        glareRect.inset(-200, -200);

        // --- Build border path ---
        float borderTop = getCurrentRect().top + borderWidth;
        float borderBottom = getCurrentRect().bottom - borderWidth;
        float borderRight = getCurrentRect().right - borderWidth;
        float borderLeft = getCurrentRect().left + borderWidth;

        float cornerRadiusX = cornerRadius;
        float cornerRadiusY = cornerRadius;

        // Clamping corner radius
        if (cornerRadiusX < 0) cornerRadiusX = 0;
        if (cornerRadiusY < 0) cornerRadiusY = 0;

        float centerWidth = borderRight - borderLeft;
        float centerHeight = borderBottom - borderTop;

        if (cornerRadiusX > centerWidth / 2) cornerRadiusX = centerWidth / 2;
        if (cornerRadiusY > centerHeight / 2) cornerRadiusY = centerHeight / 2;

        float corDeltaX = cornerRadiusX * 2f;
        float corDeltaY = cornerRadiusY * 2f;

        // These are the straight-edge lengths left between the two corners on each side.
        float cenDeltaX = centerWidth - corDeltaX;
        float cenDeltaY = centerHeight - corDeltaY;

        borderPath = new Path();

        // move to start position
        borderPath.moveTo(borderRight, borderTop + cornerRadiusY);

        // right upper cornerRadius
        borderPath.rQuadTo(0, -cornerRadiusY, -cornerRadiusX, -cornerRadiusY);

        // upper border
        borderPath.rLineTo(-cenDeltaX, 0);

        // left upper cornerRadius
        borderPath.rQuadTo(-cornerRadiusX, 0, -cornerRadiusX, cornerRadiusY);

        // left border
        borderPath.rLineTo(0, cenDeltaY);

        // left bottom cornerRadius
        borderPath.rQuadTo(0, cornerRadiusY, cornerRadiusX, cornerRadiusY);

        // bottom border
        borderPath.rLineTo(cenDeltaX, 0);

        // right bottom cornerRadius
        borderPath.rQuadTo(cornerRadiusX, 0, cornerRadiusX, -cornerRadiusY);

        // right border
        borderPath.rLineTo(0, -cenDeltaY);

        // Closing joins the last right-edge segment back to the start point.
        borderPath.close();

        // Glare movement step size
        glareStep = glareRect.width() * 2f / duration;

        // Angle of the gradient across the glare band
        glareAngle = Math.PI / 2d
                - (Math.atan2(glareRect.top - (glareRect.top + glareStep),
                glareRect.left + glareStep - glareRect.left)
                - Math.atan2((glareRect.top + glareStep) - glareRect.top,
                glareRect.left - glareRect.left));

        // This runs after both rects are final. None of this class's own methods read the deltas
        // it produces.
        computeOffsets();
    }

    @Override
    public Object[] createPayload() {

        // The glare point keeps the left edge of the glare area and moves down by
        // glareStep*elapsed. With step 2.8 and elapsed 500, it sits 1400 px below the top.
        int currentX = glareRect.left;
        long currentY = (long) (glareStep * elapsed) + glareRect.top;

        // LinearGradient start/end points
        float startX = (float) (currentX - glareRadius * Math.sin(glareAngle));
        // Since sin and cos of 5π/4 are both -√2/2, the start point lies down-right of the glare
        // point and the end point up-left, about 141 px each way.
        float startY = (float) ((float) currentY - glareRadius * Math.cos(glareAngle));
        float endX = (float) (currentX + glareRadius * Math.sin(glareAngle));
        float endY = (float) ((float) currentY + glareRadius * Math.cos(glareAngle));

        // A colour int of 0 is fully transparent, so the glare colour appears only in the middle
        // of the band.
        int colors[] = new int[]{
                0,
                GameApp.getInstance2().getResources().getColor(R.color.glare_color, GameApp.getInstance2().getTheme()),
                0
        };

        float positions[] = new float[]{0f, 0.5f, 1f};

        // CLAMP extends the transparent end colours beyond the band, so only the band itself is
        // tinted.
        Shader shader = new LinearGradient(startX, startY,
                endX, endY,
                colors, positions,
                Shader.TileMode.CLAMP);
        glarePaint.setShader(shader);

        // Callers read the array by index, so the order matters. The two points, (left, top+d) and
        // (left+d, top), lie on a 45° diagonal that moves outward as elapsed grows.
        return new Object[]{
                glarePaint,
                borderPath,
                new Point(currentX, (int) currentY),
                new Point((int) (glareStep * elapsed + currentX), glareRect.top)
        };
    }

    @Override
    public void advance(long elapsed) {
        // Progress comes from the elapsed field. The glare position is computed separately in
        // createPayload.
        progress = (float) this.elapsed / this.duration;
        if (progress >= 1.0f) {
            finished = true;
        }
    }

    @Override
    public Rect rectFor(int position) {
        // The held rect itself is returned rather than a copy, so a caller that changes it affects
        // later frames.
        return getCurrentRect();
    }
}
