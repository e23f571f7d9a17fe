package app.cache.page;

import android.graphics.PointF;

import app.support.StringSupport;

public final class AnimationConfig {
    public final int iterations;
    public final long frameTime;
    public final int fromMovement;
    public final int toMovement;
    public final int fromBlur;
    public final int toBlur;
    public final int animationType;
    public float count;
    public int position;
    public PointF point;
    
    /**
     * Default-argument form: each set bit of n replaces one argument with its default. Bit 1 sets
     * iterations 50, 2 frameTime 20, 4 fromMovement 0, 8 toMovement 50, 16 fromBlur -1, 32 toBlur
     * -1, and 64 type 1.
     */
    public AnimationConfig(int i, long frameTime, int i2, int i3, int i4, int i5, int i6, int n) {
        this((n & 1) != 0 ? 50 : i, (n & 2) != 0 ? 20L : frameTime, (n & 4) != 0 ? 0 : i2, (n & 8) == 0 ? i3 : 50, (n & 16) != 0 ? -1 : i4, (n & 32) == 0 ? i5 : -1, (n & 64) != 0 ? 1 : i6);
    }
    
    public AnimationConfig(int iterations, long frameTime, int fromMovement, int toMovement, int fromBlur, int toBlur, int animationType) {
        this.iterations = iterations;
        this.frameTime = frameTime;
        this.fromMovement = fromMovement;
        this.toMovement = toMovement;
        this.fromBlur = fromBlur;
        this.toBlur = toBlur;
        this.animationType = animationType;
    }
    
    public AnimationConfig() {
        // Mask 127 sets all seven bits, so every passed value is ignored.
        this(0, 0L, 0, 0, 0, 0, 0, 127);
    }
    
    /**
     * The copy keeps count but not position or point.
     */
    public final AnimationConfig copy() {
        AnimationConfig copy = new AnimationConfig(this.iterations, this.frameTime, this.fromMovement, this.toMovement, this.fromBlur, this.toBlur, this.animationType);
        copy.count = this.count;
        return copy;
    }
    
    public final int getIterations() {
        return this.iterations;
    }
    
    @Override
    public String toString() {
        return StringSupport.newBuilder("{ iterations: ").append(this.iterations).append("  frameTime: ").append(this.frameTime).append("  fromIterationMovement: ")
                .append(this.fromMovement).append("  toIterationMovement: ").append(this.toMovement).append("  fromIterationBlur: ").append(this.fromBlur)
                .append("  toIterationBlur: ").append(this.toBlur).append("  animationType: ").append(this.animationType).append(" }").toString();
    }
}
