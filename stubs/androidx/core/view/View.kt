// Stand-in for androidx.core.view.setPadding (core-ktx View.kt, not served here): only the extension this project calls.
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** Sets the same padding, in pixels, on all four sides. */
fun View.setPadding(size: Int) {
    setPadding(size, size, size, size)
}
