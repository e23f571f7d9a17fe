/*
 * Runs a play area where the letters of a word are dragged by touch onto a row of target slots
 * along the bottom edge. onInitLetters builds the slots in thumbLettersViews and schedules the
 * word start. onTouch drags a letter from mainLettersViews and, on release, does one of four
 * things: snaps it into a matching slot, bounces it away, flings it, or calls getLetterTag to push
 * it to a free neighbouring place when it overlaps a letter or a button rectangle.
 * LetterFlyAnimator moves a letter step by step by reposting itself on the main looper. The
 * companion picks random non-overlapping start rectangles and hands them to the main thread. The
 * touch fields live for one gesture, and each letter's collidedObject links it to the obstacle it
 * is being pushed away from.
 */
package com.quamenix.kids.reader.game.learn.play

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.RelativeLayout
import app.util.log
import app.game.screen.practice.LetterView
import app.game.screen.practice.LevelPracticeActivity
import app.cache.page.LetterStackLayout
import app.learn.play.letters.ButtonSizeRectProvider
import app.learn.play.letters.ClearCollidedObjectRunnable
import app.learn.play.letters.CollisionCleanupRunnable
import app.learn.play.letters.DelayedSortRunnable
import app.learn.play.letters.LetterRefreshRunnable
import app.learn.play.letters.MovableLetterView
import app.learn.play.letters.RemoveVolumeViewRunnable
import app.learn.play.letters.ResultsAnimationRunnable
import app.learn.play.letters.StartWordThread
import app.learn.play.letters.VolumeButtonSetupRunnable
import app.learn.play.letters.VolumeRectProvider
import app.sound.player.SoundManager
import app.wordgame.letters.LetterNode
import app.wordgame.letters.LetterViewList
import app.wordgame.letters.Word
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Arrays
import java.util.Collections
import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The generic parameter makes the base layout create and hold MovableLetterView children. Letters
 * being dragged sit in mainLettersViews, and the bottom-row slots sit in thumbLettersViews.
 */
open class LettersHolder(context: Context, attrs: AttributeSet?) :
    LetterStackLayout<MovableLetterView>(context, attrs, 0) {

    /**
     * Obtained on the first ACTION_DOWN and cleared on later downs. It is recycled and nulled on a
     * tap, on a quick release, on a slow release and on ACTION_CANCEL.
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * Restamped on a move event only when it is unset or more than 1500 ms old.
     */
    private var downTime=0L
    /**
     * These are the distances from the finger's raw position to the view's top-left at touch down,
     * so the grab point stays under the finger. For example, with rawX 300 and v.x 260 the offset
     * is 40, and a later rawX of 350 places the view at x 310.
     */
    private var touchOffsetY = 0
    private var touchOffsetX = 0
    /**
     * The view position at touch down, compared on release for the tap check and the 150 px jump
     * check.
     */
    private var downX2 = 0f
    private var downY2 = 0f
    /**
     * Measured in px/s on each move and zeroed on down, so a release without any move skips the
     * fling branch.
     */
    private var flingVelocityY = 0f
    private var flingVelocityX = 0f
    /**
     * Stamped on ACTION_DOWN. It is reset to 0 when a release comes within 200 ms after a jump of
     * more than 150 px, which turns off the quick-release branch that needs less than 300 ms since
     * down.
     */
    private var lastTapTime=0L

    /**
     * Factory the base layout uses to build each draggable letter.
     */
    override fun createLetterView(letter: LetterNode, state: Int, enabled: Boolean): MovableLetterView {
        return MovableLetterView(context, letter, state, enabled)
    }

    override fun initLetters(word: Word, flags: IntArray?) {
        super.initLetters(word, flags)
    }

    /**
     * Replaces the previous slots with one slot per letter in a centered row on the bottom edge.
     * It also fades the volume view out and removes it through RemoveVolumeViewRunnable once the
     * 200 ms fade ends.
     */
    override fun onInitLetters(flags: IntArray?) {

        log("LETTERS>>>>>> $viewWidth $viewHeight")

        thumbLettersViews.forEach {
            it.release()
            removeView(it)
        }

        thumbLettersViews.clear()
        volumeView?.setOnClickListener(null)

        volumeView?.animate()?.alpha(0f)?.setDuration(200)?.withEndAction(RemoveVolumeViewRunnable(this))?.start()

        // Centers the row. For example, with viewWidth 1000, 5 letters and letterSize 100, this
        // gives 500 - 250 = 250, so the slots start at 250, 350, 450, 550 and 650.
        val startX =
            (viewWidth / 2 - (letters.size / 2F * letterSize)).toInt()

        var complete = 0f

        letters.forEachIndexed { index, letter ->
            val lParams = RelativeLayout.LayoutParams(letterSize, letterSize)
            // Slots are built with state 2, disabled and invisible, and they sit at the bottom
            // edge because y = viewHeight - letterSize.
            val view = MovableLetterView(context, letter, 2, false)
            view.x = (startX + letterSize * index).toFloat()
            view.y = (viewHeight - letterSize).toFloat()
            view.visibility = View.INVISIBLE

            // When flags is not null it needs an entry for every letter. A value of 1 marks that
            // slot as already filled.
            if (flags != null && flags[index] == 1) {
                view.onCompleted()
                complete += 1f
            }

            view.setOnClickListener(lettersViewClickListener)
            addView(view, lParams)
            thumbLettersViews.add(view)
        }
        // When every slot is already filled, the word is not started again.
        val completeAll = complete.toInt() == letters.size
        LetterStackLayout.layoutLetters(this, startX, false, flags, 2, null)

        if (completeAll.not())
            // StartWordThread runs one second after the layout pass, and only while at least one
            // slot is still empty.
            postDelayed(StartWordThread(this), 1000L)
    }

    /**
     * Every touch first stops the activity timer when the themed context wraps a
     * LevelPracticeActivity. Any exception from that lookup is ignored so dragging still works.
     */
    override fun onTouch(v: View?, ev: MotionEvent?): Boolean {
        try {
            ((this.context as? ContextThemeWrapper)?.baseContext as? LevelPracticeActivity<*>)?.stopTimer()
        } catch (ex: Exception) {}

        v ?: return false
        ev!!
        val pointerIndex = ev.actionIndex
        val pointerId = ev.getPointerId(pointerIndex)
        val rawX = ev.rawX
        val rawY = ev.rawY
        // Only the first pointer moves letters. Touches from other fingers are consumed and
        // ignored.
        if (pointerId != 0)
            return true

        when (ev.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                flingVelocityX = 0f
                flingVelocityY = 0f
                // One tracker is reused across gestures. It is cleared if present, otherwise a new
                // one is obtained.
                this.velocityTracker?.run { this.clear() } ?: run {
                    this.velocityTracker = VelocityTracker.obtain()
                }
                // The event is moved to raw screen coordinates because the view moves under the
                // finger. Local coordinates would shift with it and give a wrong velocity.
                ev.setLocation(rawX, rawY)
                this.velocityTracker?.addMovement(ev)

                // Removing and re-adding the view puts it last in child order, so the dragged
                // letter draws above the others.
                removeView(v)
                addView(v)

                lastTapTime = System.currentTimeMillis()

                (v as? MovableLetterView)?.run {
                    // Stops any running fling or spin so the finger takes over the letter at its
                    // current position.
                    this.flingAnimationY?.cancel()
                    this.flingAnimationX?.cancel()
                    this.rotateAnimation?.cancel()

                    isMoving = false
                }

                downX2 = v.x
                downY2 = v.y

                touchOffsetX = (rawX - v.x).toInt()
                touchOffsetY = (rawY - v.y).toInt()

                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                // Each move feeds the tracker and keeps the latest velocity for a possible fling
                // on release.
                if (downTime == 0L || System.currentTimeMillis() - downTime > 1500)
                    downTime = System.currentTimeMillis()
                ev.setLocation(rawX, rawY)
                val v1 = this.velocityTracker
                v1?.run {
                    v1.addMovement(ev)
                    // A unit of 1000 gives velocities in pixels per second.
                    v1.computeCurrentVelocity(1000)
                    flingVelocityX = v1.getXVelocity(pointerId)
                    flingVelocityY = v1.getYVelocity(pointerId)
                }

                val xNew: Float = rawX - touchOffsetX
                val yNew: Float = rawY - touchOffsetY

                // Keeps the letter inside the view. For example, with viewWidth 1000, a 100 px
                // wide view and xNew 950, the right edge would reach 1050, so x is clamped to 900.
                val xRes = when {
                    xNew + v.width >= viewWidth -> viewWidth - v.width.toFloat()
                    xNew <= 0 -> 0f
                    else -> xNew
                }

                val yRes = when {
                    yNew + v.height >= viewHeight -> viewHeight - v.height.toFloat()
                    yNew <= 0 -> 0f
                    else -> yNew
                }

                // A zero-duration ViewPropertyAnimator places the view at once.
                v.animate().x(xRes).y(yRes).setDuration(0)
                v.invalidate()
                (v as MovableLetterView).run {
                    // onLetterTouched returns true when the letter overlaps something. So this
                    // records the last position with no overlap, which getLetterTag later
                    // falls back to.
                    if (onLetterTouched(this).not()) {
                        this.lastNotCollidedCoordinateX = this.x
                        this.lastNotCollidedCoordinateY = this.y
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val letterView = v as? MovableLetterView
                if (letterView != null) {
                    // A release with no children left is consumed and ignored.
                    if (childCount == 0) return true

                    val x = letterView.x
                    val y = letterView.y

                    // A release that barely moved the letter counts as a click. It returns false
                    // and resolves nothing else.
                    if (isWithinTapSlop(downX2, x, downY2, y)) {
                        letterView.performClick()
                        velocityTracker?.recycle()
                        velocityTracker = null
                        return false
                    }
                    if (System.currentTimeMillis() - lastTapTime < 200) {
                        val dx = Math.abs(downX2 - x)
                        val dy = Math.abs(downY2 - y)
                        if (dx > 150f || dy > 150f) {
                            lastTapTime = 0L
                        }
                    }
                    // Of all the slots the letter touches, the one with the largest overlap area
                    // is chosen. For example, overlaps of 40x60 = 2400 and 30x90 = 2700 pick the
                    // second slot.
                    val rect = letterView.getRect()
                    var choosen: LetterView? = null
                    var square = 0

                    for (thumb in thumbLettersViews) {
                        val rect1 = thumb.getRect()
                        if (LetterViewList.helper.collides(letterView, thumb)) {

                            val left = max(rect.left, rect1.left)
                            val right = min(rect.right, rect1.right)
                            val top = max(rect.top, rect1.top)
                            val bottom = min(rect.bottom, rect1.bottom)
                            val square1 = (right - left) * (bottom - top)
                            if (square < square1) {
                                square = square1
                                choosen = thumb
                            }
                        }
                    }
                    log("THUMB ${choosen?.char}")
                    if (choosen != null) {
                        // A correct drop needs the same character in a slot that is not filled
                        // yet. The letter then glides onto the slot for 300 ms.
                        if (choosen.char == letterView.char && !choosen.completed) {
                            letterView.moveTo(choosen.x, choosen.y, 300L)
                            val oldpos = mainLettersViews.indexOf(letterView)
                            val newpos = thumbLettersViews.indexOf(choosen)
                            // Keeps mainLettersViews in slot order. The dragged view takes the
                            // slot's letter node, the view that stood at the slot's index takes
                            // the dragged view's old node, and the two list entries are swapped.
                            if (oldpos != newpos) {
                                val tempMain = letterView.letter
                                letterView.letter = choosen.letter
                                val temp: MovableLetterView = (mainLettersViews[newpos] as MovableLetterView)
                                temp.letter = tempMain

                                Collections.swap(mainLettersViews,oldpos,newpos)
                            }
                            letterView.onCompleted()
                            SoundManager.instance.playSound(1)

                            choosen.onCompleted()

                            // A placed letter loses its touch listener, so it can't be dragged out
                            // again.
                            letterView.setOnTouchListener(null)
                            letterView.invalidate()

                            // Progress is rebuilt from the slot states on each correct drop and
                            // reported to the listener as a count plus per-slot flags.
                            val flags = IntArray(letters.size) { 0 }
                            var complete = 0
                            thumbLettersViews.forEachIndexed { index, thumbView ->
                                if (thumbView.completed) {
                                    complete++
                                    flags[index] = 1
                                }
                            }
                            listener?.onCardMoved(complete, letters.size, flags)

                            if (complete == letters.size) {
                                SoundManager.instance.playSound(3)
                                // When every slot is filled, the final sort runs after 1.5 s.
                                postDelayed(DelayedSortRunnable(this), 1_500L)
                            }
                            return true
                        }
                        // Wrong slot, or a slot already filled: the letter bounces off. It gets a
                        // horizontal speed of 500 to 3499 in a random direction and a positive
                        // vertical speed in the same range.
                        SoundManager.instance.playSound(7)
                        val finalAnimationX = letterView.flingAnimationX
                        finalAnimationX?.let { anim ->
                            anim.setStartValue(letterView.x)
                            val dir = if (!Random().nextBoolean()) -1f else 1f
                            anim.setStartVelocity((500f + Random().nextInt(3000).toFloat()) * dir)
                            anim.start()
                        }
                        val finalAnimationY = letterView.flingAnimationY
                        finalAnimationY?.let { anim ->
                            anim.setStartValue(letterView.y)
                            anim.setStartVelocity(500f + Random().nextInt(3000).toFloat())
                            anim.start()
                        }
                        return true
                    }
                    // A release within 300 ms of the down restarts the letter's stored fling and
                    // spin animations with the start values they already hold.
                    if (System.currentTimeMillis() - lastTapTime < 300) {
                        val v1 = v as? MovableLetterView
                        v1?.let { view ->
                            view.flingAnimationY?.start()
                            view.flingAnimationX?.start()
                            view.rotateAnimation?.start()
                            view.isMoving = true
                        }
                        velocityTracker?.recycle()
                        velocityTracker = null
                        return true
                    }
                    // A release with speed starts a fling from the current position. The start
                    // values are clamped into 0 to viewWidth - letterSize - 1 (and the same for
                    // height), so the start stays inside the view.
                    if (flingVelocityX != 0f || flingVelocityY != 0f) {
                        val nx = if (letterView.x < 0) 0.0f else if (letterView.x > viewWidth - letterSize) viewWidth - letterSize - 1.0f else letterView.x
                        val finalAnimationX = letterView.flingAnimationX
                        finalAnimationX?.let { anim ->
                            anim.setStartVelocity(flingVelocityX)
                            anim.setStartValue(nx)
                            anim.start()
                        }

                        val ny = if (letterView.y < 0) 0.0f else if (letterView.y > viewHeight - letterSize) viewHeight - letterSize - 1.0f else letterView.y
                        val finalAnimationY = letterView.flingAnimationY
                        finalAnimationY?.let { anim ->
                            anim.setStartVelocity(flingVelocityY)
                            anim.setStartValue(ny)
                            anim.start()
                        }

                        // Above 20 px/s, the pending move animator is cancelled so it does not
                        // compete with the fling for the view's position.
                        if (abs(flingVelocityX) > 20.0f || abs(flingVelocityY) > 20.0f)
                            letterView.animate().cancel()

                        letterView.rotateAnimation?.cancel()
                        // Rotation is reset to 0 once its magnitude reaches 2.1474836E9, which
                        // keeps the spin's start value bounded.
                        if (letterView.rotation <= -2.1474836E9f || letterView.rotation >= 2.1474836E9f)
                            letterView.rotation = 0f
                        val rotateAnim = letterView.rotateAnimation
                        rotateAnim?.let { anim ->
                            anim.setStartValue(letterView.rotation)
                            // Adds a spin of ±160 with a random direction, slowed by friction 0.5.
                            anim.setStartVelocity(160f * if (Random().nextBoolean()) -1f else 1f)
                            anim.setFriction(0.5f)
                            anim.start()
                        }
                        return true
                    }
                    // A slow release that leaves the letter over another letter or a button goes
                    // to getLetterTag, which pushes it to a free place.
                    val collideObject = mainLettersViews.findCollision(letterView)
                    log("find collision with main letters $collideObject")
                    if (collideObject != null) {
                        getLetterTag(letterView)
                    } else {
                        // Проверка коллизии с кнопками
                        val btnRects = arrayListOf(rectHomeButton, rectNextWordButton)
                        if (LetterViewList.helper.findFirstOverlap(letterView.getRotateRect(), *btnRects.toTypedArray()) != null) {
                            getLetterTag(letterView)
                        }
                    }

                    velocityTracker?.recycle()
                    velocityTracker = null
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }

        return true
    }

    /**
     * A Runnable that moves a letter by reposting itself every flyDelay ms while isMoving is true.
     * It stops when elapsed time reaches duration or the letter lands on rectTarget's top-left.
     * Directions 1, 2 and 3 first travel toward a waypoint on an edge, then ease to the target.
     * Direction 0 and any other value ease straight to the target.
     */
    inner class LetterFlyAnimator(
        private val letter: MovableLetterView,
        private val direction: Int,
        private val duration: Long,
        private val flyDelay: Long,
        private val rectSource: Rect,
        private val rectTarget: Rect,
        private val startSpeed: Float,
        private val endSpeed: Float,
        speed: Long
    ) : Runnable {

        /**
         * This range between the two speeds drives the speed ramps in run.
         */
        private var deltaT: Float = Math.abs(startSpeed - endSpeed)
        // Промежуточная точка полёта: край экрана по направлению или текущая позиция
        private var waypoint: Point =
            if (direction == 3)
                /**
                 * For direction 3 the waypoint sits on the right edge at the height halfway
                 * between the letter and the target. Direction 1 uses the left edge the same way,
                 * and direction 2 uses the top edge halfway across. For example, with letter.y 100
                 * and target top 500, the waypoint y is 300.
                 */
                Point(viewWidth, (letter.y + (rectTarget.top - letter.y) / 2).toInt())
            else if (direction == 1)
                Point(0, (letter.y + (rectTarget.top - letter.y) / 2).toInt())
            else if (direction == 2)
                Point((letter.x + (rectTarget.left - letter.x) / 2).toInt(), 0)
            else Point(letter.x.toInt(), letter.y.toInt())
        /**
         * These are offsets from rectSource's top-left to the waypoint. They are computed on first
         * use in the linear phase and stay fixed from then on.
         */
        private val DX by lazy { waypoint.x - rectSource.left }
        private val DY by lazy { waypoint.y - rectSource.top }
        private var edgeReached = false
        private var time = 0L
        private var tRatio = 0f


        /**
         * Each tick moves the letter one step. A letter whose isMoving was cleared elsewhere stops
         * at the next tick.
         */
        override fun run() {
            if (!letter.isMoving)
                return
            val diff = if (direction == 0) 100f else 200f

            // This is the fraction of DX and DY added per tick in the linear phase. For example,
            // with direction 1 and duration 1000 the fraction is 200 / 1000 = 0.2 per tick.
            val velocity = diff / duration.toFloat()

            // Progress grows by flyDelay / duration per tick, and the animation ends once it
            // reaches 1.
            tRatio = time.toFloat() / duration.toFloat()

            if (tRatio >= 1.0f)
                return

            // Positions within 1 px of the target snap onto it, so the exact equality test below
            // can end the flight.
            if ((Math.abs(letter.x - rectTarget.left) < 1.0f)) {
                letter.x = rectTarget.left.toFloat()
            }

            if ((Math.abs(letter.y - rectTarget.top) < 1.0f)) {
                letter.y = rectTarget.top.toFloat()
            }

            val result = letter.x == rectTarget.left.toFloat() && letter.y == rectTarget.top.toFloat()

            if (result){
                letter.isMoving = false
                return
            }

            // The edge test uses the letter's region points. Direction 1 checks points 0 and 1
            // against the left edge, direction 2 checks points 2 and 0 against the top edge, and
            // direction 3 checks points 2 and 3 against the right edge.
            val region = letter.getRegionBounds()

            val region0 = region[0]
            val region1 = region[1]
            val region2 = region[2]
            val region3 = region[3]

            if (edgeReached.not() && direction > 0) {
                if (direction == 1 && (region0.x <= 1f || region1.x <= 1f)) {
                    edgeReached = true
                } else if (direction == 2 && (region2.y <= 1f || region0.y <= 1f)) {
                    edgeReached = true
                } else if (direction == 3 && (region2.x >= viewWidth - 1 || region3.x >= viewWidth - 1)) {
                    edgeReached = true
                }
                if (edgeReached) {
                    SoundManager.instance.playSound(5)
                }
            } else {
                // Direction 0 has no waypoint, so it counts as past the edge from the first tick.
                if (direction == 0) {
                    edgeReached = true
                }
            }

            // After the edge, speed falls from startSpeed toward endSpeed. Before the edge, it
            // rises from endSpeed. For example, with start 0.5, end 0.1 and tRatio 0.25, deltaT is
            // 0.4, so the speed is 0.4 after the edge and 0.2 before it.
            var speed = startSpeed - (deltaT * tRatio)
            if (speed < endSpeed)
                speed = endSpeed
            else if (speed > startSpeed)
                speed = startSpeed
            if (edgeReached.not())
                speed = endSpeed + (deltaT * tRatio)

            var dx = 0f
            var dy = 0f

            if (edgeReached) {
                dx = rectTarget.left - letter.x
                dy = rectTarget.top - letter.y
            } else {
                dx = waypoint.x - letter.x
                dy = waypoint.y - letter.y
            }

            if (letter.isMoving.not())
                return


            if (direction == 0 || edgeReached) {

                // This step moves x by dx * (1 - e^-speed) / speed. For example, with dx 100 and
                // speed 0.5 the letter moves about 78.7 px this tick, so it closes in on the
                // target in shrinking steps.
                val fx = dx / -speed
                letter.x = (Math.exp(-speed.toDouble()) * fx + (letter.x - fx)).toFloat()
                val fy = dy / -speed
                letter.y = (Math.exp(-speed.toDouble()) * fy + (letter.y - fy)).toFloat()

            } else {
                // The linear phase adds the same share of the source-to-waypoint offset every
                // tick.
                letter.x += velocity * DX
                letter.y += velocity * DY
            }

            time += flyDelay

            if (letter.isMoving) {
                // The next tick is posted only while the letter still flies, and it always runs on
                // the main looper.
                val repeatHandler = Handler(Looper.getMainLooper())
                repeatHandler.postDelayed(this, flyDelay)
            }
        }
    }


    /**
     * Both button rectangles are computed once on first access and kept for the life of this view.
     */
    private val rectHomeButton by lazy { ButtonSizeRectProvider(this)() }
    private val rectNextWordButton by lazy { VolumeRectProvider(this)() }

    /**
     * Returns true when the letter overlaps any main letter, any slot, or either button rectangle.
     * The button check uses the letter's rotated bounds.
     */
    override fun onLetterTouched(letterView: MovableLetterView) : Boolean {
        val innerResult = mainLettersViews.findCollision(letterView) != null ||
                thumbLettersViews.findCollision(letterView) != null ||
                LetterViewList.helper.hasOverlap(letterView.getRotateRect(), *arrayOf(rectHomeButton, rectNextWordButton))

        return innerResult
    }

    /**
     * A place is blocked when it lies outside 0 to viewWidth - letterSize horizontally or 0 to
     * viewHeight - letterSize vertically, or when it meets either button rectangle.
     */
    fun isRectBlocked(rect: Rect) : Boolean {
        val xRange = viewWidth - letterSize
        val yRange = viewHeight - letterSize
        return rect.left < 0 || rect.right > xRange || rect.top < 0 || rect.bottom > yRange
                || rect.intersect(rectHomeButton) || rect.intersect(rectNextWordButton)
    }

    /**
     * Pushes an overlapping letter to a free place next to its obstacle. The obstacle is a main
     * letter first, then a slot, then a button. The method returns the obstacle when the letter is
     * already being resolved against it, and null otherwise.
     */
    override fun getLetterTag(letterView: MovableLetterView): Any? {
        var collidedList = mainLettersViews
        var otherList = thumbLettersViews
        log("COLLISION start find ${letterView.letter.letter}   ${letterView.collidedObject}")
        // A letter already linked to an obstacle is not resolved again until that link is cleared.
        if (letterView.collidedObject != null)
            return letterView.collidedObject
        var collObj: Any? = mainLettersViews.findCollision(letterView)
        // When the obstacle is a slot, the two lists swap roles, so the blocker search below
        // checks the slots first.
        if (collObj == null) {
            collObj = thumbLettersViews.findCollision(letterView)
            if (collObj != null) {
                collidedList = thumbLettersViews
                otherList = mainLettersViews
            }
        }
        val buttons = arrayListOf<Rect>(rectHomeButton, rectNextWordButton)
        val mainRect: Rect
        if (collObj == null) {
            // With no letter and no button under it, the letter needs no push and null is
            // returned.
            val rect = LetterViewList.helper.findFirstOverlap(letterView.getRotateRect(), *buttons.toTypedArray()) ?: return null
            if (letterView.collidedObject === rect) {
                log("FINDED already collided button $rect")
                return rect
            }
            letterView.collidedObject = rect
            log("FINDED ${letterView.letter.letter}    BUTTON    ${letterView.collidedObject}   $rect")
            mainRect = rect
        } else {
            val collided = collObj as MovableLetterView
            // The two letters are already linked in one direction or the other. If the letter also
            // sits on a button, the link moves to that button and null is returned. Otherwise the
            // letter obstacle is returned.
            if (letterView.collidedObject === collObj || collided.collidedObject === letterView) {
                log("Finded already collided letter ${collided.letter.letter}")
                val rect = LetterViewList.helper.findFirstOverlap(letterView.getRotateRect(), *buttons.toTypedArray())
                if (rect == null) {
                    return collObj
                } else {
                    letterView.collidedObject = rect
                    return null
                }
            }
            letterView.collidedObject = collObj
            mainRect = collided.getRect()
            log("FINDED main:${letterView.letter.letter}  $letterView\n    collid: ${collided.letter.letter}   ${collided}   ${collided.isMoving}\n  ${collided.collidedObject}  ")
        }
        letterView.flingAnimationX?.cancel()
        letterView.flingAnimationY?.cancel()
        letterView.rotateAnimation?.cancel()
        // These are places already claimed by letters pushed away from the same obstacle. They
        // join the avoid list so two letters are not sent to one spot, and the chosen place is
        // added to them below.
        val nearestPlacesForFilling = (collObj as MovableLetterView?)?.nearestPlacesToBeFilled
        nearestPlacesForFilling?.let { buttons.addAll(it) }
        val rects = buttons.toTypedArray()

        val rotateRect = letterView.getRotateRect()
        // The neighbour places are indexed by the sector below, so the array must hold at least 8
        // entries.
        val places = LetterViewList.helper.getNeighborRects(
            mainRect,
            rotateRect
        )
        collidedList.log("free places ${Arrays.toString(places)}  $mainRect   $rotateRect")

        // Сектор направления от центра прямоугольника к центру буквы
        val dx = letterView.xCenterCoordinates - (mainRect.left + mainRect.width() / 2)
        val dy = letterView.yCenterCoordinates - (mainRect.top + mainRect.height() / 2)
        val angle = Math.atan2(dy.toDouble(), dx.toDouble()) * 180 / Math.PI

        // The angle is measured with y pointing down. Index 0 is left, 2 is above, 4 is right and
        // 6 is below, with the diagonals in between. For example, dx 50 and dy 50 give 45°, which
        // is sector 5, lower right.
        val sector = when(angle) {
            in -22.5..0.0, in 0.0..22.5  -> 4
            in 22.5..67.5 -> 5
            in 67.5..112.5 -> 6
            in 112.5..157.5 -> 7
            in 157.5..180.0, in -180.0..-157.5 -> 0
            in -157.5..-112.5 -> 1
            in -112.5..-67.5 -> 2
            in -67.5..-22.5 -> 3
            else -> 0
        }
        var freePlace = places[sector]

        var direction = sector

        // The other list is checked only when the place is clear of the first list and not
        // blocked.
        val collidedListBlocker = LetterViewList.helper.findOverlappingRect(freePlace, collidedList, letterView)
        val blocker = if (collidedListBlocker == null && !isRectBlocked(freePlace))
            LetterViewList.helper.findOverlappingRect(freePlace, otherList, letterView) else collidedListBlocker

        if (blocker != null || isRectBlocked(freePlace) || LetterViewList.helper.hasOverlap(freePlace, *rects)) {
            collidedList.log("nearest place dowhile")
            // Поочерёдный обход соседних мест: нечётные шаги назад, чётные вперёд
            var directionNext = direction
            var directionprev = direction
            direction = -1
            // The search alternates outward from the first sector. Starting at 4 it tries 3, 5, 2,
            // 6, 1, 7 and so on, wrapping around. There are 15 tries for 8 places, and the first
            // free place wins.
            for (i in 1 until places.size * 2) {
                val index: Int
                if (i % 2 == 0) {
                    directionNext += 1
                    if (directionNext > places.size - 1)
                        directionNext = 0
                    index = directionNext
                }

                else {
                    directionprev -= 1
                    if (directionprev < 0)
                        directionprev = places.size - 1
                    index = directionprev
                }
                freePlace = places[index]

                val nextBlocker = LetterViewList.helper.findOverlappingRect(freePlace, collidedList, letterView)
                    ?: LetterViewList.helper.findOverlappingRect(freePlace, otherList, letterView)
                val found = nextBlocker == null && !isRectBlocked(freePlace) &&
                        LetterViewList.helper.hasOverlap(freePlace, *rects).not()

                collidedList.log("${if (i % 2 == 0) "even" else "odd"} iteration [$i]  index [$index]  tbl $nextBlocker    np.isOutOfBounds() ${isRectBlocked(freePlace)}")
                if (found) {
                    direction = index
                    break
                }
            }
        }
        collidedList.log("direction 2 $direction")
        // A direction of -1 means no neighbour place was free.
        val coordinates = if (direction < 0) null else places[direction]

        if (coordinates != null) {
            val u = coordinates.left.toFloat()
            val v = coordinates.top.toFloat()

            // The final tilt leans against the current rotation. A letter rotated negatively ends
            // tilted by +5 to +14 degrees.
            val rnd = if (letterView.rotation < 0) 1 else -1
            nearestPlacesForFilling?.add(coordinates)
            if (letterView.collidedObject is Rect) {
                letterView.collidedObject = null
            }
            val finishRotation = rnd * (5 + (Random().nextInt(10)))
            // The move takes 1000 ms, and the letter, obstacle and place go to
            // CollisionCleanupRunnable for when it lands.
            letterView.moveTo(u, v, 1000L, finishRotation, CollisionCleanupRunnable(letterView, collObj, coordinates))
        } else {
            // The fallback is the last position recorded during the drag that had no overlap. An x
            // or y of 0 is treated as never recorded.
            if (letterView.lastNotCollidedCoordinateX != 0f && letterView.lastNotCollidedCoordinateY != 0f) {
                val u = letterView.lastNotCollidedCoordinateX
                val v = letterView.lastNotCollidedCoordinateY
                val rndi = if (letterView.rotation < 0) 1 else -1
                val rndr = Random().nextInt(10) + 5
                letterView.moveTo(u, v, 1000L, rndr * rndi, ClearCollidedObjectRunnable(letterView))
            } else {
                if (letterView.collidedObject is Rect) {
                    letterView.collidedObject = null
                }
                // As a last resort, the letter is flung at 1000 px/s on both axes and spun back
                // toward zero rotation.
                letterView.flingAnimationX?.let { anim ->
                    anim.setStartValue(letterView.x)
                    anim.setStartVelocity(1000f)
                    anim.start()
                }
                letterView.flingAnimationY?.let { anim ->
                    anim.setStartValue(letterView.y)
                    anim.setStartVelocity(1000f)
                    anim.start()
                }
                letterView.rotateAnimation?.let { anim ->
                    anim.setStartValue(letterView.rotation)
                    anim.setStartVelocity(-letterView.rotation)
                    anim.start()
                }
            }
        }
        return null
    }

    /**
     * Drawing errors from child views are reported to Crashlytics and swallowed, so that frame
     * draws nothing more instead of crashing the screen.
     */
    override fun dispatchDraw(canvas: Canvas) {
        try {
            super.dispatchDraw(canvas)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance()
                .recordException(Throwable("LHPLAY", ex))
        }
    }


    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun animateLettersIn(it: LettersHolder) {
            it.word.playWord()
            it.mainLettersViews.forEachIndexed { index, letterView ->
                it.postDelayed(LetterRefreshRunnable(letterView), index * 100L)
            }
            it.postDelayed(VolumeButtonSetupRunnable(it), 1_000L)
        }

        @JvmStatic
        fun arrangeLettersAsync(wordId: Int, it: LettersHolder) {
            val w = sqrt(it.letterSize * it.letterSize * 2f).toInt()
            val randomRects = arrayListOf<Rect>()
            var debug = "W:$wordId;L:${it.letters.size}/${it.letterSize};S:${it.width}/${it.height};C:${it.stackCardScaledWidth}/${it.stackCardScaledHeight};TW:${w};"

            it.log(
                "DEBUG $debug"
            )
            val count = it.letters.size
            for (i in 0 until count) {
                var intersection = true
                var colCount = 0
                // Each letter gets up to 20 random tries. The loop stops early once the word
                // changes or the holder is released.
                while (intersection && wordId == it.word.id && it.released.not() && colCount < 20) {
                    // x falls in 0 until viewWidth - w, and y in 0 until viewHeight / 2 - w.
                    val x = Random().nextInt(it.viewWidth - w).toFloat()
                    val y = Random().nextInt((it.viewHeight / 2) - w).toFloat()
                    val rect = Rect(x.toInt(), y.toInt(), (x + w).toInt(), (y + w).toInt())
                    debug += "Rect:${rect}-"
                    intersection = randomRects.any { LetterViewList.helper.intersects(it, rect) }
                    if (LetterViewList.helper.intersects(rect, it.rectHomeButton) || LetterViewList.helper.intersects(rect, it.rectNextWordButton)) {
                        intersection = true
                        debug += "colwithbtn:${it.rectHomeButton}/${it.rectNextWordButton};"
                    }
                    if (intersection.not()) {
                        randomRects.add(rect)
                        debug += "success;"
                    } else {
                        debug += "fail;"
                    }
                    colCount++
                }
                // After 20 failed tries, the neighbour places of the rectangles already chosen are
                // tested, and the first free one is taken. If none is free the letter gets no
                // rectangle, so the list can be shorter than the word.
                if (colCount == 20 && intersection) {
                    debug += "COL::${Arrays.toString(randomRects.toTypedArray())}__"
                    var result: Rect? = null
                    for (r in randomRects) {
                        val freePlaces = LetterViewList.helper.getNeighborRects(r, Rect(0,0,w,w))
                        debug += "${Arrays.toString(freePlaces)}__"
                        for (rp in freePlaces) {
                            if (it.isRectBlocked(rp).not() && randomRects.any { LetterViewList.helper.intersects(it, rp) }.not()) {
                                result = rp
                                break
                            }
                        }
                        if (result != null)
                            break
                    }
                    if (result != null) {
                        randomRects.add(result)
                        debug+="SUC;;;"
                    }
                    else debug += "FAIL;;;"

                }
            }
            debug += "ARRAY:${randomRects.size}"
            // At most one rectangle per letter is kept, in random order.
            val rects = randomRects.shuffled().take(it.letters.size)
            rects.shuffled()

            // Results go to the main looper, so the views change on the UI thread whatever thread
            // ran the search.
            Handler(Looper.getMainLooper()).post(ResultsAnimationRunnable(it, wordId, rects, debug))
        }
    }
}
