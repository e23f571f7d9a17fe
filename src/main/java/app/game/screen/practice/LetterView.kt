/*
 * A letter tile that inflates a layout holding an image and a background, colors the background
 * from its style, and shows either the letter's static drawable or, for style 2, an animated
 * vector recolored to a white fill with a gray stroke. animateTo(letter) morphs the three named
 * paths of the current letter into those of another letter, then swaps in the new letter once the
 * drawable ends. moveTo slides the view to a new place. playSound restarts any running drawable
 * and plays an audio asset chosen from sound, activation and the letter's label. The geometry
 * helpers compute rectangles, corners and centers from x, y and the view's size.
 */
package app.game.screen.practice

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.cache.page.LetterStackLayout
import app.cache.snow.drawable.AnimatedLetterDrawable
import app.cache.snow.drawable.AnimationCallback
import app.cache.snow.drawable.ResourceColors
import app.sound.player.SoundManager
import app.util.loadPathData
import app.wordgame.letters.LetterNode
import com.quamenix.kids.reader.R
import com.quamenix.kids.reader.utils.BitmapProcessing
import com.quamenix.kids.reader.views.animationdrawable.VectorDrawableCompat

@SuppressLint("ViewConstructor")
open class LetterView(context: Context, letter : LetterNode, @JvmField var style: Int = 1, @JvmField var sound: Boolean = false, var backgroundTransparent: Boolean = false) :
    ConstraintLayout(context, null, 0) {

    /**
     * Set from the constructor argument in init; the end callback of animateTo replaces it, so
     * char, the sound path and the static image then follow the new letter.
     */
    internal lateinit var letter : LetterNode

    lateinit var _letterView: AppCompatImageView
    lateinit var backgroundView: ConstraintLayout

    /**
     * Starts true, and the only write in this class, in onCompleted, also sets it to true.
     */
    @JvmField var completed : Boolean = true

    /**
     * A lambda, so callers invoke it; it is false whenever the current drawable is not Animatable,
     * such as a static image resource.
     */
    val isAnimationRunning: () -> Boolean = {
        (_letterView.drawable as? Animatable)?.isRunning == true
    }

    init {
        // Must run first, because the findViewById calls and setBackgroundStyle below read views
        // from the inflated layout, and backgroundView is lateinit.
        inflate(context, R.layout.layout_letter, this)

        this.letter = letter

        _letterView = findViewById(R.id.letter)!!
        backgroundView = findViewById(R.id.root)!!

        setBackgroundStyle(style)

        // outlined letter: white fill with gray stroke
        if (style == 2) {
            // drawableId is used directly as a drawable resource id.
            val resId: Int = letter.drawableId

            // create returns a nullable drawable, and the !! makes construction throw if the
            // resource cannot be built.
            val animDrawable: AnimatedLetterDrawable =
                AnimatedLetterDrawable.create(
                    context,
                    resId,
                    null
                )!!

            // The casts below need paths named path, path_1 and path_2; a missing name gives null
            // from getOrDefault and the cast throws. Only path gets a stroke color, while path_1
            // and path_2 get a fill only.
            animDrawable.state.vectorDrawable.isDirty = false

            (animDrawable.state.vectorDrawable.vectorState.rootGroup.pathMap.getOrDefault(
                "path",
                null
            ) as VectorDrawableCompat.VFullPath).mFillColor =
                ResourceColors.getColor(resources, R.color.vector_white, null)
            (animDrawable.state.vectorDrawable.vectorState.rootGroup.pathMap.getOrDefault(
                "path",
                null
            ) as VectorDrawableCompat.VFullPath).mStrokeColor =
                ResourceColors.getColor(resources, R.color.vector_gray, null)

            (animDrawable.state.vectorDrawable.vectorState.rootGroup.pathMap.getOrDefault(
                "path_1",
                null
            ) as VectorDrawableCompat.VFullPath).mFillColor =
                ResourceColors.getColor(resources, R.color.vector_white, null)
            (animDrawable.state.vectorDrawable.vectorState.rootGroup.pathMap.getOrDefault(
                "path_2",
                null
            ) as VectorDrawableCompat.VFullPath).mFillColor =
                ResourceColors.getColor(resources, R.color.vector_white, null)

            _letterView.setImageDrawable(animDrawable)
        } else {
            showStaticImage()
        }

    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    val char: Char
        get() = letter.letter

    fun getRect(): Rect {
        return Rect(x.toInt(), y.toInt(), (x + width).toInt(), (y + height).toInt())
    }

    /**
     * Uses measuredWidth and measuredHeight, unlike getRect, which uses width and height. For
     * example, x=10, y=20 and a 50x60 measure give (10,20), (10,80), (60,20), (60,80).
     */
    open fun getRegionBounds(): Array<Point> {
        // TL,BL,TR,BR
        val topLeft = Point(x.toInt(), y.toInt())
        val topRight =
            Point((x + measuredWidth).toInt(), y.toInt())
        val bottomRight = Point(
            (x + measuredWidth).toInt(),
            (y + measuredHeight).toInt()
        )
        val bottomLeft = Point(x.toInt(), (y + measuredHeight).toInt())
        return arrayOf(
            topLeft,
            bottomLeft,
            topRight,
            bottomRight
        )
    }

    open fun getRotateRect(): Rect {
        return getRect()
    }

    /**
     * width / 2 is integer division before the float add, so x=10 with width 51 gives 35.0.
     */
    open val xCenterCoordinates: Double
        get() = (x + width / 2).toDouble()
    open val yCenterCoordinates: Double
        get() = (y + height / 2).toDouble()

    open fun <T : LetterView> setLetterListener(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        radius: Int,
        row: Int,
        listener: LetterStackLayout<T>
    ) {
    }

    /**
     * Only style 1 turns green; other styles keep their background. Setting sound lets a later
     * playSound(true) use the phonetic path.
     */
    open fun onCompleted() {
        if (style == 1) {
            backgroundView.background = BitmapProcessing.greenLetterBackground
        }

        sound = true
        completed = true
    }

    /**
     * Marks the letter as found; subclasses' onCompleted applies.
     */
    fun markCompleted() {
        onCompleted()
    }

    /**
     * Style 1 gives blue, or transparent blue if backgroundTransparent is set, and any other style
     * gives gray. The end of animateTo calls this too, so a completed style-1 tile goes back from
     * green to blue.
     */
    open fun setBackgroundStyle(style: Int) {
        backgroundView.setBackground(
            if ((style == 1)) {
                if (backgroundTransparent) BitmapProcessing.blueTransparentLetterBackground else BitmapProcessing.blueLetterBackground
            } else {
                BitmapProcessing.grayLetterBackground
            }
        )
    }

    open fun showStaticImage() {
        _letterView.setImageResource(letter.drawableId)
    }

    /**
     * Stopping first makes a running animation start over from its beginning; drawables that are
     * not Animatable are left alone.
     */
    fun restartAnimation() {
        val drawable = _letterView.drawable

        if (drawable is Animatable) {
            val animatable = drawable as Animatable
            if (animatable.isRunning) {
                animatable.stop()
            }

            animatable.start()
        }
    }

    open fun release() {
        if (::_letterView.isInitialized) {
            val drawable = _letterView.drawable
            if (drawable is Animatable && (drawable as Animatable).isRunning) {
                (drawable as Animatable).stop()
            }
        }

        this.setOnClickListener(null)
    }

    /**
     * Start and target lists are filled in the same order, so indexes 0 to 2 pair up with path,
     * path_1 and path_2. Any exception is printed, and the view keeps its old letter and drawable.
     */
    open fun animateTo(letter: LetterNode) {
        val startPaths: MutableList<Any?> = ArrayList()
        val targetPaths: MutableList<Any?> = ArrayList()

        try {
            startPaths.add(loadPathData(context, this.letter.pathResId("path")))
            startPaths.add(loadPathData(context, this.letter.pathResId("path_1")))
            startPaths.add(loadPathData(context, this.letter.pathResId("path_2")))

            targetPaths.add(loadPathData(context, letter.pathResId("path")))
            targetPaths.add(loadPathData(context, letter.pathResId("path_1")))
            targetPaths.add(loadPathData(context, letter.pathResId("path_2")))

            val obj: MutableMap<String, Any> = HashMap()

            obj["path"] = Pair(
                startPaths[0],
                targetPaths[0]
            )
            obj["path_1"] = Pair(
                startPaths[1],
                targetPaths[1]
            )
            obj["path_2"] = Pair(
                startPaths[2],
                targetPaths[2]
            )

            val d = AnimatedLetterDrawable.create(
                context,
                R.drawable.default_letter_anim,
                obj
            )

            _letterView.setImageDrawable(d)

            // Until this callback runs, this.letter is still the old letter, so char and playSound
            // report the old one during the morph.
            d?.registerCallback(object :
                AnimationCallback() {

                override fun onDrawableEnd(drawable: Drawable?) {

                    // Detaches listeners in one of two ways, depending on whether the drawable
                    // wraps a platform AnimatedVectorDrawable or runs its own animator, so a
                    // finished morph does not call back again.
                    if (d.animatedDrawable != null) {
                        (d.animatedDrawable as AnimatedVectorDrawable).clearAnimationCallbacks()
                    }else {
                        if (d.listener != null) {
                            d.state.animator.removeListener(d.listener)
                            d.listener = null
                        }
                        if (d.callbacks != null) {
                            d.callbacks.clear() // remove Callbacks
                        }
                    }

                    this@LetterView.letter = letter
                    _letterView.setImageResource(letter.drawableId)
                    this@LetterView.setBackgroundStyle(this@LetterView.style)
                }

            })

            d?.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Cancelling first keeps two moves from driving x and y at once. ViewPropertyAnimator runs
     * onEnd only when the move ends normally, not when a later call cancels it.
     */
    open fun moveTo(x: Float, y: Float, duration: Long, delay: Int = 0, onEnd: Runnable? = null) {
        animate().cancel()
        animate().x(x).y(y).setDuration(duration).setStartDelay(delay.toLong()).withEndAction(onEnd).start()
    }

    /**
     * Moves the tile to the given place, as moveTo does.
     */
    fun animateTo(x: Float, y: Float, duration: Long) {
        moveTo(x, y, duration)
    }

    /**
     * With sound and activation both true and a label set, for example a label of "x", the path is
     * "es/audio/alphabetphonetic/x". Otherwise it is the alphabet folder plus the letter, such as
     * "es/audio/alphabet/b".
     */
    fun playSound(activation: Boolean = true) {
        restartAnimation()

        val root = "es/audio/"
        val assetPath: String
        val assetPathSuffix: String
        if (sound && activation) {
            if (letter.label == null) {
                assetPathSuffix = "alphabet/"
                assetPath = letter.letter.toString()
            } else {
                assetPathSuffix = "alphabetphonetic/"
                assetPath = letter.label
            }

        } else {
            assetPathSuffix = "alphabet/"
            assetPath = letter.letter.toString()
        }

        val assetSoundPath = "$root$assetPathSuffix$assetPath"
        SoundManager.instance.playFile(200, assetSoundPath)
    }

}
