/*
 * Singleton of bitmap helpers on android.graphics for word cards. decodeBitmap draws a drawable at
 * card size. processGaussianFilter and processDistortion blur a card and redraw it, through
 * reframe, in a rounded, bordered frame. processWaterFilter remaps pixels into a spreading ripple.
 * Distortion and ripple keep their settings in the object between calls, so each init call must
 * come before its process calls; the ripple also caches the pixels it samples until init or
 * release. Filters return new bitmaps, except where nothing has to change, when the input itself
 * comes back.
 */
package com.quamenix.kids.reader.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Picture work for the word cards: decoding a drawable to card size inside a rounded, bordered
 * frame, the blur that distorts a card, the Gaussian blur of a test thumbnail and the water ripple.
 * Plain Kotlin on android.graphics.
 */
object BitmapProcessing {

    /** The card frame: border width in px, border colour (ARGB) and corner radius in px. */
    class BlurOptions(val borderWidth: Int, val borderColor: Int, val cornerRadius: Int)

    /**
     * Target size of a decoded card. crop fills the size and cuts the overflow (otherwise the
     * picture is stretched to it); framed draws the rounded corners and border of blur.
     */
    class DecodeOptions(val crop: Boolean, val width: Int, val height: Int, val framed: Boolean, val blur: BlurOptions)

    // letter box backgrounds, a new drawable on every read
    val greenLetterBackground: Drawable get() = GreenBoxDrawableProvider.INSTANCE.invoke()
    val blueLetterBackground: Drawable get() = BlueBoxDrawableProvider.INSTANCE.invoke()
    val blueTransparentLetterBackground: Drawable get() = TransparentBlueBoxDrawableProvider.INSTANCE.invoke()
    val grayLetterBackground: Drawable get() = TransparentGrayBoxDrawableProvider.INSTANCE.invoke()

    /** The filters are plain Kotlin here, so there is no native library to load. */
    fun loadNativeLibrary() {
    }

    /** Width and height of the drawable resId, e.g. [300, 400]. */
    fun getBitmapParameters(resources: Resources, resId: Int): IntArray {
        // Sizes are -1 for a drawable with no intrinsic size, such as a plain colour.
        val drawable = resources.getDrawable(resId, null)
        return intArrayOf(drawable.intrinsicWidth, drawable.intrinsicHeight)
    }

    /** Draws the drawable resId at options' size as a card; dither smooths the scaled picture. */
    fun decodeBitmap(resources: Resources, resId: Int, options: DecodeOptions, dither: Boolean = false): Bitmap {
        // Sizes below 1 become 1, since a bitmap cannot be empty.
        val width = max(options.width, 1)
        val height = max(options.height, 1)
        val drawable = resources.getDrawable(resId, null)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Clipped before drawing so the picture's corners stay transparent; the border is drawn
        // last, on top.
        if (options.framed) canvas.clipPath(roundPath(width, height, options.blur.cornerRadius.toFloat()))
        val iw = drawable.intrinsicWidth
        val ih = drawable.intrinsicHeight
        // Without a positive intrinsic size, crop falls back to stretching.
        if (options.crop && iw > 0 && ih > 0) {
            // covers the card and centres the overflow, e.g. 400x400 into 300x200 draws 300x300 at y -50
            val scale = max(width / iw.toFloat(), height / ih.toFloat())
            val dw = (iw * scale).roundToInt()
            val dh = (ih * scale).roundToInt()
            drawable.setBounds((width - dw) / 2, (height - dh) / 2, (width - dw) / 2 + dw, (height - dh) / 2 + dh)
        } else {
            drawable.setBounds(0, 0, width, height)
        }
        @Suppress("DEPRECATION")
        drawable.setDither(dither)
        drawable.draw(canvas)
        if (options.framed) drawBorder(canvas, width, height, options.blur)
        return bitmap
    }

    /**
     * A Gaussian-blurred copy of bitmap in a fresh frame. radius is in px of a picture size px wide,
     * so it is scaled to the bitmap's own width. Radius 0 gives the bitmap back unchanged.
     */
    fun processGaussianFilter(bitmap: Bitmap, radius: Float, size: Int, options: BlurOptions): Bitmap? {
        // For example, radius 10 for a 500 px picture on a 250 px bitmap gives 5 px.
        val r = if (size > 0) radius * bitmap.width / size else radius
        // Below half a pixel the same bitmap object comes back, without a new frame.
        if (r < 0.5f) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val kernel = gaussianKernel(r)
        val tmp = IntArray(w * h)
        // Horizontal pass into tmp, then vertical pass back into pixels; the two one-dimensional
        // passes together give the two-dimensional blur.
        blurPass(pixels, tmp, w, h, kernel, true)
        blurPass(tmp, pixels, w, h, kernel, false)
        val blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        blurred.setPixels(pixels, 0, w, 0, 0, w, h)
        return reframe(blurred, options)
    }

    // ─── distortion (blur of a stack card that fades as progress falls to 0) ────────────────────

    private var distortionScaleX = 1
    private var distortionScaleY = 1
    private var distortionFrame = BlurOptions(0, Color.BLACK, 0)

    /** Keeps the blur scales and the card frame for processDistortion. */
    fun initDistortion(scaleX: Int, scaleY: Int, borderColor: Int, cornerRadius: Int, borderWidth: Int) {
        distortionScaleX = max(scaleX, 1)
        distortionScaleY = max(scaleY, 1)
        distortionFrame = BlurOptions(borderWidth, borderColor, cornerRadius)
    }

    /**
     * The card blurred by progress: 0 gives the card itself, 2 the full blur, where the picture is
     * shrunk by 1 + the init scale and stretched back. A missing card gives an empty 1x1 bitmap.
     */
    fun processDistortion(bitmap: Bitmap?, progress: Float): Bitmap {
        if (bitmap == null) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // For example, progress 1 gives strength 0.5, progress 2 or more gives 1, and 0 or less
        // returns the card itself, unframed.
        val strength = min(max(progress / 2f, 0f), 1f)
        if (strength <= 0f) return bitmap
        // e.g. scale 8 at progress 1 shrinks a 1000 px card to 1000 / 5 = 200 px
        val sw = max((bitmap.width / (1f + strength * distortionScaleX)).toInt(), 1)
        val sh = max((bitmap.height / (1f + strength * distortionScaleY)).toInt(), 1)
        val small = Bitmap.createScaledBitmap(bitmap, sw, sh, true)
        // Scaling down and back up with filtering averages neighbouring pixels, which makes the
        // blur.
        val blurred = Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
        return reframe(blurred, distortionFrame)
    }

    /** Nothing is cached between calls, so the init values simply stay for the next card. */
    fun releaseDistortion() {
    }

    // ─── water ripple ─────────────────────────────────────────────────────────────────────────

    private var waterX = 0.5f
    private var waterY = 0.5f
    private var waveLength = 20f
    private var waveHeight = 10f
    private var wavePhase = 0f
    private var sourcePixels: IntArray? = null

    /**
     * A ripple centred at (x, y), given 0..1 across and down the picture, with waves waveLength px
     * apart and up to waveHeight px high (for a 500 px wide picture; scaled to the real width).
     */
    fun initWaterFilter(x: Float, y: Float, waveLength: Float, waveHeight: Float) {
        waterX = x
        waterY = y
        this.waveLength = waveLength
        this.waveHeight = waveHeight
        wavePhase = 0f
        sourcePixels = null
    }

    /**
     * Frame frame of frameCount of the ripple over bitmap: a ring that spreads from the centre and
     * dies down by the last frame. phaseStep (degrees) moves the waves on since the previous frame.
     */
    fun processWaterFilter(phaseStep: Float, frame: Int, frameCount: Int, bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        var src = sourcePixels
        // The copy is reused while the size matches, so another picture of the same size keeps
        // showing the old one until initWaterFilter or releaseWaterFilter clears it.
        if (src == null || src.size != w * h) {
            src = IntArray(w * h)
            bitmap.getPixels(src, 0, w, 0, 0, w, h)
            sourcePixels = src
        }
        wavePhase += phaseStep
        // For example, frame 5 of 10 gives progress 0.5, so waves are half as high and reach half
        // the diagonal; frameCount 0 or less counts as finished.
        val progress = if (frameCount > 0) min(frame / frameCount.toFloat(), 1f) else 1f
        // For example, a 1000 px wide picture gives unit 2, so a wave length of 20 becomes 40 px;
        // length never drops below 1 px.
        val unit = w / 500f
        val length = max(waveLength * unit, 1f)
        val height = waveHeight * unit * (1f - progress)
        val cx = waterX * w
        val cy = waterY * h
        val reach = sqrt((w * w + h * h).toFloat()) * progress
        val phase = Math.toRadians(wavePhase.toDouble())
        val out = IntArray(w * h)
        for (py in 0 until h) {
            for (px in 0 until w) {
                val dx = px - cx
                val dy = py - cy
                val d = sqrt(dx * dx + dy * dy)
                var sx = px
                var sy = py
                // The centre, pixels at or beyond the ring's front, and every pixel at frame 0 or
                // once height is 0 are copied unchanged.
                if (d > 0f && d < reach && height > 0f) {
                    // the ring is strongest at its front and calmer towards the centre
                    val shift = height * (d / reach) * sin(2 * PI * (d - reach) / length + phase).toFloat()
                    // Truncated to whole pixels and clamped, so samples past an edge take the
                    // border pixel.
                    sx = min(max((px + dx / d * shift).toInt(), 0), w - 1)
                    sy = min(max((py + dy / d * shift).toInt(), 0), h - 1)
                }
                out[py * w + px] = src[sy * w + sx]
            }
        }
        val rippled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        rippled.setPixels(out, 0, w, 0, 0, w, h)
        return rippled
    }

    /** Drops the copy of the picture that the ripple samples from. */
    fun releaseWaterFilter() {
        sourcePixels = null
    }

    // ─── helpers ──────────────────────────────────────────────────────────────────────────────

    private fun roundPath(width: Int, height: Int, radius: Float): Path {
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        return path
    }

    private fun drawBorder(canvas: Canvas, width: Int, height: Int, options: BlurOptions) {
        if (options.borderWidth <= 0) return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = options.borderWidth.toFloat()
        paint.color = options.borderColor
        // The stroke is centred on its rect, so insetting by half keeps it inside the bitmap. The
        // radius shrinks by the same half so the stroke follows the clipped corner; e.g. width 4
        // and radius 20 give inset 2 and radius 18.
        val half = options.borderWidth / 2f
        val radius = max(options.cornerRadius - half, 0f)
        canvas.drawRoundRect(RectF(half, half, width - half, height - half), radius, radius, paint)
    }

    /** Redraws bitmap inside a clean rounded frame. */
    private fun reframe(bitmap: Bitmap, options: BlurOptions): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.clipPath(roundPath(bitmap.width, bitmap.height, options.cornerRadius.toFloat()))
        canvas.drawBitmap(bitmap, null, Rect(0, 0, bitmap.width, bitmap.height), Paint(Paint.FILTER_BITMAP_FLAG))
        drawBorder(canvas, bitmap.width, bitmap.height, options)
        return out
    }

    private fun gaussianKernel(radius: Float): FloatArray {
        // For example, radius 2.5 gives r 3, seven weights and sigma 1.25; dividing by the sum
        // makes the weights add up to 1, so flat areas keep their colour.
        val r = ceil(radius).toInt()
        val sigma = max(radius / 2f, 0.5f)
        val kernel = FloatArray(2 * r + 1) { i -> exp(-((i - r) * (i - r)) / (2 * sigma * sigma)) }
        val sum = kernel.sum()
        for (i in kernel.indices) kernel[i] /= sum
        return kernel
    }

    // One direction of the separable blur, per ARGB channel, with edges repeated.
    private fun blurPass(src: IntArray, dst: IntArray, w: Int, h: Int, kernel: FloatArray, horizontal: Boolean) {
        val r = kernel.size / 2
        for (y in 0 until h) {
            for (x in 0 until w) {
                var a = 0f
                var red = 0f
                var g = 0f
                var b = 0f
                for (k in kernel.indices) {
                    val c = if (horizontal) src[y * w + min(max(x + k - r, 0), w - 1)]
                    else src[min(max(y + k - r, 0), h - 1) * w + x]
                    val f = kernel[k]
                    // ushr keeps alpha unsigned; the other channels are masked after shifting.
                    a += (c ushr 24) * f
                    red += (c shr 16 and 0xFF) * f
                    g += (c shr 8 and 0xFF) * f
                    b += (c and 0xFF) * f
                }
                // Each channel is rounded and packed back in ARGB order.
                dst[y * w + x] = (a.roundToInt() shl 24) or (red.roundToInt() shl 16) or (g.roundToInt() shl 8) or b.roundToInt()
            }
        }
    }
}

/** Marks one onDraw pass in the verbose log. */
fun traceDraw() {
    Log.v("traceDraw", "draw")
}

/** Writes msg to the warning log. */
fun logWarning(msg: String) {
    Log.w("w2", msg)
}
