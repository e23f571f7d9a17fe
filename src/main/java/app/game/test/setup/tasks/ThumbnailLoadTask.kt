/*
 * Builds the bitmaps for a four-card choice in the background: a large featured image of the word
 * at owner.currentIndex, a thumbnail of that same word and thumbnails of three other words picked
 * at random. The four thumbnails are then shuffled, and owner.lastMainIndex records where the
 * current word's thumbnail ended up. Along the way the task writes padding, scale, thumbHeight and
 * thumbWidth onto owner. owner.isLoaded is checked repeatedly, and a true reading drops the work
 * without posting. Otherwise the result is handed to ThumbnailResultPublisher on the main looper.
 */
package app.game.test.setup.tasks

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.quamenix.kids.reader.R
import com.quamenix.kids.reader.utils.BitmapProcessing
import kotlin.jvm.internal.Ref
import kotlin.random.Random

class ThumbnailLoadTask(
    val owner: ImageResolver,
    val callback: () -> Unit
) : Runnable {
    override fun run() {
        // Slot 0 holds the current word's thumbnail, and slots 1 to 3 hold the random fillers.
        val pageList = arrayOfNulls<Bitmap>(4)
        for (slot in pageList.indices) {
            pageList[slot] = null
        }

        val availableResources = ArrayList<Int>(owner.words.size)
        owner.words.forEach { availableResources.add(it.imageResId) }

        val resolvedBackground = owner.borderWidth
        val resolvedLevel = owner.borderColor
        val resolvedRadius = owner.cornerRadius
        val blurContext = BitmapProcessing.BlurOptions(resolvedBackground, resolvedLevel, resolvedRadius)

        val screen = owner.context.resources.displayMetrics
        // Padding is 10 dp in pixels; a density of 2.0 gives 20 px.
        val padding = (10f * screen.density).toInt()
        owner.padding = padding

        val dims = BitmapProcessing.getBitmapParameters(owner.context.resources, R.drawable.card_thumb)
        // Used as a width-per-height ratio: dimensions of 300 and 400 give 0.75.
        val thumbRatio = dims[0].toFloat() / dims[1].toFloat()
        owner.scale = thumbRatio

        // Uses the full screen height less padding on both sides; 1920 px with 20 px padding gives
        // 1880 high and 1410 wide at scale 0.75.
        var availableHeight = screen.heightPixels - owner.padding * 2
        var targetWidth = (availableHeight * owner.scale).toInt()

        if (!owner.isLoaded) {
            val featured = BitmapProcessing.decodeBitmap(
                owner.context.resources,
                availableResources[owner.currentIndex],
                BitmapProcessing.DecodeOptions(false, targetWidth, availableHeight, true, blurContext),
                false
            )

            // Thumbnails get half the border and half the corner radius, rounded down by integer
            // division; a borderWidth of 7 gives 3.
            val innerRadius = owner.borderWidth / 2
            val innerLevel = owner.borderColor
            val innerOverlay = owner.cornerRadius / 2
            val thumbnailContext = BitmapProcessing.BlurOptions(innerRadius, innerLevel, innerOverlay)

            // Thumbnails use half the screen height less double padding; 1920 px and 20 px padding
            // give 920 high and 690 wide at scale 0.75.
            owner.thumbHeight = screen.heightPixels / 2 - owner.padding * 2
            owner.thumbWidth = (owner.thumbHeight * owner.scale).toInt()

            if (!owner.isLoaded) {
                pageList[0] = BitmapProcessing.decodeBitmap(
                    owner.context.resources,
                    availableResources[owner.currentIndex],
                    BitmapProcessing.DecodeOptions(true, owner.thumbWidth, owner.thumbHeight, true, thumbnailContext),
                    false
                )

                // Fill the remaining slots with randomly picked other images.
                availableResources.removeAt(owner.currentIndex)
                var fillerIndex = 0
                while (true) {
                    // Because fillerIndex is incremented before use, the fillers land in slots 1,
                    // 2 and 3; with fewer than four words, Random.nextInt gets 0 and throws.
                    if (fillerIndex == 3) break
                    fillerIndex++
                    if (owner.isLoaded) return

                    val randomIndex = Random.nextInt(availableResources.size)
                    pageList[fillerIndex] = BitmapProcessing.decodeBitmap(
                        owner.context.resources,
                        availableResources[randomIndex],
                        BitmapProcessing.DecodeOptions(true, owner.thumbWidth, owner.thumbHeight, true, thumbnailContext),
                        false
                    )
                    // Removing each pick means no word fills two slots, and the earlier removal
                    // keeps the current word out of the fillers.
                    availableResources.removeAt(randomIndex)
                }

                // The list is wrapped so the publisher can read it through element.
                val shuffled = Ref.ObjectRef<ArrayList<Bitmap?>>()
                val imported = ArrayList(pageList.asList())
                shuffled.element = imported
                (shuffled.element as ArrayList<*>).shuffle(Random)

                // Remember where the current image ended up after shuffling.
                val pivot = pageList[0]
                // Finds the first shuffled entry equal to pageList[0]; if the shuffle moved it to
                // position 2, lastMainIndex becomes 2.
                var cursor = 0
                var limit = (shuffled.element as ArrayList<Bitmap?>).size
                if (limit >= 0) {
                    while (true) {
                        val nextIndex = cursor + 1
                        if ((shuffled.element as ArrayList<Bitmap?>)[cursor] == pivot) {
                            owner.lastMainIndex = cursor
                            break
                        }
                        if (cursor == limit) break
                        cursor = nextIndex
                    }
                }

                // A last check before posting, so a task dropped during decoding delivers nothing.
                if (owner.isLoaded) return
                val mainExecutor = Looper.getMainLooper()
                Handler(mainExecutor).post(ThumbnailResultPublisher(owner, shuffled, featured, callback))
            }
        }
    }
}
