/*
 * Draws a red rounded background with a basket icon behind list items as they are swiped left, and
 * allows no dragging. Theme-dependent sizes are read from the repository once, at construction, so
 * an instance keeps the look of the theme that was set when it was created. Concrete subclasses
 * supply onSwiped.
 */
package app.alarm.adapters

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity
import repository.AlarmRepository

/**
 * No drag directions and left swipes only; onMove returns false, so items never reorder.
 */
abstract class SwipeBasketCallback(
    activity: MainActivity
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    val basket: Drawable? = ContextCompat.getDrawable(activity, R.drawable.basket_carbon)
    /**
     * ClassicTheme gets square corners; every other theme rounds by twice the 8sdp dimension.
     */
    val cornerRadius =
        if (AlarmRepository.helper().getThemeId() == R.style.ClassicTheme) 0f else activity.resources.getDimension(
            R.dimen._8sdp
        ) * 2
    /**
     * Inset of the background from the item's top, right and bottom edges; ClassicTheme and
     * DawnTheme get none.
     */
    val rightInset = when (AlarmRepository.helper().getThemeId()) {
        R.style.ClassicTheme, R.style.DawnTheme -> 0f
        else -> activity.resources.getDimension(R.dimen._8sdp)
    }
    val leftPadding =
        if (AlarmRepository.helper().getThemeId() == R.style.DawnTheme) activity.resources.getDimension(R.dimen._8sdp) else 0f
    val iconSize = activity.resources.getDimension(R.dimen._32sdp)
    val iconGap = activity.resources.getDimension(R.dimen._16sdp)

    val backgroundPaint = Paint().apply {
        color = Color.rgb(210, 51, 19)
    }

    val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        itemView.clipToOutline = true

        val itemHeight = itemView.bottom - itemView.top

        // An item resting in place with no finger on it gets no background or icon, only the
        // default drawing.
        if (dX == 0f && !isCurrentlyActive) {
            c.drawRect(
                itemView.right + dX,
                itemView.top.toFloat(),
                itemView.right.toFloat(),
                itemView.bottom.toFloat(),
                clearPaint
            )

            super.onChildDraw(
                c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )

            return
        }

        // Spans from the item's moved right edge to its fixed right edge. Example: right 1000, dX
        // -300, leftPadding 0 and inset 16 give left 700 and right 984.
        val background = RectF(
            itemView.right + dX + leftPadding,
            itemView.top.toFloat() + rightInset,
            itemView.right.toFloat() - rightInset,
            itemView.bottom.toFloat() - rightInset
        )

        // Skipped while the area has no width, for example when leftPadding exceeds the swiped
        // distance. The clip keeps the rounded rect inside the exposed strip over the full item
        // height.
        if (background.right > background.left)
            c.clipRect(
                Rect(
                    background.left.toInt(),
                    itemView.top,
                    background.right.toInt(),
                    itemView.bottom
                )
            ).also {
                c.drawRoundRect(background, cornerRadius, cornerRadius, backgroundPaint)
            }

        // Centres the icon vertically within the item.
        val top = (itemView.top + (itemHeight - iconSize) / 2).toInt()

        // The icon's left is the larger of two candidates: iconGap in from the background's right
        // edge, or iconGap in from its left edge when the strip is narrow. With the example above,
        // gap 16 and icon 32, that is 936 against 716, so 936. With a background left of 960 it
        // becomes 976.
        val maxLeft = background.right - iconGap - iconSize
        val left = (background.left + iconGap).toInt()
            .let {
                if (maxLeft > it) {
                    maxLeft.toInt()
                } else {
                    it
                }
            }

        val right = (left + iconSize).toInt()
        val bottom = (top + iconSize).toInt()

        // The icon is drawn only once its left edge is inside the item, and not at all if the
        // drawable failed to load.
        if (left < itemView.right) {
            basket?.run {
                setBounds(left, top, right, bottom)

                draw(c)
            }
        }

        // The default implementation then moves the item itself by dX.
        super.onChildDraw(
            c,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }
}
