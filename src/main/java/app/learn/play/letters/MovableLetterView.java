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

import app.game.screen.practice.LetterView;
import app.cache.page.LetterStackLayout;
import app.wordgame.letters.LetterNode;

import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;

/**
 * A letter view with X, Y and rotation animations. Its reported centre includes the current
 * velocity.
 */
public final class MovableLetterView extends LetterView {
    /**
     * getRegionBounds reaches computeCorners through this shared instance.
     */
    public static final RegionBounds Companion = new RegionBounds(null);
    public b.k.a.c_2 flingAnimationX;
    public b.k.a.c_2 flingAnimationY;
    public b.k.a.c_2 rotateAnimation;
    public b.k.a.b_2.k flingAnimationXUpdateListener;
    public b.k.a.b_2.j flingAnimationXEndListener;
    public b.k.a.b_2.k flingAnimationYUpdateListener;
    public b.k.a.b_2.j flingAnimationYEndListener;
    public b.k.a.b_2.k rotateAnimationUpdateListener;
    public b.k.a.b_2.j rotateAnimationEndListener;
    public float velocityX;
    public float velocityY;
    public boolean firstFling = true;
    public ArrayList<Rect> nearestPlacesToBeFilled = new ArrayList<>();
    public float lastNotCollidedCoordinateY;
    public boolean moving;
    /**
     * Zero means no collision sound has played yet.
     */
    public long lastWallCollisionSoundLaunchedTime;
    public Object collidedObject;
    public float lastNotCollidedCoordinateX;

    public static final class RegionBounds {

        public RegionBounds(e.j.b.c_2 marker) {}

        /**
         * Returns the corners after rotating about the centre, in the order top-left, bottom-left,
         * top-right, bottom-right. This order is not clockwise.
         */
        public static final Point[] computeCorners(RegionBounds regionBounds, View view) {
            Matrix matrix = new Matrix();
            // The pivot uses integer halves of the measured size, so a width of 101 pivots at x +
            // 50.
            matrix.setRotate(view.getRotation(), view.getX() + view.getMeasuredWidth() / 2,
                    view.getY() + view.getMeasuredHeight() / 2);
            Point mapPoint = regionBounds.mapPoint(matrix, view.getX(), view.getY());
            Point mapPoint2 = regionBounds.mapPoint(matrix, view.getX() + view.getMeasuredWidth(), view.getY());
            Point mapPoint3 = regionBounds.mapPoint(matrix, view.getX() + view.getMeasuredWidth(),
                    view.getY() + view.getMeasuredHeight());
            return new Point[]{mapPoint, regionBounds.mapPoint(matrix, view.getX(),
                    view.getY() + view.getMeasuredHeight()), mapPoint2, mapPoint3};
        }

        public final Point mapPoint(Matrix matrix, float f, float f2) {
            float[] fArr = {f, f2};
            matrix.mapPoints(fArr);
            // Mapped coordinates are truncated toward zero, so -0.7 becomes 0.
            return new Point((int) fArr[0], (int) fArr[1]);
        }
    }

    // Bits of defaultsMask select the default values of the optional arguments
    public MovableLetterView(Context context, LetterNode letter, int multiplier, boolean draggable,
            boolean highlighted, int defaultsMask) {
        // Mask value 4 forces multiplier 1, 8 forces draggable false, and 16 forces highlighted
        // false.
        super(context, letter, (defaultsMask & 4) != 0 ? 1 : multiplier, (defaultsMask & 8) != 0 ? false : draggable,
                (defaultsMask & 16) != 0 ? false : highlighted);
        e.j.b.d_2.d(context, "context");
        e.j.b.d_2.d(letter, "letter");
        setCompleted(false);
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

    public final b.k.a.c_2 getFlingAnimationX() {
        return this.flingAnimationX;
    }

    public final b.k.a.b_2.j getFlingAnimationXEndListener() {
        return this.flingAnimationXEndListener;
    }

    public final b.k.a.b_2.k getFlingAnimationXUpdateListener() {
        return this.flingAnimationXUpdateListener;
    }

    public final b.k.a.c_2 getFlingAnimationY() {
        return this.flingAnimationY;
    }

    public final b.k.a.b_2.j getFlingAnimationYEndListener() {
        return this.flingAnimationYEndListener;
    }

    public final b.k.a.b_2.k getFlingAnimationYUpdateListener() {
        return this.flingAnimationYUpdateListener;
    }

    public final b.k.a.c_2 getRotateAnimatin() {
        return this.rotateAnimation;
    }

    public final b.k.a.b_2.j getRotateAnimationEndListener() {
        return this.rotateAnimationEndListener;
    }

    public final b.k.a.b_2.k getRotateAnimationUpdateListener() {
        return this.rotateAnimationUpdateListener;
    }

    public final float getVelocityX() {
        return this.velocityX;
    }

    public final float getVelocityY() {
        return this.velocityY;
    }

    public final long getLastWalCollisionSoundLaunchedTime() {
        return this.lastWallCollisionSoundLaunchedTime;
    }

    @Override
    public double getXCenterCoordinates() {
        // The centre is projected by one velocity step. With X 100, velocityX 20 and width 50, the
        // result is 100 + 20 + 25 = 145.
        return getX() + this.velocityX + getWidth() / 2;
    }

    @Override
    public double getYCenterCoordinates() {
        return getY() + this.velocityY + getHeight() / 2;
    }

    @Override
    public void animateTo(LetterNode letter) {
        e.j.b.d_2.d(letter, "letter");
        // Completion is cleared before the base class animates the letter to its new node.
        setCompleted(false);
        super.animateTo(letter);
    }

    @Override
    public void onCompleted() {
        // Outside the large layout, the bitmap made by showStaticImage is dropped before the
        // resource image is set back.
        if (!GameApp.getInstance2().needsLargeLayout()) {
            get_letterView().setImageBitmap(null);
            get_letterView().setImageResource(getLetter$app_android_buildRelease().imageResId);
        }
        super.onCompleted();
    }

    @Override
    public Point[] getRegionBounds() {
        return RegionBounds.computeCorners(Companion, this);
    }

    @Override
    public Rect getRotateRect() {
        float x = getX() + getWidth() / 2;
        float y = getY() + getHeight() / 2;
        int width = getWidth();
        // Half of the diagonal: the rotated square always fits in this rect
        float halfDiagonal = (float) Math.sqrt(getWidth() * width * 2.0F) / 2;
        return new Rect((int) (x - halfDiagonal), (int) (y - halfDiagonal), (int) (x + halfDiagonal),
                (int) (y + halfDiagonal));
    }

    @Override
    public void release() {
        super.release();
        // Each field stays null until setLetterListener runs, so every call here is guarded. All
        // three animations get d() before any listener is passed back.
        b.k.a.b_2 animation = this.flingAnimationX;
        if (animation != null) {
            animation.d();
        }
        b.k.a.b_2 animation2 = this.flingAnimationY;
        if (animation2 != null) {
            animation2.d();
        }
        b.k.a.b_2 animation3 = this.rotateAnimation;
        if (animation3 != null) {
            animation3.d();
        }
        b.k.a.b_2 animation4 = this.flingAnimationX;
        if (animation4 != null) {
            // The same listener instances stored by setLetterListener are passed here: end
            // listeners to f, update listeners to h.
            animation4.f(this.flingAnimationXEndListener);
        }
        b.k.a.b_2 animation5 = this.flingAnimationX;
        if (animation5 != null) {
            animation5.h(this.flingAnimationXUpdateListener);
        }
        b.k.a.b_2 animation6 = this.flingAnimationY;
        if (animation6 != null) {
            animation6.f(this.flingAnimationYEndListener);
        }
        b.k.a.b_2 animation7 = this.flingAnimationY;
        if (animation7 != null) {
            animation7.h(this.flingAnimationYUpdateListener);
        }
        b.k.a.b_2 animation8 = this.rotateAnimation;
        if (animation8 != null) {
            animation8.f(this.rotateAnimationEndListener);
        }
        b.k.a.b_2 animation9 = this.rotateAnimation;
        if (animation9 != null) {
            animation9.h(this.rotateAnimationUpdateListener);
        }
    }

    @Override
    public void moveTo(float x, float y, long duration, int extraRotation, Runnable endAction) {
        // Cancelling first means the new x, y and rotation start from the current values, not from
        // targets still in flight.
        animate().cancel();
        ViewPropertyAnimator animator = animate().x(x).y(y).setDuration(duration);
        float rotation = getRotation();
        float fullTurn = 360;
        float rotationDelta = 0.0F;
        // Turn the letter back towards an upright angle, offset by extraRotation
        if (rotation % fullTurn != 0.0F) {
            if (getRotation() > 0.0F) {
                if (getRotation() < 360.0F) {
                    if (getRotation() < 180.0F) {
                        rotationDelta = -getRotation() - extraRotation;
                    } else {
                        rotationDelta = fullTurn - getRotation() - extraRotation;
                    }
                } else {
                    // The int cast truncates, so a rotation of 400 gives nextTurn (1 + 1) * 360 =
                    // 720.
                    int nextTurn = ((int) getRotation() / 360 + 1) * 360;
                    if (getRotation() < nextTurn - 180) {
                        rotationDelta = (getRotation() - fullTurn - extraRotation) * -1;
                    } else {
                        rotationDelta = nextTurn - getRotation() - extraRotation;
                    }
                }
            } else if (!(getRotation() > -360.0F)) {
                rotationDelta = (getRotation() / fullTurn + 1) * -360 - extraRotation;
            } else if (getRotation() > -180.0F) {
                rotationDelta = -getRotation();
            } else {
                rotationDelta = -360 - getRotation() - extraRotation;
            }
        }
        animator.rotationBy(rotationDelta).withEndAction(endAction).start();
    }

    @Override
    public <T extends LetterView> void setLetterListener(float minX, float maxX, float minY, float maxY, int clipX,
            int clipY, LetterStackLayout<T> listener) {
        e.j.b.d_2.d(listener, "listener");
        // X, Y and rotation each get their own animation, and the view's min and max bounds go to
        // X and Y.
        b.k.a.c_2 flingX = new b.k.a.c_2(this, b.k.a.b_2.m);
        flingX.m(0.5F);
        this.flingAnimationX = flingX;
        e.j.b.d_2.b(flingX);
        flingX.h = minX;
        flingX.g = maxX;
        // The listeners are kept in fields so release can pass the same instances back.
        setFlingAnimationXEndListener(new FlingEndX(this, flingX, listener));
        setFlingAnimationXUpdateListener(new FlingUpdateX(this, flingX, clipX, listener));
        flingX.b(getFlingAnimationXEndListener());
        flingX.c(getFlingAnimationXUpdateListener());
        b.k.a.c_2 flingY = new b.k.a.c_2(this, b.k.a.b_2.n);
        flingY.m(0.5F);
        this.flingAnimationY = flingY;
        e.j.b.d_2.b(flingY);
        flingY.h = minY;
        flingY.g = maxY;
        setFlingAnimationYEndListener(new FlingEndY(this, flingY, listener));
        setFlingAnimationYUpdateListener(new FlingUpdateY(this, flingY, clipY, listener));
        flingY.b(getFlingAnimationYEndListener());
        flingY.c(getFlingAnimationYUpdateListener());
        b.k.a.c_2 rotate = new b.k.a.c_2(this, b.k.a.b_2.q);
        rotate.m(0.5F);
        this.rotateAnimation = rotate;
        e.j.b.d_2.b(rotate);
        // Rotation gets limits of about ±2.1e9 in place of the min and max used for X and Y, so no
        // real angle reaches them.
        rotate.h = -2.1474836E09F;
        rotate.g = 2.1474836E09F;
        setRotateAnimationEndListener(new FlingStopRetryX(this));
        rotate.c(getRotateAnimationUpdateListener());
        rotate.b(getRotateAnimationEndListener());
    }

    @Override
    public void showStaticImage() {
        // In the large layout the resource is shown directly. Otherwise the drawable is drawn once
        // into a bitmap at its intrinsic size.
        if (GameApp.getInstance2().needsLargeLayout()) {
            get_letterView().setImageResource(getLetter$app_android_buildRelease().imageResId);
        } else {
            AppCompatImageView view = get_letterView();
            int imageResId = getLetter$app_android_buildRelease().imageResId;
            Drawable drawable = GameApp.getInstance2().getResources().getDrawable(imageResId,
                    GameApp.getInstance2().getTheme());
            e.j.b.d_2.b(drawable);
            Bitmap createBitmap;
            // Drawables with no intrinsic size report zero or a negative value, for example -1.
            // They get a 1x1 bitmap, because createBitmap rejects sizes below 1.
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                e.j.b.d_2.c(createBitmap,
                        "createBitmap(\n                    drawable.getIntrinsicWidth(),\n                    drawable.getIntrinsicHeight(),\n                    Bitmap.Config.ARGB_8888\n                )");
            } else {
                createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                e.j.b.d_2.c(createBitmap,
                        "createBitmap(\n                    1,\n                    1,\n                    Bitmap.Config.ARGB_8888\n                )");
            }
            Canvas canvas = new Canvas(createBitmap);
            // The bounds match the bitmap, so the drawable fills it exactly.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            view.setImageBitmap(createBitmap);
        }
    }

    public final void setCollidedObject(Object obj) {
        this.collidedObject = obj;
    }

    public final void setFirstFling(boolean z) {
        this.firstFling = z;
    }

    public final void setFlingAnimationX(b.k.a.c_2 animation) {
        this.flingAnimationX = animation;
    }

    public final void setFlingAnimationXEndListener(b.k.a.b_2.j endListener) {
        this.flingAnimationXEndListener = endListener;
    }

    public final void setFlingAnimationXUpdateListener(b.k.a.b_2.k updateListener) {
        this.flingAnimationXUpdateListener = updateListener;
    }

    public final void setFlingAnimationY(b.k.a.c_2 animation) {
        this.flingAnimationY = animation;
    }

    public final void setFlingAnimationYEndListener(b.k.a.b_2.j endListener) {
        this.flingAnimationYEndListener = endListener;
    }

    public final void setFlingAnimationYUpdateListener(b.k.a.b_2.k updateListener) {
        this.flingAnimationYUpdateListener = updateListener;
    }

    public final void setLastNotCollidedCoordinateX(float f) {
        this.lastNotCollidedCoordinateX = f;
    }

    public final void setLastNotCollidedCoordinateY(float f) {
        this.lastNotCollidedCoordinateY = f;
    }

    public final void setLastWalCollisionSoundLaunchedTime(long time) {
        this.lastWallCollisionSoundLaunchedTime = time;
    }

    public final void setMoving(boolean z) {
        this.moving = z;
    }

    /**
     * The list is stored as given, not copied.
     */
    public final void setNearestPlacesToBeFilled(ArrayList<Rect> arrayList) {
        e.j.b.d_2.d(arrayList, "<set-?>");
        this.nearestPlacesToBeFilled = arrayList;
    }

    public final void setRotateAnimatin(b.k.a.c_2 animation) {
        this.rotateAnimation = animation;
    }

    public final void setRotateAnimationEndListener(b.k.a.b_2.j endListener) {
        this.rotateAnimationEndListener = endListener;
    }

    public final void setRotateAnimationUpdateListener(b.k.a.b_2.k updateListener) {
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
        // A stored time of 0 lets the first call through. Exactly 100 ms after the last sound is
        // still refused, and 101 ms is allowed.
        if (this.lastWallCollisionSoundLaunchedTime != 0L
                && System.currentTimeMillis() - this.lastWallCollisionSoundLaunchedTime <= 100L) {
            z = false;
        } else {
            z = true;
            // The time is recorded only when the sound is allowed, so refused calls do not extend
            // the quiet period.
            setLastWalCollisionSoundLaunchedTime(System.currentTimeMillis());
        }
        return z;
    }
}
