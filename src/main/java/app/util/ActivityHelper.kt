/*
 * Top-level helpers for activities, views, pagers and small conversions; the JvmName annotation
 * makes Java see them as static methods of ActivityHelper. Most are thin wrappers over one
 * platform or Kotlin standard call. setCurrentItemSmooth is the exception: it drives a ViewPager2
 * by fake-dragging it from a ValueAnimator, whose lifecycle events go to PagerSettleListener.
 */
@file:JvmName("ActivityHelper")

package app.util

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.ui.HideSystemUiTask
import app.ui.PagerSettleListener
import java.io.InputStream
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * Debug log line tagged with the receiver's class name.
 */
@JvmOverloads
fun Any.log(msg: String, t: Throwable? = null) {
    Log.d(javaClass.simpleName, msg, t)
}

fun View.toast(msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun getString(context: Context, id: Int): String = context.getString(id)

/**
 * Immersive full screen on the activity's decor view.
 */
fun hideSystemUi(activity: AppCompatActivity) {
    HideSystemUiTask(activity).run()
}

/**
 * A disabled root intercepts every touch, so its children get none (see CustomRelativeLayout).
 */
fun setTouchEnabled(layout: RelativeLayout, enabled: Boolean) {
    layout.isEnabled = enabled
}

/**
 * Scrolls the pager to [item] over [duration] ms by a fake drag of one page width per page.
 */
@JvmOverloads
fun ViewPager2.setCurrentItemSmooth(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width
) {
    // Total pixels to drag; e.g. a 1080 px page from item 0 to 2 gives 2160, and going back gives
    // a negative value.
    val animator = ValueAnimator.ofInt(0, pagePxWidth * (item - currentItem))
    var previousValue = 0
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        // Only the change since the last frame is dragged, negated because dragging content left
        // moves the pager forward.
        fakeDragBy(-(value - previousValue).toFloat())
        previousValue = value
    }
    animator.addListener(PagerSettleListener(this))
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}

/**
 * Rounds to the nearest millisecond; roundToLong throws for NaN.
 */
fun toMillis(value: Float): Long = value.roundToLong()

fun toDuration(value: Double): Float = value.toFloat()

class RandomGenerator(seed: Int) {
    private val random = Random(seed)

    // Gives a number from 0 until bound as text; the same seed always gives the same sequence.
    fun randomString(bound: Int): String = random.nextInt(bound).toString()
}

fun randomGenerator(seed: Int) = RandomGenerator(seed)

/**
 * Nulls sort before any value.
 */
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)

fun readBytes(stream: InputStream): ByteArray = stream.readBytes()

/**
 * Path data string of a letter glyph path, held in the string resource [id].
 */
fun loadPathData(context: Context, id: Int): String = context.getString(id)

/**
 * Rounds a float coordinate to whole pixels.
 */
fun Float.pixel(): Int = roundToInt()
