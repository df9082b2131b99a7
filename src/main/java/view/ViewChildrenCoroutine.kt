/*
 * Lazily yields the view and then only its direct children.
 */
package view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

fun viewAndChildren(view: View): Sequence<View> = sequence {
    yield(view)
    if (view is ViewGroup) {
        yieldAll(view.children)
    }
}
