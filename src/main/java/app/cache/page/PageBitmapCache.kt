/*
 * Keeps decoded page bitmaps in slots indexed by page number and decodes each page lazily from its
 * irArray entry, reading pages relative to currentPage. Each page has an original slot and a
 * transformed slot, and loadState decides when setCurrentTransformed may replace the transformed
 * current page. All three lateinit arrays must be assigned before any getter runs, and irArray
 * needs at least as many entries as bitmapArray. Lazy decodes use the width and height that are
 * current, which stay 0 until preloadPages sets them.
 */
package app.cache.page

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import com.quamenix.kids.reader.utils.BitmapProcessing

class PageBitmapCache(val resources: Resources, val borderWidth: Int, val cornerRadius: Int) {
    var currentPage = 0
    lateinit var bitmapArray: Array<Bitmap?>
    lateinit var transformedBitmapArray: Array<Bitmap?>
    var width = 0
    var height = 0
    var isReleased = false
    /**
     * Each entry is passed to decodeBitmap for its page; a negative entry means the page is never
     * decoded and its slot stays null.
     */
    lateinit var irArray: Array<Int>
    /**
     * getTransformedCurrentBitmap turns 1 into 2, and setCurrentTransformed is ignored while the
     * state is 1, so an outside replacement is blocked until the transformed current page has been
     * read once.
     */
    var loadState = 0
    var borderColor = Color.BLACK
    fun getNextBitmap(): Bitmap? {
        return loadBitmap(currentPage + 1, true)
    }
    fun getNextNextNextBitmap(): Bitmap? {
        return loadBitmap(currentPage + 3, true)
    }
    // With isOriginal false the transformed copy is returned, taken from the original when missing.
    private fun loadBitmap(index: Int, isOriginal: Boolean): Bitmap? {
        var bitmap: Bitmap? = null
        if (index >= 0 && index < bitmapArray.size) {
            if (isOriginal) {
                bitmap = bitmapArray[index]
                if (bitmap == null) {

                    // Once released, empty slots are no longer filled, but bitmaps already cached
                    // are still returned.
                    if (isReleased) return bitmap
                    if (irArray[index] >= 0) {
                        bitmap = BitmapProcessing.decodeBitmap(
                            resources,
                            irArray[index],
                            BitmapProcessing.DecodeOptions(
                                true,
                                width,
                                height,
                                true,
                                BitmapProcessing.BlurOptions(borderWidth, borderColor, cornerRadius)
                            )
                        )
                        bitmapArray?.set(index, bitmap)
                    }
                }
            } else {
                bitmap = transformedBitmapArray?.get(index)
                if (bitmap == null) {
                    // This stores the very object held in the original slot rather than a copy,
                    // unlike preloadPages, which stores a mutable copy.
                    bitmap = loadBitmap(index, true)
                    transformedBitmapArray?.set(index, bitmap)
                }
            }
        }
        return bitmap
    }
    fun getCurrentBitmap(): Bitmap? {
        return loadBitmap(currentPage, true)
    }
    fun getTransformedCurrentBitmap(): Bitmap? {
        if (this.loadState == 1) {
            this.loadState = 2
        }
        return loadBitmap(currentPage, false)
    }
    // Decodes the pages two, one and zero steps ahead of the current page.
    fun preloadPages(width: Int, height: Int) {
        this.width = width
        this.height = height
        var i = 2
        while (true) {
            val nextIndex = i - 1
            if (!isReleased) {
                val pageIndex = i + currentPage
                // Skips offsets past the end, slots already filled and pages without an image;
                // with currentPage 5 and 7 pages, offset 2 gives page 7 and is skipped, while
                // pages 6 and 5 are decoded if empty.
                if (pageIndex < bitmapArray.size && bitmapArray[pageIndex] == null && irArray[pageIndex] >= 0) {
                    val bitmap = BitmapProcessing.decodeBitmap(
                        resources,
                        irArray[pageIndex],
                        BitmapProcessing.DecodeOptions(true, width, height, true, BitmapProcessing.BlurOptions(borderWidth, borderColor, cornerRadius))
                    )
                    bitmapArray?.set(pageIndex, bitmap)
                    // The transformed slot gets its own mutable copy, so changes to it leave the
                    // original bitmap untouched.
                    transformedBitmapArray?.set(pageIndex, bitmap.copy(bitmap.config!!, true))
                }
                // Stops after offset 0, the current page, or earlier once isReleased is set.
                if (nextIndex < 0) break
                i = nextIndex
            } else {
                break
            }
        }
    }
    fun getNextNextBitmap(): Bitmap? {
        return loadBitmap(currentPage + 2, true)
    }
    fun setCurrentTransformed(bitmap: Bitmap?, loadStatus: Int) {
        // While the state is 1, both the slot and the state stay as they are.
        if (this.loadState == 1) return
        transformedBitmapArray?.set(currentPage, bitmap)
        this.loadState = loadStatus
    }
}
