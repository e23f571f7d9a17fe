/*
 * Draws a stack of up to three card bitmaps, with the top card fully opaque and two smaller
 * translucent cards behind it, and animates it through numbered animation types: fly-in, slide
 * forward, slide back, static, glare sweep and water ripple. AnimationConfig tasks enter taskQueue
 * from touches, from pendingTask during onDraw and from posted tasks. AnimationThread takes one
 * task at a time, moves stackList's current page for types 5 and 3, and then steps frame from 0 to
 * maxFrame, asking the UI thread to invalidate after each step. onDraw reads animType and frame to
 * work out rects and alpha values. A RenderThread writes distorted or rippled versions of the
 * current card into stackList's transformed slot, which onDraw shows through
 * getTransformedCurrentBitmap. setup must run before the first onSizeChanged, which builds the
 * rects and loads the stack on a background thread, and clear stops both threads and drops the
 * bitmaps.
 */
package com.quamenix.kids.reader.game.learn.mutual.stacklist

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.quamenix.kids.reader.GameApp
import com.quamenix.kids.reader.R
import app.game.screen.practice.LetterView
import app.game.screen.practice.LevelPracticeActivity
import app.cache.page.AnimationConfig
import app.cache.page.CrashHandler
import app.cache.page.PageBitmapCache
import app.cache.page.SetStaticCardTask
import app.cache.page.ShowHintCardTask
import app.cache.page.StackDimensionsFactory
import app.cache.page.StackInvalidateTask
import app.cache.page.StartAnimTask
import app.cache.page.ViewInvalidateTask
import com.quamenix.kids.reader.utils.BitmapProcessing
import com.quamenix.kids.reader.utils.traceDraw
import com.quamenix.kids.reader.utils.logWarning
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class StackListView<T : LetterView> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs, 0), View.OnTouchListener {

    /**
     * Width in pixels of the glare line drawn in animation type 6.
     */
    private val strokeWidth = 400f
    /**
     * Half the stroke width, so the glare gradient runs from one edge of the stroke to the other,
     * 400 px in all.
     */
    private val glareRadius = strokeWidth / 2
    /**
     * Only the stroke width is fixed here; the shader is replaced on every glare frame in onDraw.
     */
    private val glarePaint: Paint = Paint().apply { this.strokeWidth = this@StackListView.strokeWidth }
    /**
     * Set from width in init, where it is still 0 before layout; onSizeChanged sets the real
     * value.
     */
    private var longSide: Int = 0
    private var shortSide: Int = 0
    @JvmField val fastFrameMs = 30L
    @JvmField val slowFrameMs = 15L
    private val rippleFrameMs = 20L
    /**
     * Multiplier on the type 1 distortion progress in RenderThread. setup sets it to savedProgress
     * or 2, and when it equals 2 lastProgress follows progress, otherwise lastProgress is pinned
     * to 2.
     */
    @JvmField var speedScale = 2f
    private var startPosition = 0
    /**
     * A task placed here is queued only on the next onDraw, as a copy, and the field is then
     * cleared so it is queued once.
     */
    @JvmField var pendingTask: AnimationConfig? = null
    /**
     * Set the first time the type 4 branch posts SetStaticCardTask, so that task is posted at most
     * once.
     */
    @JvmField var glareShown = false
    /**
     * Read at the last frame of a type 2 slide and cleared before ShowHintCardTask is posted.
     */
    @JvmField var glarePending = false
    /**
     * true selects ripple mode (touch listener and RenderThread only for type 7), false selects
     * distortion mode set up through BitmapProcessing.initDistortion.
     */
    @JvmField var waterFilterEnabled = false
    /**
     * Set by clear. onDraw then only erases the canvas, and prepareStackList does not start the
     * animation.
     */
    @JvmField var released = false
    private var borderColor = 0
    /**
     * Read from a dimension resource and passed as both blur arguments to initDistortion.
     */
    private var blurScale: Int
    @JvmField var borderWidth: Int
    @JvmField var cornerRadius: Int
    /**
     * Nulled by clear, so every later host?. call, including runOnUiThread from the worker
     * threads, does nothing.
     */
    @JvmField var host: LevelPracticeActivity<T>? = null
    /**
     * Set once in onSizeChanged, and only while still zero, so later size changes do not alter it.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * Makes onSizeChanged build the rects and start loading the stack only once per view.
     */
    private var sizeInitialized = false
    /**
     * Tap position inside the top card, scaled to 0..1 on each axis.
     */
    private var touchPoint: PointF? = null
    /**
     * Set through setup and copied element by element into stackList by prepareStackList.
     */
    private lateinit var irArray: Array<Int>
    /**
     * Source rect of every card bitmap, from 0,0 to the card size. The bitmaps are preloaded at
     * that same size.
     */
    private lateinit var inRect: Rect

    // ─── output rects ───────────────────────────────────────────────────────────
    private lateinit var outRectBasic: Rect
    /**
     * Current rect of the front card during the type 1 fly-in. It keeps its value across frames
     * and tasks, and only onSizeChanged resets it to outRectBasic.
     */
    private lateinit var outRect1: Rect
    private lateinit var outRect2: Rect
    private lateinit var outRect3: Rect
    /**
     * Resting rects of the stack. The front card sits 30 px below the centred rect, the middle
     * card is inset 60 and raised 60, and the back card is inset 120 and raised 150.
     */
    private lateinit var finalRect1: Rect
    private lateinit var finalRect2: Rect
    private lateinit var finalRect3: Rect

    // ─── rounded clip path for the glare ────────────────────────────────────────
    private lateinit var gradientClipPath: Path

    // ─── card dimensions ────────────────────────────────────────────────────────
    private var cardWidth = 0
    private var cardHeight = 0

    /**
     * Shared paint whose alpha is set just before each translucent drawBitmap.
     */
    private var bitmapPaint: Paint = Paint()

    // ─── queue & animation thread ────────────────────────────────────────────────
    @JvmField val taskQueue: LinkedBlockingQueue<AnimationConfig> = LinkedBlockingQueue()
    /**
     * Built while the view is constructed, and its init starts the thread at once. taskQueue is
     * declared above it, so the queue already exists when the thread calls take().
     */
    private val animationThread = AnimationThread()

    // ─── offsets used while the cards move in ───────────────────────────────────
    private var deltaX: Int = 0
    /**
     * Scratch values shared by the three card blocks of the type 1 branch. Each block overwrites
     * them before use.
     */
    private var deltaY: Int = 0
    private  var shiftX: Int = 0
    private  var shiftY: Int = 0

    /**
     * Created on first access through StackDimensionsFactory with this view. setup already touches
     * it when it sets currentPage.
     */
    private val stackList: PageBitmapCache by lazy(StackDimensionsFactory(this))

    init {
        // The cached dimensions are converted to pixels with toInt, which drops any fraction.
        blurScale = context.resources.getDimension(R.dimen.level_blur_filter_scale).toInt()
        borderWidth = context.resources.getDimension(R.dimen.level_border).toInt()
        cornerRadius = context.resources.getDimension(R.dimen.level_corner_radius).toInt()
        // Provisional card size until onSizeChanged replaces it. A 300 px holder width gives a 270
        // px card width, and a 270 px width gives a 180 px height.
        cardWidth = context.resources.getDimension(R.dimen.level_view_holder_width).toInt() * 9 / 10
        cardHeight = cardWidth * 2 / 3

        // Both read as 0 here because the view has not been laid out yet.
        longSide = width
        shortSide = height
        // The context must be a ContextWrapper whose base context is a LevelPracticeActivity. Any
        // other context throws ClassCastException here.
        host = (context as ContextWrapper).baseContext as LevelPracticeActivity<T>

    }

    /**
     * Shuts the view down. It marks stackList released, drops the card bitmaps, empties the queue,
     * stops both threads, detaches host, releases the distortion only in distortion mode, and
     * redraws once so onDraw erases the canvas.
     */
    fun clear() {
        stackList.isReleased = true
        // the bitmap arrays only exist once the stack list has been prepared
        val bitmaps = try {
            stackList.bitmapArray
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (bitmaps != null) {
            // Uses the indices of bitmapArray for transformedBitmapArray too. prepareStackList
            // allocates both arrays with the same length.
            for ((index, _) in bitmaps.withIndex()) {
                stackList.bitmapArray[index] = null
                stackList.transformedBitmapArray[index] = null
            }
        }
        taskQueue.clear()
        animationThread.running = false
        // running is cleared before the interrupt, so the render loop ends whether the interrupt
        // lands during its wait or between waits.
        animationThread.renderThread?.running = false
        animationThread.renderThread?.interrupt()
        animationThread.renderThread = null
        // Interrupting makes a blocking take() or a frame wait throw. run then returns or leaves
        // the frame loop, and with running false the outer loop stops.
        animationThread.interrupt()
        host = null

        // Pairs with the initDistortion call that setup makes only when the water filter is off.
        if (!waterFilterEnabled) BitmapProcessing.releaseDistortion()
        released = true
        invalidate()
    }

    /**
     * Must run before the first onSizeChanged. prepareStackList reads irArray, startPosition and
     * borderColor from here, and irArray is lateinit.
     */
    fun setup(
        arr: Array<Int>,
        borderColor: Int,
        waterFilter: Boolean,
        startPosition: Int,
        completedFlags: IntArray?,
        savedProgress: Float
    ) {
        // Stored for prepareStackList, which runs from onSizeChanged.
        setIrArray(arr)
        this.borderColor = borderColor
        waterFilterEnabled = waterFilter
        // The distortion buffers are set up only in distortion mode. clear releases them under the
        // same condition.
        if (!waterFilter) {
            BitmapProcessing.initDistortion(
                blurScale, blurScale, borderColor, cornerRadius, borderWidth
            )
        }
        // Only ripple mode listens to touches, so only there does a tap queue a type 7 task.
        if (waterFilter) this.setOnTouchListener(this)
        this.startPosition = startPosition
        // Keeps stackList on the same page before prepareStackList sets it again from
        // startPosition.
        stackList.currentPage = startPosition

        // speedScale takes savedProgress only if some entry is above zero, otherwise 2.
        // onStackFinished fires when the entries add up to the array size, for example [1, 1, 1].
        // An empty array also matches: 0 == 0.
        completedFlags?.let { flags ->
            var sum = 0f
            for (v in flags) sum += v.toFloat()
            speedScale = if (sum > 0f) savedProgress else 2f
            // Here [1, 0, 1] sums to 2, which differs from the size 3, so onStackFinished is not
            // called.
            if (sum.toInt() == flags.size) {
                host?.onStackFinished()
            }
        }
    }

    // ─── accessors ───────────────────────────────────────────────────────────────

    fun getNextStackPosition(): Int = stackList.currentPage + 1
    /**
     * Not bounds-checked: on page 0 this returns -1.
     */
    fun getPreviousStackPosition(): Int = stackList.currentPage - 1

    // ─── onDraw ──────────────────────────────────────────────────────────────────

    override fun onDraw(canvas: Canvas) {
        // After clear the cards are gone, so the canvas is only erased to transparent.
        if (released) {
            canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            return
        }
        // Runs on the UI thread, so a task set from anywhere starts only after a draw pass.
        pendingTask?.let {
            taskQueue.add(it.copy())
            pendingTask = null
        }

        animationThread.animType
        animationThread.frame

        traceDraw()

        // animType and frame are written by AnimationThread without a lock. The when has no else,
        // so the initial value -1, or any other type, draws nothing.
        when (animationThread.animType) {

            // cards move from the basic rect into their stack positions
            1 -> {
                // Each card is recomputed from outRectBasic as a fraction frame / stepCount of the
                // way to its final rect. Once a rect equals its final rect it is left alone.
                // Clamping and forcing the full delta on the last frame stop rounding from
                // overshooting or falling short. The back card's top and the bottoms of the back
                // and middle cards move up, so those clamps bound from below.
                val curBmp = stackList.getTransformedCurrentBitmap()
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()

                // Back card at frame 5 of 10 steps: deltaX is 120 and top deltaY is -30, giving
                // shifts of 60 and -15, so right moves in by 60. The bottom delta is -270,
                // truncated by toInt to -135. Rebuilding from outRectBasic each frame makes the
                // position depend only on frame, not on how many frames were drawn.
                if (outRect3.left != finalRect3.left || outRect3.top != finalRect3.top ||
                    outRect3.right != finalRect3.right || outRect3.bottom != finalRect3.bottom
                ) {
                    outRect3 = Rect(outRectBasic)
                    deltaX = finalRect3.left - outRect3.left
                    deltaY = finalRect3.top - outRect3.top
                    shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX > deltaX) shiftX = deltaX
                    if (shiftY < deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) {
                        shiftX = deltaX
                        shiftY = deltaY
                    }
                    outRect3.left += shiftX
                    outRect3.top += shiftY
                    outRect3.right -= shiftX
                    deltaY = finalRect3.bottom - outRect3.bottom
                    shiftY =
                        ((deltaY.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).toInt()
                    if (shiftY < deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) shiftY = deltaY
                    outRect3.bottom += shiftY
                }
                nextNextBmp?.let {
                    // Alpha rises from 0 to 80, the static back-card alpha. At frame 5 of 10 it is
                    // ceil(40) = 40.
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (80.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, outRect3, bitmapPaint)
                }

                // The middle card's final rect is inset 60 and raised 60, so its top does not move
                // (deltaY 0). Its sides move in by 60 and its bottom rises by 120, for example by
                // 30 and -60 at frame 5 of 10.
                if (outRect2.left != finalRect2.left || outRect2.top != finalRect2.top ||
                    outRect2.right != finalRect2.right || outRect2.bottom != finalRect2.bottom
                ) {
                    outRect2 = Rect(outRectBasic)
                    deltaX = finalRect2.left - outRect2.left
                    deltaY = finalRect2.top - outRect2.top
                    shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX > deltaX) shiftX = deltaX
                    if (shiftY > deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) {
                        shiftX = deltaX
                        shiftY = deltaY
                    }
                    outRect2.left += shiftX
                    outRect2.top += shiftY
                    outRect2.right -= shiftX
                    deltaY = finalRect2.bottom - outRect2.bottom
                    shiftY =
                        ((deltaY.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftY < deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) shiftY = deltaY
                    outRect2.bottom += shiftY
                }
                nextBmp?.let {
                    // Alpha rises from 0 to 160, the static middle-card alpha.
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (160.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, outRect2, bitmapPaint)
                }

                // The front card only drops by 30 px: top and bottom each shift by the same share,
                // for example 12 at frame 4 of 10. Its sides stay put.
                if (outRect1.left != finalRect1.left || outRect1.top != finalRect1.top ||
                    outRect1.right != finalRect1.right || outRect1.bottom != finalRect1.bottom
                ) {
                    outRect1 = Rect(outRectBasic)
                    deltaY = finalRect1.top - outRect1.top
                    shiftY =
                        ((deltaY.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftY > deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) shiftY = deltaY
                    outRect1.top += shiftY
                    deltaY = finalRect1.bottom - outRect1.bottom
                    shiftY =
                        ((deltaY.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftY > deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() == animationThread.frame) shiftY = deltaY
                    outRect1.bottom += shiftY
                }
                // The transformed bitmap is used, so any distortion the RenderThread writes shows
                // during the fly-in. The null paint draws it at full opacity whatever bitmapPaint
                // holds.
                curBmp?.let {
                    bitmapPaint.alpha = (255)
                    canvas?.drawBitmap(it, inRect, outRect1, null)
                }
            }

            // the top card slides out, the others move one place forward
            2 -> {
                // The plain current bitmap is used here, not the transformed one.
                val curBmp = stackList.getCurrentBitmap()
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()
                // A fourth card fades in at the back rect, from alpha 0 to 80, filling the place
                // the back card leaves.
                val doneBmp = stackList.getNextNextNextBitmap()

                val backRect = Rect(finalRect3)
                doneBmp?.let {
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (80.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, backRect, bitmapPaint)
                }

                // The back card grows and moves from finalRect3 to finalRect2. deltaX is -60, so
                // left moves out and right moves out, and the horizontal clamps bound from below.
                // Except on the last frame, the rounded share is used. The last frame applies the
                // exact delta so the card lands on the target.
                val thirdRect = Rect(finalRect3)
                // For the back card deltaX is -60, top deltaY is 30 and bottom delta is 150. At
                // frame 5 of 10 the left edge moves 30 left, the right edge 30 right, the top 15
                // down and the bottom 75 down.
                run {
                    var deltaX = finalRect2.left - thirdRect.left
                    var deltaY = finalRect2.top - thirdRect.top
                    var shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    var shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX < deltaX) shiftX = deltaX
                    if (shiftY > deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() != animationThread.frame) {
                        deltaX = shiftX
                        deltaY = shiftY
                    }
                    thirdRect.left += deltaX
                    thirdRect.right -= deltaX
                    thirdRect.top += deltaY
                    val deltaBottom = finalRect2.bottom - thirdRect.bottom
                    var shiftBottom =
                        ((deltaBottom.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftBottom > deltaBottom) shiftBottom = deltaBottom
                    thirdRect.bottom +=
                        if (animationThread.task.stepCount() != animationThread.frame) shiftBottom else deltaBottom
                }

                nextNextBmp?.let {
                    // Alpha rises from 80 to 160 as the back card takes the middle place.
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (80.0 / animationThread.task.stepCount())).toInt() + 80
                    canvas?.drawBitmap(it, inRect, thirdRect, bitmapPaint)
                }

                // Middle to front uses the same deltas as back to middle: -60 horizontally, 30 at
                // the top and 150 at the bottom.
                val secondRect = Rect(finalRect2)
                run {
                    var deltaX = finalRect1.left - secondRect.left
                    var deltaY = finalRect1.top - secondRect.top
                    var shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    var shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX < deltaX) shiftX = deltaX
                    if (shiftY > deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() != animationThread.frame) {
                        deltaX = shiftX
                        deltaY = shiftY
                    }
                    secondRect.left += deltaX
                    secondRect.right -= deltaX
                    secondRect.top += deltaY
                    val deltaBottom = finalRect1.bottom - secondRect.bottom
                    var shiftBottom =
                        ((deltaBottom.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftBottom > deltaBottom) shiftBottom = deltaBottom
                    secondRect.bottom +=
                        if (animationThread.task.stepCount() != animationThread.frame) shiftBottom else deltaBottom
                }

                nextBmp?.let {
                    // Alpha rises from 120 to 255 as the card becomes the front card.
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (135.0 / animationThread.task.stepCount())).toInt() + 120
                    canvas?.drawBitmap(it, inRect, secondRect, bitmapPaint)
                }

                val frontRect = Rect(finalRect1)
                // The trailing +1 makes the slide end past the right edge. With a width of 1000,
                // left 100 and 10 steps, stepX is 91, so the last frame offsets the card by 910 to
                // a left of 1010.
                val stepX = (measuredWidth - frontRect.left) / animationThread.task.stepCount() + 1
                frontRect.offset(animationThread.frame * stepX, 0)
                curBmp?.let {
                    // The outgoing card fades from 255 to 0 as it slides.
                    bitmapPaint.alpha =
                        255 - ceil(animationThread.frame * (255.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, frontRect, bitmapPaint)
                }

                // The next card (type 5) is posted 200 ms after the slide ends. The flag is cleared
                // first so it posts only once.
                if (animationThread.frame == animationThread.task.stepCount() && glarePending) {
                    glarePending = false
                    postDelayed(ShowHintCardTask(this), 200L)
                }
            }

            // the previous card slides back in, the others move one place back
            3 -> {
                // AnimationThread has already moved currentPage back before the first frame, so
                // this is the card that returns.
                val curBmp = stackList.getCurrentBitmap()
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()
                val doneBmp = stackList.getNextNextNextBitmap()

                val backRect = Rect(finalRect3)
                doneBmp?.let {
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (80.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, backRect, bitmapPaint)
                }

                // Middle to back: deltaX is 60, top deltaY is -30 and bottom delta is -150. The
                // clamps therefore bound x from above and y from below. At frame 5 of 10 the sides
                // move in by 30, the top rises 15 and the bottom rises 75.
                val thirdRect = Rect(finalRect2)
                run {
                    var deltaX = finalRect3.left - thirdRect.left
                    var deltaY = finalRect3.top - thirdRect.top
                    var shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    var shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX > deltaX) shiftX = deltaX
                    if (shiftY < deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() != animationThread.frame) {
                        deltaX = shiftX
                        deltaY = shiftY
                    }
                    thirdRect.left += deltaX
                    thirdRect.right -= deltaX
                    thirdRect.top += deltaY
                    val deltaBottom = finalRect3.bottom - thirdRect.bottom
                    var shiftBottom =
                        ((deltaBottom.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftBottom < deltaBottom) shiftBottom = deltaBottom
                    thirdRect.bottom +=
                        if (animationThread.task.stepCount() != animationThread.frame) shiftBottom else deltaBottom
                }

                nextNextBmp?.let {
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (80.0 / animationThread.task.stepCount())).toInt() + 80
                    canvas?.drawBitmap(it, inRect, thirdRect, bitmapPaint)
                }

                // Front to middle mirrors the move above: the sides move in by 60, the top rises
                // 30 and the bottom rises 150.
                val secondRect = Rect(finalRect1)
                run {
                    var deltaX = finalRect2.left - secondRect.left
                    var deltaY = finalRect2.top - secondRect.top
                    var shiftX = ((deltaX.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    var shiftY = ((deltaY.toFloat() / animationThread.task
                        .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftX > deltaX) shiftX = deltaX
                    if (shiftY < deltaY) shiftY = deltaY
                    if (animationThread.task.stepCount() != animationThread.frame) {
                        deltaX = shiftX
                        deltaY = shiftY
                    }
                    secondRect.left += deltaX
                    secondRect.right -= deltaX
                    secondRect.top += deltaY
                    val deltaBottom = finalRect2.bottom - secondRect.bottom
                    var shiftBottom =
                        ((deltaBottom.toFloat() / animationThread.task
                            .stepCount()) * animationThread.frame).roundToInt()
                    if (shiftBottom < deltaBottom) shiftBottom = deltaBottom
                    secondRect.bottom +=
                        if (animationThread.task.stepCount() != animationThread.frame) shiftBottom else deltaBottom
                }

                nextBmp?.let {
                    // Alpha falls from 255 to 120 as the card moves back to the middle place.
                    bitmapPaint.alpha =
                        255 - ceil(animationThread.frame * (135.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, secondRect, bitmapPaint)
                }

                val frontRect = Rect(finalRect1)
                // The returning card starts off to the right and lands on finalRect1. With a width
                // of 1000, left 100 and 10 steps, stepX is 90 and the offset runs 900, 445 at
                // frame 5, and -10 at frame 10, which is clamped to 0.
                val stepX = (measuredWidth - frontRect.left) / animationThread.task.stepCount()
                val offsetX = measuredWidth - frontRect.left - animationThread.frame * (stepX + 1)
                frontRect.offset(if (offsetX < 0) 0 else offsetX, 0)
                curBmp?.let {
                    // Alpha rises from 0 to 255 while the card slides in.
                    bitmapPaint.alpha =
                        ceil(animationThread.frame * (255.0 / animationThread.task.stepCount())).toInt()
                    canvas?.drawBitmap(it, inRect, frontRect, bitmapPaint)
                }
            }

            // glare moving diagonally over the top card
            6 -> {
                // The stack is drawn static at its resting rects and alpha values, with the glare
                // drawn over it.
                val curBmp = stackList.getCurrentBitmap()
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()

                bitmapPaint.alpha = 80
                nextNextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect3, bitmapPaint) }

                bitmapPaint.alpha = 160
                nextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect2, bitmapPaint) }

                bitmapPaint.alpha = 255
                curBmp?.let { canvas?.drawBitmap(it, inRect, finalRect1, bitmapPaint) }

                // The glare box is outRect1 grown 200 px on every side. outRect1 equals finalRect1
                // once a type 1 fly-in has run to its end.
                val glareRect = Rect(outRect1)
                glareRect.inset(-200, -200)
                // stepCount must be above 1. A 1000 px wide box over 11 steps gives a step of 200,
                // so the line moves the full width twice in all.
                val step = glareRect.width() * 2 / (animationThread.task.stepCount() - 1)
                val startX = glareRect.left
                val top = glareRect.top
                // endX and endY grow by the same amount, so the line runs at 45 degrees from
                // (startX, endY) on the left edge to (endX, top) on the top edge and sweeps down
                // and right.
                val endY = animationThread.frame * step + top
                val endX = animationThread.frame * step + startX
                val lineTop = glareRect.top

                // For any frame above 0 the first atan2 gives -π/4 and the second gives π/2, so
                // startAngle is 5π/4. At frame 0 both are atan2(0, 0) = 0 and startAngle is π/2.
                val startAngle = Math.PI / 2 - (atan2(
                    lineTop - endY.toDouble(), endX - startX.toDouble()
                ) - atan2(
                    endY.toDouble() - glareRect.top, startX.toDouble() - glareRect.left
                ))

                // At 5π/4 the two gradient ends lie about 141 px away from (startX, endY) along x
                // and y in opposite directions, so the gradient crosses the line at right angles
                // over the stroke's 400 px.
                val gradientX1 = (startX.toDouble() - sin(startAngle) * glareRadius).toFloat()
                val gradientY1 = (endY.toDouble() - cos(startAngle) * glareRadius).toFloat()
                val gradientX2 = (sin(startAngle) * glareRadius + startX.toDouble()).toFloat()
                val gradientY2 = (cos(startAngle) * glareRadius + endY.toDouble()).toFloat()

                // Transparent, glare colour, transparent, so the light is strongest along the
                // centre of the stroke and fades to both edges.
                val gradientColors = intArrayOf(
                    Color.TRANSPARENT,
                    ResourcesCompat.getColor(resources, R.color.glare_color, GameApp.getInstance2().theme),
                    Color.TRANSPARENT
                )
                val gradientPos = floatArrayOf(0.0f, 0.5f, 1.0f)
                val shader = LinearGradient(
                    gradientX1, gradientY1, gradientX2, gradientY2,
                    gradientColors, gradientPos,
                    Shader.TileMode.CLAMP
                )

                glarePaint.shader = shader
                // Clips to the rounded rect inside the top card's border, so the oversized stroke
                // only lights the card face. This is the last draw of the frame.
                canvas?.clipPath(gradientClipPath)
                canvas?.drawLine(
                    startX.toFloat(), endY.toFloat(),
                    endX.toFloat(), lineTop.toFloat(), glarePaint
                )
            }

            // water ripple on the top card
            7 -> {
                // Up to stepCount the ripple frames that RenderThread writes are shown, then the
                // plain current bitmap.
                val curBmp = if (animationThread.frame >= animationThread.task.stepCount()) {
                    stackList.getCurrentBitmap()
                } else {
                    stackList.getTransformedCurrentBitmap()
                }
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()

                bitmapPaint.alpha = 80
                nextNextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect3, bitmapPaint) }

                bitmapPaint.alpha = 160
                nextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect2, bitmapPaint) }

                bitmapPaint.alpha = 255
                curBmp?.let { canvas?.drawBitmap(it, inRect, finalRect1, bitmapPaint) }
            }

            // static stack of three cards
            4, 5 -> {
                // The transformed bitmap shows the distortion that RenderThread lowers step by
                // step in type 4.
                val curBmp = stackList.getTransformedCurrentBitmap()
                val nextBmp = stackList.getNextBitmap()
                val nextNextBmp = stackList.getNextNextBitmap()

                bitmapPaint.alpha = 80
                nextNextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect3, bitmapPaint) }

                bitmapPaint.alpha = 160
                nextBmp?.let { canvas?.drawBitmap(it, inRect, finalRect2, bitmapPaint) }

                bitmapPaint.alpha = 255
                curBmp?.let { canvas?.drawBitmap(it, inRect, finalRect1, bitmapPaint) }

                // Starts the glare (type 6) 100 ms later, once the distortion has finished. That is
                // when the transformed bitmap is the plain current bitmap again. glareShown keeps
                // it from repeating.
                if (curBmp == stackList.getCurrentBitmap() &&
                    animationThread.animType == 4 &&
                    !glareShown
                ) {
                    glareShown = true
                    // SetStaticCardTask runs on the UI thread 100 ms later.
                    postDelayed(SetStaticCardTask(this), 100L)
                }
            }
        }
    }

    // ─── helpers ─────────────────────────────────────────────────────────────────

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming specs are stored directly as the measured size. onSizeChanged applies
        // MeasureSpec.getSize to what it receives.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Runs its body once, after the first non-zero size. It picks a 3:2 card that fits 90% of the
     * short side, centres it, derives the three resting rects and the rounded glare clip, then
     * loads the stack on a new thread.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Later size changes keep the first layout's rects.
        if (sizeInitialized) return

        if (measuredWidth == 0) measuredWidth = View.MeasureSpec.getSize(w)
        if (measuredHeight == 0) measuredHeight = View.MeasureSpec.getSize(h)

        // Returns before sizeInitialized is set, so a later call with a real size still sets
        // everything up.
        if (measuredHeight <= 0 || measuredWidth <= 0) return
        sizeInitialized = true

        // here we are deciding the dimension of the image card
        if (measuredWidth > measuredHeight) {
            longSide = measuredWidth
            shortSide = measuredHeight
        } else {
            shortSide = measuredWidth
            longSide = measuredHeight
        }

        if (measuredWidth > measuredHeight) {
            // Landscape 1200x800: cardHeight is 720 and cardWidth is 1080.
            cardHeight = shortSide * 90 / 100
            cardWidth = cardHeight * 3 / 2
        } else {
            cardWidth = shortSide * 90 / 100
            // Portrait 800x1200: cardWidth is 720 and cardHeight is 720 / 3 * 2 = 480. Dividing
            // first drops the remainder, so 721 also gives 480.
            cardHeight = cardWidth / 3 * 2
        }

        // create start rects
        logWarning("START RECT CREATE")

        logWarning("YYYYYYYYYY $cardHeight  $cardWidth   $measuredWidth/$measuredHeight   $longSide/$shortSide")

        // Matches the size handed to preloadPages, so every bitmap is drawn whole.
        inRect = Rect(0, 0, cardWidth, cardHeight)

        // Centres the card. For 1200x800 with a 1080x720 card it spans x 60..1140 and y 40..760.
        // y3 is measured from the bottom, so an odd leftover height makes the rect 1 px taller
        // than the card.
        val measuredWidthCenter = (measuredWidth - cardWidth) / 2
        GameApp.getInstance2()
        val x1 = 0
        val x2 = measuredWidthCenter + x1
        val x3 = cardWidth + x2
        val measuredHeightCenter = (measuredHeight - cardHeight) / 2

        val y2 = measuredHeightCenter
        val y3 = measuredHeight - measuredHeightCenter
        outRectBasic = Rect(x2, y2, x3, y3)
        outRect1 = Rect(outRectBasic)
        outRect2 = Rect(outRectBasic)
        outRect3 = Rect(outRectBasic)

        // The resting rects are taken from the centred rect before outRect1 to outRect3 change,
        // since those change during type 1.
        finalRect3 = Rect(outRect3)
        finalRect3.inset(120, 120)
        finalRect3.offset(0, -150)

        finalRect2 = Rect(outRect2)
        finalRect2.inset(60, 60)
        finalRect2.offset(0, -60)

        finalRect1 = Rect(outRect1)
        finalRect1.offset(0, 30)

        // rounded clip path for the glare, inside the border of the top card
        val l = finalRect1.left + borderWidth.toFloat()
        // The clip rect is the front card's rect moved inward by the border width on each side.
        val t = finalRect1.top + borderWidth.toFloat()
        val r = finalRect1.right - borderWidth.toFloat()
        val b = finalRect1.bottom - borderWidth.toFloat()
        var rx = cornerRadius.toFloat()
        var ry = cornerRadius.toFloat()
        // The radii are kept between 0 and half the clip's width or height, so the straight runs
        // k1 and k2 below are never negative.
        if (rx < 0) rx = 0f
        if (ry < 0) ry = 0f
        if (rx > (r - l) / 2) rx = (r - l) / 2
        if (ry > (b - t) / 2) ry = (b - t) / 2

        val cornerRadiusLeft = rx
        val cornerRadiusTop = ry
        val cornerRadiusRight = rx
        val cornerRadiusBottom = ry

        val rectLeft = l
        val rectTop = t
        val rectRight = r
        val rectBottom = b

        gradientClipPath = Path()

        // k1 and k2 are the straight lengths between the corner curves on the horizontal and
        // vertical sides.
        val k1 = rectRight - rectLeft - cornerRadiusLeft - cornerRadiusRight
        val k2 = rectBottom - rectTop - cornerRadiusTop - cornerRadiusBottom
        // The path starts on the right edge just below the top-right corner and goes
        // counter-clockwise, one quadratic curve per corner with straight runs between them, and
        // closes back at the start.
        gradientClipPath.moveTo(rectRight, rectTop + cornerRadiusTop)
        gradientClipPath.rQuadTo(
            0f, -cornerRadiusTop, -cornerRadiusRight, -cornerRadiusTop
        )
        gradientClipPath.rLineTo(-k1, 0f)
        gradientClipPath.rQuadTo(
            -cornerRadiusLeft, 0f, -cornerRadiusLeft, cornerRadiusTop
        )
        gradientClipPath.rLineTo(0f, k2)
        gradientClipPath.rQuadTo(
            0f, cornerRadiusBottom, cornerRadiusLeft, cornerRadiusBottom
        )
        gradientClipPath.rLineTo(k1, 0f)
        gradientClipPath.rQuadTo(
            cornerRadiusRight, 0f, cornerRadiusRight, -cornerRadiusBottom
        )
        gradientClipPath.rLineTo(0f, -k2)
        gradientClipPath.close()

        logWarning("END RECT CREATE")

        // Loading runs off the UI thread. setup must have run by now, or getIrArray throws on this
        // thread because irArray is lateinit.
        Thread {
            prepareStackList()
        }.start()
    }

    /**
     * Copies irArray into stackList, allocates empty bitmap arrays of the same length, preloads
     * pages at the card size, and then starts the animation on the UI thread unless clear has run
     * meanwhile.
     */
    private fun prepareStackList() {
        val list = stackList
        val irArray = getIrArray()
        list.currentPage = startPosition
        list.borderColor = borderColor
        val length = irArray.size
        // A new array is filled, so stackList does not share the caller's array.
        list.irArray = Array(length) { -1 }
        for (i in 0 until length) {
            list.irArray[i] = irArray[i]
        }
        list.bitmapArray = arrayOfNulls(length)
        list.transformedBitmapArray = arrayOfNulls(length)
        list.preloadPages(cardWidth, cardHeight)
        // released is checked after the blocking preload, so a clear during loading stops
        // StartAnimTask from being posted.
        if (!released) {
            host?.runOnUiThread(StartAnimTask(this))
        }
    }

    /**
     * Reports every touch to host, but only a finger lift inside the top card queues a ripple. It
     * always returns true, so the view consumes every event.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        host?.onStackTouched()
        if (event?.action == MotionEvent.ACTION_UP) {
            val t = animationThread
            // Lifts are ignored while a ripple is still running, so ripples do not stack up.
            if (t.animType == 7 && t.frame < t.task.maxFrame) {
                return true
            }

            val inView = finalRect1.contains(event.x.toInt(), event.y.toInt())
            if (inView) {
                // Example: with finalRect1 at left 100 and 1000 px wide, a tap at x 600 gives 0.5.
                touchPoint = PointF(
                    (event.x - finalRect1.left) / finalRect1.width(),
                    (event.y - finalRect1.top) / finalRect1.height()
                )
                // Builds a ripple task from fixed values and rippleFrameMs. AnimationThread reads
                // its touchPoint at frame 0 to centre the water filter.
                val configTask = AnimationConfig(
                    50,
                    rippleFrameMs,
                    0,
                    0,
                    0,
                    0,
                    7,
                    60
                )
                configTask.touchPoint = touchPoint
                taskQueue.add(configTask)
            }
        }
        return true
    }

    /**
     * Throws UninitializedPropertyAccessException if setup has not run.
     */
    fun getIrArray(): Array<Int> {
        return irArray
    }

    fun setIrArray(irArray: Array<Int>) {
        this.irArray = irArray
    }

    // ─── AnimationThread ─────────────────────────────────────────────────────────

    inner class AnimationThread : Thread() {
        /**
         * Set on each take(). animType is assigned only after it, so onDraw branches that read
         * task see it set.
         */
        lateinit var task: AnimationConfig
        /**
         * At most one renderer per task. It is created inside the render window and dropped when
         * the task ends.
         */
        var renderThread: RenderThread? = null
        /**
         * Index of the current frame, from 0 to maxFrame. onDraw and RenderThread both read it.
         */
        var frame = 0
        /**
         * Distortion amount passed to processDistortion, lowered step by step in type 4.
         */
        var progress = 0.0f
        /**
         * Starting point for the type 4 speed. It is set by the types 5 and 1 ramps.
         */
        var lastProgress = 0.0f
        /**
         * Lowest value type 4 may lower progress to. -1 is the value the ramps reset it to.
         */
        var minProgress = -1.0f
        var running = true
        /**
         * Nothing here signals the condition, so every await on it acts as a timed sleep that an
         * interrupt can end.
         */
        val lock = ReentrantLock()
        val wakeup = lock.newCondition()
        var animType = -1

        init {
            name = AnimationThread::class.java.simpleName
            uncaughtExceptionHandler = CrashHandler.INSTANCE
            priority = Thread.MAX_PRIORITY
            // Starts the thread from the constructor, so it is waiting on the queue as soon as the
            // view exists.
            start()
        }

        /**
         * Handles one task per pass: take it, adjust the page for types 5 and 3, step frame from 0
         * to maxFrame with frameDelay pauses, invalidate after each step, and stop any renderer at
         * the end.
         */
        override fun run() {
            while (running) {
                try {
                    // take() blocks until a task arrives. clear() interrupts the thread, which
                    // makes take() throw and ends the loop.
                    task = taskQueue.take()
                    // animType changes here, before frame is reset to 0 below, so a draw in
                    // between can show the new type with the old frame.
                    animType = task.animType
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                Log.e(TAG, "anim type $animType")
                // Every task restarts at frame 0.
                frame = 0
                when (animType) {
                    5 -> {
                        // Example on page 3: index 2 is dropped and currentPage becomes 4. On page
                        // 0 there is no earlier page to drop.
                        if ((stackList.currentPage - 1) >= 0) {
                            stackList.bitmapArray[stackList.currentPage - 1] = null
                            stackList.transformedBitmapArray[stackList.currentPage - 1] = null
                        }
                        stackList.loadState = 0
                        stackList.currentPage++
                        stackList.preloadPages(stackList.width, stackList.height)
                        // The distortion state is released before the next card's frames run.
                        BitmapProcessing.releaseDistortion()
                    }

                    // Releases the previous ripple before frame 0 sets up a new one.
                    7 -> BitmapProcessing.releaseWaterFilter()
                }
                if (animType == 3) {
                    // Moves back one page and reloads before the first frame, so type 3 draws the
                    // returning card.
                    stackList.loadState = 0
                    stackList.currentPage--
                    stackList.preloadPages(stackList.width, stackList.height)
                }

                // Runs maxFrame + 1 frames, from 0 through maxFrame.
                while (frame <= task.maxFrame) {
                    // In distortion mode a RenderThread is started once, on the first frame inside
                    // the render window.
                    if (frame >= task.renderStart && frame <= task.renderEnd) {
                        if (!waterFilterEnabled && renderThread == null) {
                            renderThread = RenderThread()
                        }
                    }
                    // In ripple mode the filter is centred on the tap at frame 0. On the last
                    // frame the renderer stops and the plain bitmap is put back with flag 0.
                    if (waterFilterEnabled && animType == 7) {
                        if (frame == 0 && task.touchPoint != null) {
                            val point = task.touchPoint!!
                            BitmapProcessing.initWaterFilter(
                                point.x, task.touchPoint!!.y, 20f, 10f
                            )
                        }
                        if (renderThread == null) {
                            renderThread = RenderThread()
                        }

                        if (frame >= task.maxFrame) {
                            renderThread?.running = false
                            renderThread = null
                            stackList.setCurrentTransformed(stackList.getCurrentBitmap(), 0)
                        }
                    }
                    if (frame > task.maxFrame) break

                    // Paces frames at frameDelay ms. An interrupt from clear ends this task. The
                    // outer loop then sees running false and stops.
                    try {
                        lock.withLock {
                            wakeup.await(task.frameDelay, TimeUnit.MILLISECONDS)
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        break
                    }

                    // For factor 1 the last frame stops the renderer, resets progress and puts the
                    // plain bitmap back before the final redraw.
                    if (task.factor == 1.0f && frame == task.maxFrame) {
                        renderThread?.running = false
                        renderThread = null
                        progress = 0.0f
                        stackList.setCurrentTransformed(stackList.getCurrentBitmap(), 1)
                    }
                    // Every frame, including the last, asks the UI thread for a redraw of the
                    // current state.
                    host?.runOnUiThread(StackInvalidateTask(this@StackListView, this))
                    if (frame < task.maxFrame) {
                        frame++
                        if (task.factor == 1.0f && frame == task.maxFrame) {
                            // On reaching the last frame with factor 1, the loop waits 100 ms
                            // more, then redraws if stackList reports loadState 1.
                            try {
                                lock.withLock {
                                    wakeup.await(100, TimeUnit.MILLISECONDS)
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                                break
                            }

                            if (stackList.loadState == 1) {
                                host?.runOnUiThread(ViewInvalidateTask(this@StackListView))
                            }
                        }
                        continue
                    }
                    // After the last frame has been drawn the renderer is stopped and the frame
                    // loop ends.
                    renderThread?.running = false
                    renderThread = null
                    break
                }
                // Repeated here so the break paths also leave no renderer behind.
                renderThread?.running = false
                renderThread = null
            }
        }
    }

    // ─── RenderThread ────────────────────────────────────────────────────────────

    inner class RenderThread : Thread() {
        private val lock = ReentrantLock()
        private val wakeup = lock.newCondition()
        var running = true
        /**
         * Amount progress drops per step in type 4. It stays 0 for other types.
         */
        private var speed = 0.0f

        /**
         * Computes speed from AnimationThread's state at the moment of creation, then starts the
         * thread.
         */
        init {
            running = true
            name = RenderThread::class.java.simpleName
            priority = Thread.MAX_PRIORITY
            speed = if (animationThread.animType == 4) {
                if (animationThread.task.factor == 1.0f) {
                    // Spreads the remaining progress over the frames. Progress 2 with maxFrame 19
                    // gives 0.1 per step.
                    animationThread.progress / (animationThread.task.maxFrame + 1)
                } else {
                    // interval is level(level+1)/2, for example 10 for level 4. Up to 10 the bias
                    // is lastProgress/interval - 0.2, from 28 up it is -0.2, and between those it
                    // is 0. Level 4 with lastProgress 2, factor 0.5 and maxFrame 10 gives 2/10 *
                    // 0.5 / 10 = 0.01.
                    val interval = (animationThread.task.level + 1) / 2f * animationThread.task.level
                    var bias = 0f
                    if (interval <= 10f) {
                        bias = (animationThread.lastProgress / interval) - 0.2f
                    } else if (interval >= 28f) {
                        bias = -0.2f
                    }
                    (animationThread.lastProgress + bias) / interval * animationThread.task.factor / animationThread.task.maxFrame
                }
            } else {
                0f
            }
            start()
        }

        /**
         * Loops until running is cleared, producing one ripple or distortion bitmap per pass and
         * pacing itself to the task's frameDelay.
         */
        override fun run() {
            if (animationThread.task.animType == 4) {
                if (animationThread.task.factor == 1.0f) {
                    animationThread.minProgress = 0.0f
                } else {
                    // Sets the floor at the value progress would reach after maxFrame steps, so a
                    // partial type 4 stops there.
                    animationThread.minProgress =
                        animationThread.progress - speed * animationThread.task.maxFrame
                }
            }

            // lastFrame advances once per pass and jumps to frame when AnimationThread is ahead,
            // so skipped frames are made up in type 4.
            var lastFrame = 0
            var frameForRenderThread = 0
            var distortion: Bitmap
            while (running) {
                val startTime: Long = System.currentTimeMillis()
                if (animationThread.task.animType == 7) {
                    // Without a current bitmap the ripple renderer exits.
                    val current = stackList.getCurrentBitmap() ?: return

                    if (animationThread.frame >= animationThread.task.maxFrame) {
                        // After a stop the slot is not written, so AnimationThread's own write of
                        // the plain bitmap stands.
                        if (running) {
                            stackList.setCurrentTransformed(current, 1)
                        }
                    } else {
                        val frame = animationThread.frame
                        // The first argument grows with the frames passed since the last render,
                        // times 5. Three frames passed give 15.
                        distortion = BitmapProcessing.processWaterFilter(
                            (frame - frameForRenderThread) * 5.0f, frame, animationThread.task.maxFrame, current
                        )
                        if (running) {
                            stackList.setCurrentTransformed(distortion, 1)
                        }

                        val total = System.currentTimeMillis() - startTime
                        // Keeps 2 ms in hand. With a 20 ms delay and 7 ms of work it waits 11 ms,
                        // and with 18 ms or more of work it does not wait.
                        if (animationThread.task.frameDelay - 2 > total) {
                            try {
                                lock.withLock {
                                    wakeup.await((animationThread.task.frameDelay - 2) - total, TimeUnit.MILLISECONDS)
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                                running = false
                                return
                            }
                        }
                        frameForRenderThread = frame
                    }
                } else {
                    if (animationThread.task.animType == 4 || animationThread.task.animType == 5) {
                        if (animationThread.animType == 5) {
                            animationThread.minProgress = -1.0f
                            // Linear ramp from 0 towards 2. With renderStart 0 and maxFrame 20,
                            // frame 9 gives 10 / 20 * 2 = 1.0.
                            animationThread.progress =
                                ((animationThread.frame + 1) - animationThread.task.renderStart).toFloat() /
                                        animationThread.task.maxFrame * 2.0f
                            // Recorded so a following type 4 can compute its speed from where this
                            // ramp ended.
                            animationThread.lastProgress = animationThread.progress
                        } else {
                            if (animationThread.task.factor == 1.0f) {
                                // On the last frame of a factor 1 task the plain bitmap is
                                // restored and the renderer exits.
                                if (animationThread.frame == animationThread.task.maxFrame) {
                                    stackList.setCurrentTransformed(stackList.getCurrentBitmap(), 1)
                                    return
                                }
                            }

                            val frame = animationThread.frame
                            val progressSteps: Int
                            // Example: lastFrame 3 and frame 5 give 3 steps, then lastFrame
                            // becomes 5 and the loop end makes it 6. When frame has not moved past
                            // lastFrame, one step is taken.
                            if (frame > lastFrame) {
                                progressSteps = frame - lastFrame + 1
                                lastFrame = frame
                            } else {
                                progressSteps = 1
                            }
                            animationThread.progress -= speed * progressSteps
                            // Not below the floor that run set.
                            if (animationThread.progress < animationThread.minProgress) {
                                animationThread.progress = animationThread.minProgress
                            }
                            // Reaching zero ends the distortion: the plain bitmap is restored and
                            // the renderer exits.
                            if (animationThread.progress <= 0.0f) {
                                animationThread.progress = 0.0f
                                stackList.setCurrentTransformed(stackList.getCurrentBitmap(), 1)
                                return
                            }
                        }
                    } else if (animationThread.task.animType == 1) {
                        // Same ramp as type 5, scaled by speedScale instead of 2.
                        animationThread.minProgress = -1.0f
                        animationThread.progress =
                            ((animationThread.frame + 1) - animationThread.task.renderStart).toFloat() /
                                    animationThread.task.maxFrame * speedScale
                        animationThread.lastProgress =
                            if (speedScale == 2.0f) animationThread.progress else 2.0f
                    }

                    // Any other type reaches this with progress left as it was.
                    distortion = BitmapProcessing.processDistortion(
                        stackList.getCurrentBitmap(), animationThread.progress
                    )
                    // Once running is cleared, no further bitmap is published.
                    if (running) {
                        stackList.setCurrentTransformed(distortion, 1)
                        // Waits out the rest of frameDelay after the time spent rendering, and
                        // does not wait when rendering took longer.
                        val delay =
                            animationThread.task.frameDelay - (System.currentTimeMillis() - startTime)
                        if (delay > 0) {
                            try {
                                lock.withLock {
                                    wakeup.await(delay, TimeUnit.MILLISECONDS)
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                                running = false
                                return
                            }
                        }
                    }
                }
                // Counts passes, which the type 4 step count compares against frame.
                lastFrame++
            }
        }
    }

    companion object {
        /**
         * Tag for the animation-type log line in AnimationThread.run.
         */
        private const val TAG = "ZZZZ"
    }
}
