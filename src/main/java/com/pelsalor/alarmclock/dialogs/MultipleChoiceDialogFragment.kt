/*
 * Shows a dialog of labelled checkboxes whose starting states come from a boolean array, and
 * reports each toggle at once to callback by position; the OK button only dismisses. newInstance
 * stores the labels and states in the fragment arguments and sets callback directly on the
 * instance. Because callback is a plain field and not an argument, a fragment the system recreates
 * has a null callback, and its toggles go unreported.
 */
package com.pelsalor.alarmclock.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import com.pelsalor.alarmclock.R
import kotlinx.android.synthetic.main.dialog_multiple_choice.view.*

class MultipleChoiceDialogFragment : DialogFragment() {

    // Read lazily from the arguments, falling back to an empty array when the key is absent.
    private val items by lazy {
        arguments?.getStringArray(EK_ITEMS_ARRAY) ?: arrayOf()
    }
    private val checked by lazy {
        arguments?.getBooleanArray(EK_CHECKED_ARRAY) ?: booleanArrayOf()
    }
    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_multiple_choice, container, false)

        // checked must be at least as long as items, or checked[index] throws.
        items.forEachIndexed { index, label ->
            val cbox = inflater.inflate(
                    R.layout.item_check_box, view.choicesContainer, false) as AppCompatCheckBox
            cbox.text = label
            // The tag records the checkbox's position in items.
            cbox.tag = index
            view.choicesContainer.addView(cbox, index)
            // The state is set before the listener is attached, so filling in the initial state
            // does not fire the callback.
            cbox.isChecked = checked[index]
            cbox.setOnCheckedChangeListener { _, isChecked ->
                callback?.onCheckedChanged(index, isChecked)
            }
        }

        val dialog = dialog
        if (null != dialog) {
            val window = dialog.window
            if (null != window)
                // A transparent window background lets the inflated layout draw its own frame.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The selections have already been delivered through the callback, so OK only closes the
        // dialog.
        view.bOk.setOnClickListener {
            dismiss()
        }
    }

    interface Callback {
        fun onCheckedChanged(which: Int, checked: Boolean)
    }

    companion object {
        private const val EK_ITEMS_ARRAY = "EK_ITEMS_ARRAY"
        private const val EK_CHECKED_ARRAY = "EK_CHECKED_ARRAY"

        /**
         * Creates the dialog; [callback] is told about every check change.
         */
        internal fun newInstance(
                items: Array<String>, checked: BooleanArray, callback: Callback
        ): MultipleChoiceDialogFragment {
            return MultipleChoiceDialogFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(EK_ITEMS_ARRAY, items)
                    putBooleanArray(EK_CHECKED_ARRAY, checked)
                }
                // this@apply targets the fragment's property, because the bare name would refer to
                // the parameter.
                this@apply.callback = callback
            }
        }
    }
}
