/*
 * A letter view that can be flung, spun and animated back into place. setLetterListener builds
 * three physics fling animations for x, y and rotation and attaches end and update listeners tied
 * to a LetterStackLayout. release cancels those animations and detaches the same listener
 * instances, so it has nothing to undo before setLetterListener has run. moveTo animates to a
 * target while turning the letter back towards upright. Collision state is kept for other code to
 * read and write: tilted corners, a bounding rect, the collided object and the last wall-sound
 * time. On layouts that are not large, showStaticImage shows a rendered bitmap and onCompleted
 * switches back to the drawable resource.
 */
package app.learn.play.letters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

import app.game.screen.practice.LetterView;
import app.cache.page.LetterStackLayout;
import app.wordgame.letters.LetterNode;

import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MovableLetterView extends LetterView {
    /**
     * Shared instance passed to RegionBounds.computeCorners by getRegionBounds.
     */
    public static final RegionBounds Companion = new RegionBounds();
    /**
     * The three fling animations stay null until setLetterListener creates them.
     */
    public FlingAnimation flingAnimationX;
    public FlingAnimation flingAnimationY;
    public FlingAnimation rotateAnimation;
    /**
     * Listener fields keep the exact instances added to the animations, so release can remove
     * those same objects.
     */
    public DynamicAnimation.OnAnimationUpdateListener flingAnimationXUpdateListener;
    public DynamicAnimation.OnAnimationEndListener flingAnimationXEndListener;
    public DynamicAnimation.OnAnimationUpdateListener flingAnimationYUpdateListener;
    public DynamicAnimation.OnAnimationEndListener flingAnimationYEndListener;
    public DynamicAnimation.OnAnimationUpdateListener rotateAnimationUpdateListener;
    public DynamicAnimation.OnAnimationEndListener rotateAnimationEndListener;
    /**
     * Added to the current x and y in the center coordinate getters.
     */
    public float velocityX;
    public float velocityY;
    public boolean firstFling = true;
    public ArrayList<Rect> nearestPlacesToBeFilled = new ArrayList<>();
    /**
     * Read and written only through the accessors in this class.
     */
    public float lastNotCollidedCoordinateY;
    public boolean moving;
    public boolean busy;
    public boolean ignoreFling;
    /**
     * 0 means no wall collision sound has played yet; otherwise it holds the
     * System.currentTimeMillis value of the last one.
     */
    public long lastWallCollisionSoundLaunchedTime;
    /**
     * Set by other code through setCollidedObject; ClearCollidedObjectRunnable resets it to null.
     */
    public Object collidedObject;
    public float lastNotCollidedCoordinateX;

    public static final class RegionBounds {

        public RegionBounds() {}

        /**
         * Rotates each corner of the view's unrotated box around the box center by the view's
         * rotation. Example: a 100 by 100 view at 0,0 rotated 90 degrees has center 50,50, and its
         * top-left corner maps to 100,0.
         */
        public static final Point[] computeCorners(RegionBounds regionBounds, View view) {
            Matrix matrix = new Matrix();
            matrix.setRotate(view.getRotation(), view.getX() + view.getMeasuredWidth() / 2,
                    view.getY() + view.getMeasuredHeight() / 2);
            Point mapPoint = regionBounds.mapPoint(matrix, view.getX(), view.getY());
            Point mapPoint2 = regionBounds.mapPoint(matrix, view.getX() + view.getMeasuredWidth(), view.getY());
            Point mapPoint3 = regionBounds.mapPoint(matrix, view.getX() + view.getMeasuredWidth(),
                    view.getY() + view.getMeasuredHeight());
            // Corners come back in the order top-left, bottom-left, top-right, bottom-right, which
            // is not a clockwise walk around the box.
            return new Point[]{mapPoint, regionBounds.mapPoint(matrix, view.getX(),
                    view.getY() + view.getMeasuredHeight()), mapPoint2, mapPoint3};
        }

        /**
         * Casting to int truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
         */
        public final Point mapPoint(Matrix matrix, float f, float f2) {
            float[] fArr = {f, f2};
            matrix.mapPoints(fArr);
            return new Point((int) fArr[0], (int) fArr[1]);
        }
    }

    // Bits of defaultsMask select the default values of the optional arguments
    public MovableLetterView(Context context, LetterNode letter, int style, boolean sound,
            boolean backgroundTransparent, int defaultsMask) {
        // Mask value 4 forces style 1, 8 forces sound false, and 16 forces backgroundTransparent
        // false.
        super(context, letter, (defaultsMask & 4) != 0 ? 1 : style, (defaultsMask & 8) != 0 ? false : sound,
                (defaultsMask & 16) != 0 ? false : backgroundTransparent);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(letter, "letter");
        // A new letter view starts as not completed; animateTo resets the same flag.
        this.completed = false;
    }

    public MovableLetterView(Context context, LetterNode letter, int style, boolean sound) {
        // Mask 16 forces backgroundTransparent to false and leaves style and sound as given.
        this(context, letter, style, sound, false, 16);
    }

    public final float getLastNotCollidedCoordinateX() {
        return this.lastNotCollidedCoordinateX;
    }

    public final Object getCollidedObject() {
        return this.collidedObject;
    }

    public final ArrayList<Rect> getNearestPlacesToBeFilled() {
        return this.nearestPlacesToBeFilled;
    }

    public final float getLastNotCollidedCoordinateY() {
        return this.lastNotCollidedCoordinateY;
    }

    public final FlingAnimation getFlingAnimationX() {
        return this.flingAnimationX;
    }

    public final DynamicAnimation.OnAnimationEndListener getFlingAnimationXEndListener() {
        return this.flingAnimationXEndListener;
    }

    public final DynamicAnimation.OnAnimationUpdateListener getFlingAnimationXUpdateListener() {
        return this.flingAnimationXUpdateListener;
    }

    public final FlingAnimation getFlingAnimationY() {
        return this.flingAnimationY;
    }

    public final DynamicAnimation.OnAnimationEndListener getFlingAnimationYEndListener() {
        return this.flingAnimationYEndListener;
    }

    public final DynamicAnimation.OnAnimationUpdateListener getFlingAnimationYUpdateListener() {
        return this.flingAnimationYUpdateListener;
    }

    public final FlingAnimation getRotateAnimation() {
        return this.rotateAnimation;
    }

    public final DynamicAnimation.OnAnimationEndListener getRotateAnimationEndListener() {
        return this.rotateAnimationEndListener;
    }

    public final DynamicAnimation.OnAnimationUpdateListener getRotateAnimationUpdateListener() {
        return this.rotateAnimationUpdateListener;
    }

    public final float getVelocityX() {
        return this.velocityX;
    }

    public final float getVelocityY() {
        return this.velocityY;
    }

    public final long getLastWallCollisionSoundLaunchedTime() {
        return this.lastWallCollisionSoundLaunchedTime;
    }

    @Override
    public double getXCenterCoordinates() {
        // Returns the center shifted by the stored velocity. Example: x 200, velocityX 15 and
        // width 80 give 200 + 15 + 40 = 255. The width is halved in integer math, so a width of 81
        // also adds 40.
        return getX() + this.velocityX + getWidth() / 2;
    }

    @Override
    public double getYCenterCoordinates() {
        return getY() + this.velocityY + getHeight() / 2;
    }

    @Override
    public void animateTo(LetterNode letter) {
        Intrinsics.checkNotNullParameter(letter, "letter");
        // Clears completed before delegating to the superclass, so the letter counts as unfinished
        // again.
        this.completed = false;
        super.animateTo(letter);
    }

    @Override
    public void onCompleted() {
        // On layouts that are not large, showStaticImage has set a rendered bitmap; it is dropped
        // and the drawable resource is set again before the superclass handles completion.
        if (!GameApp.getInstance2().needsLargeLayout()) {
            get_letterView().setImageBitmap(null);
            get_letterView().setImageResource(getLetter$app_android_buildRelease().drawableId);
        }
        super.onCompleted();
    }

    @Override
    public Point[] getRegionBounds() {
        return RegionBounds.computeCorners(Companion, this);
    }

    @Override
    public Rect getRotateRect() {
        // Center of the view; the half-width and half-height are computed in integer math before
        // they are added.
        float x = getX() + getWidth() / 2;
        float y = getY() + getHeight() / 2;
        int width = getWidth();
        // Half of the diagonal: the rotated square always fits in this rect
        float halfDiagonal = (float) Math.sqrt(getWidth() * width * 2.0F) / 2;
        // Example: width 100 gives sqrt(20000) / 2, about 70.7, so with center x 150 the left and
        // right edges truncate to 79 and 220. The height is not used, so the view is treated as a
        // square.
        return new Rect((int) (x - halfDiagonal), (int) (y - halfDiagonal), (int) (x + halfDiagonal),
                (int) (y + halfDiagonal));
    }

    @Override
    public void release() {
        super.release();
        // Each field stays null until setLetterListener runs, so every call here is guarded. All
        // three animations get cancel() before any listener is passed back.
        DynamicAnimation animation = this.flingAnimationX;
        if (animation != null) {
            animation.cancel();
        }
        DynamicAnimation animation2 = this.flingAnimationY;
        if (animation2 != null) {
            animation2.cancel();
        }
        DynamicAnimation animation3 = this.rotateAnimation;
        if (animation3 != null) {
            animation3.cancel();
        }
        DynamicAnimation animation4 = this.flingAnimationX;
        if (animation4 != null) {
            // The same listener instances stored by setLetterListener are passed here: end
            // listeners to removeEndListener, update listeners to removeUpdateListener.
            animation4.removeEndListener(this.flingAnimationXEndListener);
        }
        DynamicAnimation animation5 = this.flingAnimationX;
        if (animation5 != null) {
            animation5.removeUpdateListener(this.flingAnimationXUpdateListener);
        }
        DynamicAnimation animation6 = this.flingAnimationY;
        if (animation6 != null) {
            animation6.removeEndListener(this.flingAnimationYEndListener);
        }
        DynamicAnimation animation7 = this.flingAnimationY;
        if (animation7 != null) {
            animation7.removeUpdateListener(this.flingAnimationYUpdateListener);
        }
        DynamicAnimation animation8 = this.rotateAnimation;
        if (animation8 != null) {
            animation8.removeEndListener(this.rotateAnimationEndListener);
        }
        DynamicAnimation animation9 = this.rotateAnimation;
        if (animation9 != null) {
            animation9.removeUpdateListener(this.rotateAnimationUpdateListener);
        }
    }

    @Override
    public void moveTo(float x, float y, long duration, int extraRotation, Runnable endAction) {
        // Cancels any running property animation so the new target, duration and rotation do not
        // stack with an older one.
        animate().cancel();
        ViewPropertyAnimator animator = animate().x(x).y(y).setDuration(duration);
        float rotation = getRotation();
        float fullTurn = 360;
        float rotationDelta = 0.0F;
        // Turn the letter back towards an upright angle, offset by extraRotation
        if (rotation % fullTurn != 0.0F) {
            // Whole turns, including 0, keep rotationDelta at 0. Between 0 and 360 the letter
            // turns to 0 below 180 and to 360 from 180 on. Each result is then offset by
            // -extraRotation.
            if (getRotation() > 0.0F) {
                if (getRotation() < 360.0F) {
                    if (getRotation() < 180.0F) {
                        // Example: rotation 90 with extraRotation 0 gives -90, ending at 0.
                        rotationDelta = -getRotation() - extraRotation;
                    } else {
                        // Example: rotation 270 gives 90, ending at 360; rotation 180 gives 180,
                        // also ending at 360.
                        rotationDelta = fullTurn - getRotation() - extraRotation;
                    }
                } else {
                    // Above one turn, the next multiple of 360 is found. Example: rotation 450
                    // gives nextTurn 720, and since 450 is below 540 the delta is 720 - 360 - 450
                    // = -90, ending at 360. Rotation 600 gives 120, ending at 720.
                    int nextTurn = ((int) getRotation() / 360 + 1) * 360;
                    if (getRotation() < nextTurn - 180) {
                        rotationDelta = nextTurn - fullTurn - getRotation() - extraRotation;
                    } else {
                        rotationDelta = nextTurn - getRotation() - extraRotation;
                    }
                }
            } else if (!(getRotation() > -360.0F)) {
                // At or below -360 the result always ends at -360 - extraRotation, whatever the
                // starting angle. Example: rotation -450 gives (-1.25 + 1) * -360 = 90, ending at
                // -360.
                rotationDelta = (getRotation() / fullTurn + 1) * -360 - extraRotation;
            } else if (getRotation() > -180.0F) {
                // Between -180 and 0 the letter turns up to 0: rotation -90 gives 90.
                rotationDelta = -getRotation() - extraRotation;
            } else {
                // From -360 to -180 the letter turns down to -360: rotation -270 gives -90, and
                // -180 gives -180.
                rotationDelta = -360 - getRotation() - extraRotation;
            }
        }
        // rotationBy is relative to the rotation when the animation starts. endAction runs only if
        // this animation finishes rather than being cancelled, for example by a later moveTo.
        animator.rotationBy(rotationDelta).withEndAction(endAction).start();
    }

    @Override
    public <T extends LetterView> void setLetterListener(float minX, float maxX, float minY, float maxY, int clipX,
            int clipY, LetterStackLayout<T> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Each call creates new animations with friction 0.5, replacing the references kept from
        // an earlier call.
        FlingAnimation flingX = new FlingAnimation(this, DynamicAnimation.TRANSLATION_X);
        flingX.setFriction(0.5F);
        this.flingAnimationX = flingX;
        Intrinsics.checkNotNull(flingX);
        // X and Y flings stop at the given bounds, so translation stays within minX to maxX and
        // minY to maxY.
        flingX.setMinValue(minX);
        flingX.setMaxValue(maxX);
        // Listeners are stored before they are added, since the add calls read them back through
        // the getters; release later removes these same instances.
        setFlingAnimationXEndListener(new FlingEndX(this, flingX, listener));
        // clipX goes only to the update listener; the end listener gets the animation and the
        // stack layout.
        setFlingAnimationXUpdateListener(new FlingUpdateX(this, flingX, clipX, listener));
        flingX.addEndListener(getFlingAnimationXEndListener());
        flingX.addUpdateListener(getFlingAnimationXUpdateListener());
        FlingAnimation flingY = new FlingAnimation(this, DynamicAnimation.TRANSLATION_Y);
        flingY.setFriction(0.5F);
        this.flingAnimationY = flingY;
        Intrinsics.checkNotNull(flingY);
        flingY.setMinValue(minY);
        flingY.setMaxValue(maxY);
        setFlingAnimationYEndListener(new FlingEndY(this, flingY, listener));
        setFlingAnimationYUpdateListener(new FlingUpdateY(this, flingY, clipY, listener));
        flingY.addEndListener(getFlingAnimationYEndListener());
        flingY.addUpdateListener(getFlingAnimationYUpdateListener());
        FlingAnimation rotate = new FlingAnimation(this, DynamicAnimation.ROTATION);
        rotate.setFriction(0.5F);
        this.rotateAnimation = rotate;
        Intrinsics.checkNotNull(rotate);
        // Rotation is bounded only by values so large that a fling in practice never reaches them.
        rotate.setMinValue(-2.1474836E09F);
        rotate.setMaxValue(2.1474836E09F);
        setRotateAnimationEndListener(new RotationEndListener(this));
        rotate.addUpdateListener(getRotateAnimationUpdateListener());
        rotate.addEndListener(getRotateAnimationEndListener());
    }

    @Override
    public void showStaticImage() {
        // Large layouts use the resource directly; others get a bitmap rendered from the drawable,
        // which onCompleted later replaces with the resource.
        if (GameApp.getInstance2().needsLargeLayout()) {
            get_letterView().setImageResource(getLetter$app_android_buildRelease().drawableId);
        } else {
            AppCompatImageView view = get_letterView();
            int imageResId = getLetter$app_android_buildRelease().drawableId;
            Drawable drawable = GameApp.getInstance2().getResources().getDrawable(imageResId,
                    GameApp.getInstance2().getTheme());
            Intrinsics.checkNotNull(drawable);
            Bitmap createBitmap;
            // Drawables without a positive intrinsic size, which some drawable types report as -1,
            // are drawn into a 1 by 1 bitmap instead.
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(createBitmap,
                        "createBitmap(\n                    drawable.getIntrinsicWidth(),\n                    drawable.getIntrinsicHeight(),\n                    Bitmap.Config.ARGB_8888\n                )");
            } else {
                createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(createBitmap,
                        "createBitmap(\n                    1,\n                    1,\n                    Bitmap.Config.ARGB_8888\n                )");
            }
            Canvas canvas = new Canvas(createBitmap);
            // The drawable is stretched to the full bitmap, which matches its intrinsic size when
            // that size is positive.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            view.setImageBitmap(createBitmap);
        }
    }

    /**
     * Takes any object, or null for no collision; ClearCollidedObjectRunnable passes null.
     */
    public final void setCollidedObject(Object obj) {
        this.collidedObject = obj;
    }

    public final void setFirstFling(boolean z) {
        this.firstFling = z;
    }

    public final void setFlingAnimationX(FlingAnimation animation) {
        this.flingAnimationX = animation;
    }

    public final void setFlingAnimationXEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
        this.flingAnimationXEndListener = endListener;
    }

    public final void setFlingAnimationXUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        this.flingAnimationXUpdateListener = updateListener;
    }

    public final void setFlingAnimationY(FlingAnimation animation) {
        this.flingAnimationY = animation;
    }

    public final void setFlingAnimationYEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
        this.flingAnimationYEndListener = endListener;
    }

    public final void setFlingAnimationYUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        this.flingAnimationYUpdateListener = updateListener;
    }

    public final void setLastNotCollidedCoordinateX(float f) {
        this.lastNotCollidedCoordinateX = f;
    }

    public final void setLastNotCollidedCoordinateY(float f) {
        this.lastNotCollidedCoordinateY = f;
    }

    public final void setLastWallCollisionSoundLaunchedTime(long time) {
        this.lastWallCollisionSoundLaunchedTime = time;
    }

    public final boolean isMoving() {
        return this.moving;
    }

    public final void setMoving(boolean z) {
        this.moving = z;
    }

    public final void setNearestPlacesToBeFilled(ArrayList<Rect> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.nearestPlacesToBeFilled = arrayList;
    }

    public final void setRotateAnimation(FlingAnimation animation) {
        this.rotateAnimation = animation;
    }

    public final void setRotateAnimationEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
        this.rotateAnimationEndListener = endListener;
    }

    public final void setRotateAnimationUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        this.rotateAnimationUpdateListener = updateListener;
    }

    public final void setVelocityX(float f) {
        this.velocityX = f;
    }

    public final void setVelocityY(float f) {
        this.velocityY = f;
    }

    // Allows the wall collision sound at most once every 100 ms
    public final boolean tryLaunchCollisionSound() {
        boolean z;
        // A stored time of 0 means no sound has played, so the first call always succeeds.
        // Example: with the last launch at 1000 ms, a call at 1080 or 1100 returns false and one
        // at 1101 returns true.
        if (this.lastWallCollisionSoundLaunchedTime != 0L
                && System.currentTimeMillis() - this.lastWallCollisionSoundLaunchedTime <= 100L) {
            z = false;
        } else {
            z = true;
            // Only a successful call records the time, so refused calls do not push the window
            // further out.
            setLastWallCollisionSoundLaunchedTime(System.currentTimeMillis());
        }
        return z;
    }
}
