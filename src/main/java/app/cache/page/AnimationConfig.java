/*
 * Describes one animation run read by the stack list view tasks: frame count, delay per frame,
 * movement range, render range and a type code. It also has mutable factor, level and touchPoint
 * fields that callers set after construction.
 */
package app.cache.page;

import android.graphics.PointF;

public final class AnimationConfig {
    public final int maxFrame;
    public final long frameDelay;
    public final int fromMovement;
    public final int toMovement;
    public final int renderStart;
    public final int renderEnd;
    public final int animType;
    public float factor;
    public int level;
    public PointF touchPoint;
    
    public AnimationConfig(int iterations, long frameTime, int fromMovement, int toMovement, int fromBlur, int toBlur, int animationType, int n) {
        // Each set bit of n replaces one argument with a default: 1 gives frames 50, 2 gives delay
        // 20, 4 gives fromMovement 0, 8 gives toMovement 50, 16 gives fromBlur -1, 32 gives toBlur
        // -1, and 64 gives type 1.
        this((n & 1) != 0 ? 50 : iterations, (n & 2) != 0 ? 20L : frameTime, (n & 4) != 0 ? 0 : fromMovement, (n & 8) == 0 ? toMovement : 50, (n & 16) != 0 ? -1 : fromBlur, (n & 32) == 0 ? toBlur : -1, (n & 64) != 0 ? 1 : animationType);
    }
    
    public AnimationConfig(int iterations, long frameTime, int fromMovement, int toMovement, int fromBlur, int toBlur, int animationType) {
        this.maxFrame = iterations;
        this.frameDelay = frameTime;
        this.fromMovement = fromMovement;
        this.toMovement = toMovement;
        this.renderStart = fromBlur;
        this.renderEnd = toBlur;
        this.animType = animationType;
    }
    
    public AnimationConfig() {
        // Mask 127 sets every default bit, so this gives 50 frames, delay 20, movement 0 to 50,
        // render range -1 to -1 and type 1, whatever the other arguments are.
        this(0, 0L, 0, 0, 0, 0, 0, 127);
    }
    
    /**
     * The copy keeps factor but not level or touchPoint.
     */
    public final AnimationConfig copy() {
        AnimationConfig copy = new AnimationConfig(this.maxFrame, this.frameDelay, this.fromMovement, this.toMovement, this.renderStart, this.renderEnd, this.animType);
        copy.factor = this.factor;
        return copy;
    }
    
    public final int stepCount() {
        return this.maxFrame;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("{ iterations: ").append(this.maxFrame).append("  frameTime: ").append(this.frameDelay).append("  fromIterationMovement: ")
                .append(this.fromMovement).append("  toIterationMovement: ").append(this.toMovement).append("  fromIterationBlur: ").append(this.renderStart)
                .append("  toIterationBlur: ").append(this.renderEnd).append("  animationType: ").append(this.animType).append(" }").toString();
    }
}
