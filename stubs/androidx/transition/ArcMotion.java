// Stand-in for androidx.transition.ArcMotion (androidx transition, not served here): hands on to
// android.transition.ArcMotion.
package androidx.transition;

public class ArcMotion extends PathMotion {
    public ArcMotion() {
        super(new android.transition.ArcMotion());
    }

    private android.transition.ArcMotion arc() {
        return (android.transition.ArcMotion) framework;
    }

    public void setMinimumHorizontalAngle(float angleInDegrees) {
        arc().setMinimumHorizontalAngle(angleInDegrees);
    }

    public float getMinimumHorizontalAngle() {
        return arc().getMinimumHorizontalAngle();
    }

    public void setMinimumVerticalAngle(float angleInDegrees) {
        arc().setMinimumVerticalAngle(angleInDegrees);
    }

    public float getMinimumVerticalAngle() {
        return arc().getMinimumVerticalAngle();
    }

    public void setMaximumAngle(float angleInDegrees) {
        arc().setMaximumAngle(angleInDegrees);
    }

    public float getMaximumAngle() {
        return arc().getMaximumAngle();
    }
}
