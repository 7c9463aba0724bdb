// Replacement for cachapa's ExpandableLayout, which the registry does not serve: a frame that
// shows or hides its content and reports the change to an OnExpansionUpdateListener.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.FrameLayout

class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    object State {
        const val COLLAPSED = 0
        const val COLLAPSING = 1
        const val EXPANDING = 2
        const val EXPANDED = 3
    }

    fun interface OnExpansionUpdateListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }

    private var listener: OnExpansionUpdateListener? = null
    var isExpanded = false
        private set

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener?) {
        this.listener = listener
    }

    fun setInterpolator(interpolator: Interpolator) {}

    fun setExpanded(expand: Boolean, animate: Boolean) {
        if (expand == isExpanded && (visibility == VISIBLE) == expand) return
        isExpanded = expand
        listener?.onExpansionUpdate(if (expand) 0f else 1f, if (expand) State.EXPANDING else State.COLLAPSING)
        visibility = if (expand) VISIBLE else GONE
        listener?.onExpansionUpdate(if (expand) 1f else 0f, if (expand) State.EXPANDED else State.COLLAPSED)
    }
}
