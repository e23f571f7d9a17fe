/*
 * Draws snow in a redraw loop: onSizeChanged builds 50 flakes for the new size, and onDraw paints
 * each flake as a white circle. Each onDraw also counts the frame and posts SnowFrameUpdater for
 * the next display frame. Before the first size change the array is null, so onDraw draws nothing
 * but still posts the updater.
 */
package com.quamenix.kids.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.cache.snow.SnowFrameUpdater;

import java.util.Random;

/**
 * Falling snow: draws the flakes, and each drawn frame posts SnowFrameUpdater to move them on.
 */
public class SnowFallView extends View {

    /**
     * Static, so one count is shared by every SnowFallView; it goes up once per onDraw.
     */
    public static int frameIndex;

    /**
     * Null until the first onSizeChanged; after that it always holds 50 flakes.
     */
    public Snowflake[] snowflakes;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SnowFrameUpdater updater = new SnowFrameUpdater(this);

    public SnowFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every resize replaces all flakes, so positions from the old size are dropped.
        Random random = new Random();
        snowflakes = new Snowflake[50];
        for (int i = 0; i < snowflakes.length; i++) {
            snowflakes[i] = new Snowflake(this);
            // A random start height in [0, h) spreads the flakes over the whole view at once;
            // reset reads getWidth, which already has the new width here.
            snowflakes[i].reset(random.nextFloat() * h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snowflakes != null) {
            for (Snowflake flake : snowflakes) {
                canvas.drawCircle(flake.x, flake.y, flake.size, paint);
            }
        }
        frameIndex++;
        // Posting from onDraw keeps the loop going for as long as the view is drawn.
        postOnAnimation(updater);
    }

    public static final class Snowflake {
        /**
         * Each flake has its own Random.
         */
        private final Random random = new Random();
        public final View owner;
        public float x;
        public float y;
        public float drift;
        public float fallSpeed;
        public float size;

        public Snowflake(View owner) {
            this.owner = owner;
        }

        /**
         * Starts the flake again at height startY, at a random place, size and speed.
         */
        public void reset(float startY) {
            x = random.nextFloat() * owner.getWidth();
            y = startY;
            // Gives a radius in [2, 6), a drift in [-1, 1) and a speed in [1, 4); with nextFloat
            // 0.5 they come to 4, 0 and 2.5.
            size = 2 + random.nextFloat() * 4;
            drift = random.nextFloat() * 2 - 1;
            fallSpeed = 1 + random.nextFloat() * 3;
        }
    }
}
