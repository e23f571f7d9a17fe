/*
 * Runs on the main thread and, unless owner.isLoaded is already true, stores the shuffled
 * thumbnails and featured image on owner, then calls callback.
 */
package app.game.test.setup.tasks

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

class ThumbnailResultPublisher(
    val owner: ImageResolver,
    val pageList: Ref.ObjectRef<ArrayList<Bitmap?>>,
    val mainImage: Bitmap,
    val callback: () -> Unit
) : Runnable {
    override fun run() {
        if (!owner.isLoaded) {
            owner.imageSlots = pageList.element.toTypedArray()
            owner.mainImage = mainImage
            callback.invoke()
        }
    }
}
