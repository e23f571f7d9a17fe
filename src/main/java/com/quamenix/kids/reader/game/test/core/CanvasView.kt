/*
 * Runs a picture-choice round: four pages are animated on this view, the player taps one, and the
 * tap sets a numeric mode that plays a correct or wrong sequence before showing the main image,
 * which ripples where it is tapped. onDraw dispatches on mode to drawFrame. drawFrame draws the
 * pages, advances every animation by a fixed step and requests another redraw until the finish
 * check passes, then moves to the next mode. onTouchEvent records the pressed page and sets mode,
 * touchEnabled and imageIndex before invalidating. In mode 8 a WaveThread paces a
 * WaterFilterThread that writes processedBitmap on a background thread, while onDraw reads it on
 * the UI thread.
 */
package com.quamenix.kids.reader.game.test.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import app.util.log
import app.util.pixel
import app.core.animation.AnimationType
import app.game.test.setup.tasks.CanvasInvalidateRetryRunnable
import app.game.test.setup.tasks.CanvasInvalidateRunnable
import app.game.test.setup.tasks.HolderUpdateRunnable
import app.game.test.setup.tasks.ImageResolver
import app.game.test.setup.tasks.LettersDropRunnable
import app.pageflip.anim.PageAnimator
import app.pageflip.anim.PageTurnAnimation
import app.sound.player.SoundManager
import app.wordgame.letters.Chapter
import app.wordgame.letters.Word

import com.quamenix.kids.reader.game.test.GameTestActivity
import com.quamenix.kids.reader.utils.BitmapProcessing

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.random.Random

class CanvasView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0){

    /**
     * Set only by a mode-7 frame, and read by mode-8 drawing and touches, so mode 7 must have run
     * before mode 8 uses it.
     */
    private lateinit var fullImageRect: Rect
    /**
     * Last tap in mode 8, stored as fractions (0..1) of fullImageRect. While it is non-null and
     * the view is not paused, onDraw starts or continues a wave.
     */
    var lastUpPoint: PointF? = null
    @JvmField var waveThread: CanvasView.WaveThread? = null

    /**
     * A value of -1 means no style has been chosen yet. The value becomes PageAnimator.style and
     * is also passed to loadFrame for every page.
     */
    @JvmField var imageIndex = -1
    /**
     * Holds the random pick (0..2) so that modes 1 and 6 keep the same style across frames and
     * across the rounds that pass it back in.
     */
    @JvmField var randomImageIndex = -1

    private var drawTimeMillis : Long = 0
    /**
     * Each frame advances every animation by this fixed step, whatever the real time between
     * redraws.
     */
    private val frameIntervalMs = 10L

    /**
     * Ensures initLetters runs at most once per animation run. It is reset when the animations
     * finish.
     */
    private var wordPlayed = false

    private val random = Random(System.currentTimeMillis())

    private var pageAnimator: PageAnimator? = null

    /** Mode selector */
    @JvmField var mode = 1
    /**
     * Counts frames drawn since the last finish. A correct tap checks whether it is above zero.
     */
    var iterations = 0

    private val lock = ReentrantLock()
    /**
     * Both wave threads use a timed await on this condition as an interruptible sleep between
     * frames.
     */
    private val frameSignal = lock.newCondition()
    /**
     * Counts correct picks. It is reset by a wrong pick, or when enableNextButton returns true.
     */
    var correctTries = 0
    /**
     * When true, drawImage places pages at their end rects and drawFrame treats the run as
     * finished.
     */
    var wasPaused = false

    @JvmField var activity: GameTestActivity? = null

    @JvmField var active = false
    @JvmField var level: Chapter? = null
    lateinit var words: ArrayList<Word>

    var startDrawTime: Long = 0

    lateinit var imageResolver: ImageResolver
    /**
     * Index of the page under the last press or release, or -1. It is drawn last so it stays on
     * top, and it is the only page animated in mode 7.
     */
    var lastDownImagePosition = -1

    var touchEnabled = true

    init {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
    }

    /**
     * Draws one animation frame for the current mode, then either ends the run and switches mode
     * or requests the next frame. Requires words and imageResolver to be set.
     */
    private fun drawFrame(canvas: Canvas, newIndex: Int) {
        val currentWord = words[imageResolver.currentIndex]

        if(pageAnimator == null) pageAnimator = PageAnimator(width, height, imageResolver.scale)

        // Modes 1 and 6 pass randomImageIndex. When that is still -1, a style 0..2 is picked once
        // and stored. Modes 4, 5 and 7 pass the fixed values 20, 21 and 23.
        if(newIndex < 0){
            if(imageIndex < 0){
                imageIndex = random.nextInt(3)
                randomImageIndex = imageIndex
            }
        }else imageIndex = newIndex

        pageAnimator!!.style = imageIndex

        val startTime = System.currentTimeMillis()

        // Mode 7 draws only the touched page, then a line clipped to the animation's path. The
        // payload is read by position: paint, path, start point, end point.
        if(mode == 7){
            val page = lastDownImagePosition
            val animation = pageAnimator!!.getAnimation(page, mode, lastDownImagePosition)
            fullImageRect = animation.rectFor(page)
            val frame = animation.loadFrame(page, imageResolver, imageIndex)
            val bitmap = frame.first as Bitmap
            val paint = frame.second as Paint
            canvas.drawBitmap(bitmap, null, fullImageRect, paint)
            val payload = animation.createPayload()
            val wordPaint = payload[0] as? Paint
            val clipPath = payload[1] as? Path
            val startPoint = payload[2] as? Point
            val endPoint = payload[3] as? Point
            canvas.clipPath(clipPath!!)
            canvas.drawLine(startPoint!!.x.toFloat(), startPoint.y.toFloat(), endPoint!!.x.toFloat(), endPoint.y.toFloat(), wordPaint!!)
            animation.elapsed += frameIntervalMs
            animation.advance(frameIntervalMs)
            animation.frameCount++
        }else {
            // The last touched page is drawn after the others so it stays on top
            for(page in 0..3) if(page != lastDownImagePosition){
                drawImage(canvas, page)
            }
            if(lastDownImagePosition > -1) drawImage(canvas, lastDownImagePosition)
        }

        val endTime = System.currentTimeMillis()
        drawTimeMillis = endTime - startTime

        val animator = pageAnimator!!
        var allFinished = false

        // Style 23 needs one finished animation, the other styles need all of them;
        // the last slot only counts for style 22
        if(animator.animations.size - 1 >= 0){
            var i = 0
            while(true){
                val next = i + 1
                if(animator.style != 22 && i == animator.animations.size - 1) break
                // A null slot counts as unfinished. With five slots and style 20: i runs 0..3, the
                // loop breaks at the first unfinished slot, and it reaches i == 4 and stops only
                // if slots 0–3 are all finished. With style 23, the first finished slot among 0–3
                // ends the loop with true.
                allFinished = if(animator.animations[i] != null) animator.animations[i]!!.isFinished else false
                if((if(animator.style != 23) !allFinished else allFinished) || next > animator.animations.size - 1) break
                i = next
            }
        }

        // Discards the finished animation set and the cached rect of slot 4, so the next mode does
        // not reuse them.
        if((allFinished || wasPaused)) {
            animator.animations = arrayOfNulls(5)
            animator.cachedRects[4] = null
        }
        if((allFinished || wasPaused)) {
            // A pause during the fly-in skips the point where the letters start, so they start here.
            if((mode == 1 || mode == 6) && !wordPlayed) activity?.initLetters(currentWord)
            wordPlayed = false
            iterations = 0
            // Mode 4 moves to 7 and keeps redrawing. Mode 7 moves to 8 and returns without
            // invalidating, so drawing rests until a tap. Mode 5 only adds the volume button.
            when(mode){
                4 ->{
                    mode = 7
                    invalidate()
                }
                5 -> activity?.lettersHolder?.addVolumeButton()
                7 -> {
                    mode = 8
                    if(activity?.enableNextButton(true, correctTries) == true) correctTries = 0
                    touchEnabled = true
                }
                else -> touchEnabled = true
            }
            wasPaused = false
            return
        }

        // While an intro runs, touch stays off. Letters start once page 0 passes half of its
        // progress in mode 1, or a fifth of it in mode 6.
        if(mode == 1) {
            if(pageAnimator!!.getAnimation(0, mode, lastDownImagePosition).progress >= .5f && !wordPlayed) {
                activity?.initLetters(currentWord)
                wordPlayed = true
            }
            touchEnabled = false
        }else if(mode == 6) {
            if(pageAnimator!!.getAnimation(0, mode, lastDownImagePosition).progress >= .2f && !wordPlayed) {
                activity?.initLetters(currentWord)
                wordPlayed = true
            }
            touchEnabled = false
        }else if(mode == 4){
            touchEnabled = false
            if(pageAnimator!!.getAnimation(0, mode, lastDownImagePosition).progress >= .5f && !wordPlayed) {
                wordPlayed = true
            }
        }

        System.currentTimeMillis()
        // Both branches request another frame, which keeps the loop going until the finish check
        // above returns.
        if(frameIntervalMs > drawTimeMillis){
            val sleepTime = frameIntervalMs - drawTimeMillis
            drawTimeMillis = sleepTime
            invalidate()
        }else invalidate()
        iterations++
    }

    /**
     * Draws one page at its current animated rect, or at its end rect while paused, then advances
     * that page's animation by one fixed step.
     */
    private fun drawImage(canvas: Canvas, index: Int) {
        val animation = pageAnimator!!.getAnimation(index, mode, lastDownImagePosition)
        val rect = if(wasPaused){
            animation.endRect}
        else animation.rectFor(index)

        val frame = animation.loadFrame(index, imageResolver, imageIndex)
        canvas.drawBitmap(frame.first as Bitmap, null, rect, frame.second as Paint?)
        animation.elapsed += frameIntervalMs
        animation.advance(frameIntervalMs)
        animation.frameCount++
    }

    /**
     * Returns true before imageResolver is set. Otherwise, with 5 words, index 3 gives true and
     * index 4 gives false.
     */
    fun hasNextLevel(): Boolean {
        if(::imageResolver.isInitialized) return imageResolver.currentIndex < words.size - 1
        return true
    }

    /**
     * Draws nothing while inactive or for modes not listed. Each animated mode passes the style
     * index it uses to drawFrame.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        startDrawTime = System.currentTimeMillis()
        if(!active) return
        when(mode){
            1 -> drawFrame(canvas, randomImageIndex)
            4 -> drawFrame(canvas, 20)
            5 -> drawFrame(canvas, 21)
            6 -> drawFrame(canvas, randomImageIndex)
            7 -> drawFrame(canvas, 23)
            8 -> {

                log("DRAW pause "+wasPaused+"  "+lastUpPoint)

                if(!wasPaused && lastUpPoint != null) {

                    // The first draw after a tap starts the wave at the stored fractional point.
                    if (waveThread == null) {
                        waveThread = WaveThread(lastUpPoint!!.x, lastUpPoint!!.y)
                        waveThread!!.start()
                    }
                    // When the wave is done, its processor is stopped, the thread is dropped, and
                    // the plain main image is drawn.
                    val animationBitmap = if(waveThread!!.finished){
                        waveThread!!.processor.stopped = true
                        waveThread = null
                        // Cleared so a later redraw does not start the wave again without a tap.
                        lastUpPoint = null

                        imageResolver.getMainImage()
                    }else{
                        // Falls back to the main image if no filtered frame exists yet or if it
                        // has been recycled.
                        val animApplied = if (waveThread!!.processedBitmap == null) imageResolver.getMainImage()
                        else waveThread!!.processedBitmap
                        if(animApplied == null || animApplied.isRecycled) imageResolver.getMainImage() else animApplied
                    }

                    val src = Rect(0, 0, animationBitmap.width, animationBitmap.height)
                    canvas.drawBitmap(animationBitmap, src, fullImageRect, null)
                    return
                }

                // Static mode-8 image drawn into the rect left by mode 7. This also clears a
                // pending pause.
                val bitmap = imageResolver.getMainImage()
                val src = Rect(0, 0, imageResolver.getMainImage().width, imageResolver.getMainImage().height)
                canvas.drawBitmap(bitmap, src, fullImageRect, null)
                wasPaused = false
            }
        }
    }

    /**
     * Returns false while touch is off or the view is inactive, so the gesture is not consumed. A
     * press records the page under it, and a release decides the outcome.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(!touchEnabled || !active) return false
        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                activity?.animationView?.let{
                    if(it.animType == AnimationType.TEST_DO_U_READY) it.fadeOut(false)
                }

                // Coordinates go through pixel() before the page lookup. A miss gives -1.
                lastDownImagePosition = pageAnimator?.indexAt(event.x.pixel(), event.y.pixel()) ?: -1
            }
            MotionEvent.ACTION_UP -> {

                if(mode == 8){
                    // Example: with rect left 100 and width 400, a tap at x 300 stores 0.5.
                    if(fullImageRect.contains(event.x.toInt(), event.y.toInt())) {
                        // Touch point relative to the image rect
                        lastUpPoint = PointF((event.x - fullImageRect.left) / fullImageRect.width(), (event.y - fullImageRect.top) / fullImageRect.height())
                        invalidate()
                    }
                    activity?.showAnimation(true)
                    return true
                }

                // The page is looked up again at release. A release outside every page clears the
                // style and does not consume the event.
                lastDownImagePosition = pageAnimator?.indexAt(event.x.pixel(), event.y.pixel()) ?: -1

                if(lastDownImagePosition < 0) {
                    imageIndex = -1
                    return false
                }
                "CORRECT "+imageResolver.lastMainIndex

                // A correct pick starts mode 4 with a new random style and locks touch. If frames
                // were already drawn, the old animation set is discarded first.
                if(lastDownImagePosition == imageResolver.lastMainIndex) {
                    correctTries++
                    if(iterations > 0){
                        pageAnimator?.let{
                            it.animations = arrayOfNulls<PageTurnAnimation?>(5)
                            it.cachedRects[4] = null
                        }
                        touchEnabled = false
                        mode = 4
                        SoundManager.playEffect(0x0000000e)
                        imageIndex = -1
                        invalidate()
                    }else {
                        touchEnabled = false
                        SoundManager.playEffect(0x0000000e)
                        mode = 4
                        imageIndex = -1
                        invalidate()
                    }
                    // Adds the volume button, posts the letter drop now and a holder update after
                    // one second.
                    activity?.lettersHolder?.apply {
                        addVolumeButton()
                        post(LettersDropRunnable(this))
                        postDelayed(HolderUpdateRunnable(this), 1000L)
                    }
                }else {
                    // A wrong pick plays two effects, switches to the mode-5 sequence and resets
                    // the count of correct picks.
                    SoundManager.playEffect(0x0000000b)
                    SoundManager.playEffect(0x0000000c)
                    mode = 5
                    correctTries = 0
                    imageIndex = -1
                    invalidate()
                }
            }
            else -> {  }
        }
        return true
    }

    /**
     * Paces the ripple on a background thread. It runs 51 steps (0..50) of about 20 ms each, and
     * each step sets the processor's frame and posts a redraw to the UI thread. It stops early if
     * the view becomes inactive or the thread is interrupted, and in every case it then stops the
     * processor, marks itself finished and posts a final redraw.
     */
    inner class WaveThread(private val startX: Float, private val startY: Float): Thread("WAVEANIMTHREAD") {

        private val frameCount = 50 //TOTAL ANIMATION TICK's
        private val frameDelayMs = 20L

        /**
         * Written on background threads and read by onDraw on the UI thread.
         */
        @Volatile var finished = false
        @Volatile @JvmField var processedBitmap: Bitmap? = null

        /**
         * Produces the filtered frames. It follows frameIndex, which WaveThread sets, and stops
         * when that index reaches frameCount or when stopped is set.
         */
        inner class WaterFilterThread internal constructor(name: String): Thread() {

            @JvmField var stopped = false
            var frameIndex = 0

            override fun run() {

                // startX and startY are the fractional tap point taken from lastUpPoint.
                BitmapProcessing.initWaterFilter(startX, startY, 20f, 10f)

                var previousFrameIndex = 0
                var timeOffset: Long

                while(!stopped) {
                    timeOffset = System.currentTimeMillis()

                    if(frameIndex >= frameCount) break
                    val bitmap = imageResolver.getMainImage()
                    // Snapshot, because WaveThread changes frameIndex concurrently. For example,
                    // if the index moved from 3 to 5 between passes, the first argument is 10f.
                    val currentFrame = frameIndex
                    processedBitmap = BitmapProcessing.processWaterFilter(
                        5f * (currentFrame - previousFrameIndex),
                        currentFrame,
                        frameCount,
                        bitmap)

                    timeOffset = System.currentTimeMillis() - timeOffset

                    /* Wait only if bitmap processing took less than the time of one frame */
                    if(frameDelayMs - 2 > timeOffset) {
                        try {
                            lock.withLock { frameSignal.await(frameDelayMs - 2 - timeOffset, TimeUnit.MILLISECONDS) }
                        }catch(ex: InterruptedException){ ex.printStackTrace()
                            stopped = true
                            break
                        }
                    }
                    log(" ??????????????????????????? "+frameIndex+"  "+currentFrame+ "     "+timeOffset)
                    previousFrameIndex = currentFrame
                }
                // Releases the filter on every exit from the loop, including interruption.
                BitmapProcessing.releaseWaterFilter()
            }
        }


        @JvmField val processor = WaterFilterThread("WaveAnimationProcessor")

        override fun run() {

            for(i in 0..frameCount) {
                if(!active) break

                processor.frameIndex = i
                if(i == 0) {
                    processor.start()
                    Log.e(WaveThread::class.java.name, " STAET BITMAP PROCESSOR ")
                }

                try {
                    // Interruption ends the loop early, but the steps after it still stop the
                    // processor and mark the wave finished.
                    lock.withLock { frameSignal.await(frameDelayMs, TimeUnit.MILLISECONDS) }

                }catch(ex: InterruptedException){ ex.printStackTrace()
                    break
                }
                activity!!.runOnUiThread(CanvasInvalidateRunnable(this@CanvasView, this))
            }
            processor.stopped = true
            finished = true
            activity!!.runOnUiThread(CanvasInvalidateRetryRunnable(this@CanvasView, this))
        }

    }

    companion object {
        const val NONE = 0
    }
}
