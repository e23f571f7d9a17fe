package app.core.animation

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.setPadding
import app.cache.audio.AssetLoadTask
import app.core.cache.SettingsPrefs
import app.sound.player.MusicFadeOutTask
import app.sound.player.SoundManager
import app.util.log
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import kotlin.math.roundToLong

/**
 * Player that load, play, cancel launch animation
 */
class AnimationView(context : Context) : LottieAnimationView(context),
    Animator.AnimatorListener, LottieListener<Throwable> {

    lateinit var animType : AnimationType

    var listener : AnimationListener? = null
    @JvmField var cancelable = true

    var cancelCalled = false
    var canceled = false

    var initialized = false
    var failed = false

    private var retryCount = DEFAULT_VALUE

    interface AnimationListener {

        /**
         * Called when animation is ready to start
         */
        fun onReady()

        /**
         * Called when animation progress is about to complete
         *
         * @param progress current progress of the animation
         */
        fun onProgress(progress : Double)

        /**
         * Launch animation cancelled
         */
        fun onAnimationCancel(animation: Animator?)

        /**
         * Launch animation finished
         */
        fun onAnimationEnd(animation: Animator?)

        /**
         * Launch animation start
         */
        fun onAnimationStart(animation: Animator?)

    }

    /**
     * Try to play the animation asap or call [onAnimationCancel] if it fails due to:
     * - [SettingsPrefs.isLaunchAnimEnabled] is false
     * - given [AnimationType.path] couldn't load or take too much loading time
     */
    override fun playAnimation() {
        // Logged on every poll, so it repeats up to ten times while the load is pending.
        log("PLAY ANIM>>>> $initialized")
        // Plays only when enabled and the background load has set initialized; otherwise it
        // retries or cancels.
        if (SettingsPrefs.isLaunchAnimEnabled() && initialized) {
            this.listener?.onReady()
            super.playAnimation()
        } else if (!(retryCount != 10 && !failed)) {
            cancel(null)
        } else {
            retryCount++
            postDelayed(AnimationStepTask(this), 100)
        }
    }

    fun play() = playAnimation()

    override fun onResult(error: Throwable?) {
        log(">>>>> $this   ${Thread.currentThread().name}   ISFAILED")

        // Clearing initialized here also stops a pending poll from playing; failed keeps the load
        // action from setting initialized again.
        failed = true
        initialized = false

        error?.printStackTrace()

    }

    /**
     * Fade out the animation, or stop it at once if [immediate] is set.
     * Does nothing if the animation is not cancelable or fading out was already called.
     */
    fun fadeOut(immediate : Boolean) {
        if (!cancelable) {
            return
        }

        if (cancelCalled) {
            return
        }

        // Set before any work so a second call, immediate or not, does nothing.
        cancelCalled = true

        this.listener?.onProgress(1.0)

        if (immediate) {
            SoundManager.instance.stopMusic()
            cancelAnimation()
        } else {
            // Both the posted task and the alpha fade run for 1000 ms.
            SoundManager.animHandler.post(MusicFadeOutTask(1000L))
            animate().alpha(0f).setDuration(1000L).withEndAction(AnimationCleanupTask(
                this
            ))
        }

    }

    fun show(type : AnimationType, parent : ViewGroup, listener : AnimationListener?, cancelable : Boolean) : AnimationView {
        this.animType = type
        this.listener = listener

        this.cancelable = cancelable
        // A reused view starts afresh: visible, not loaded, not cancelled.
        cancelCalled = false; canceled = false; initialized = false; failed = false; retryCount = DEFAULT_VALUE; alpha = 1f

        val showAnimation = SettingsPrefs.isLaunchAnimEnabled()
        // With the animation disabled the view is never added to parent, and the next play() cancels
        // at once because failed is set.
        if (!showAnimation) {
            failed = true
            return this
        }

        // set anim failure listener
        setFailureListener(this)

        // load anim on background thread
        val assetJsonPath = animType.path
        // initialized is set only if failed is still false after setAnimationFromJson(); an exception is printed and
        // leaves initialized false, so play() keeps retrying until it gives up.
        val action : (s : String)->Unit = { json ->
            try {
                setAnimationFromJson(json, animType.path)
                addAnimatorListener(this)
                log(">>>>> $this   ${Thread.currentThread().name}   $failed")
                if (!this.failed) {
                    log("Animation loaded")
                    this.initialized = true
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
        Thread(AssetLoadTask(assetJsonPath, action)).start()

        // layoutMode must be 1, 2 or 4: only those branches assign lp before addView reads it.
        lateinit var lp : RelativeLayout.LayoutParams
        when (animType.layoutMode) {
            1 -> {
                // Clock parity picks the bottom corner, roughly at random.
                val left = System.currentTimeMillis() % 2 == 0L
                // Integer math, e.g. height 1920 gives 1920 / 4 * 3 = 1440 px square.
                val size = (resources.displayMetrics.heightPixels / 4 * 3)
                lp = RelativeLayout.LayoutParams(size, size)
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                lp.addRule(if (left) RelativeLayout.ALIGN_PARENT_START else RelativeLayout.ALIGN_PARENT_END)
            }
            2 -> {
                // For example width 1080 gives 490.9, truncated to 490 px.
                val height = resources.displayMetrics.widthPixels / 2.2
                lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // -10 dp on every side, e.g. -30 px at density 3.
                setPadding((-10 * resources.displayMetrics.density).toInt())
            }
            4 -> {
                val anchor : View = parent.findViewById(animType.anchorId)!!

                val loc = IntArray(2)

                // Get the location of the anchor on the screen
                loc[0] = absoluteLeft(anchor)
                loc[1] = absoluteTop(anchor)

                val screenHeight = resources.displayMetrics.heightPixels
                lp = RelativeLayout.LayoutParams(screenHeight / 3, screenHeight)
                // Centres the view horizontally on the anchor.
                x = loc[0] + anchor.width / 2 - lp.width / 2f
                // Places the top a third of the screen above the anchor, e.g. 800 - 1920 * 0.33 =
                // 166.4.
                y = (loc[1] - screenHeight * 0.33).toFloat()
            }
            else -> {
            }
        }

        // addView throws if the view still has a parent, so any earlier parent is detached first.
        try {
            val v = this.parent
            val viewGroup = v as? ViewGroup
            viewGroup?.removeView(this)
        } catch (e : Exception) { e.printStackTrace() }

        parent.addView(this, lp)
        return this
    }

    fun absoluteLeft(view : View) : Int {
        // Sums offsets up to the child of the root view; every ancestor below the root must be a
        // View.
        return if (view.parent !== view.rootView) view.left + absoluteLeft(view.parent as View) else view.left
    }

    fun absoluteTop(view : View) : Int {
        return if (view.parent !== view.rootView) view.top + absoluteTop(view.parent as View) else view.top
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onAnimationCancel(animator: Animator) = cancel(animator)

    private fun cancel(animator: Animator?) {
        if (canceled) {
            return
        }

        canceled = true

        val handler = Handler(Looper.getMainLooper())
        // canceled makes later cancel calls return early, so the task is posted at most once.
        handler.postDelayed(AnimationCancelTask(this, animator), 100)

    }

    override fun onAnimationEnd(animator: Animator) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(AnimationEndTask(this, animator), 100)
    }

    override fun onAnimationStart(animator: Animator) {
        this.listener?.onAnimationStart(animator)

        val handler = Handler(Looper.getMainLooper())
        // Fires at 80% of duration, e.g. 4000 ms for 5000.
        handler.postDelayed(AnimationProgressTask(this), (duration - duration * 0.2).roundToLong())

    }

    override fun onAnimationRepeat(animator: Animator) {
    }

}
