/*
 * Shows a dialog of radio buttons built from a string-array resource, with one button checked at
 * the start, and reports the picked index when OK is pressed. newInstance packs the array resource
 * id and the starting index into the fragment arguments and sets the callback. items and
 * selectedIndex read those arguments lazily on first use. onCreateView adds one button per item
 * and tags each with its index, and the OK handler in onViewCreated reads the checked button's tag
 * back. The index is applied only when the callback is a DetailsActivityOnCreate4_1, which gets
 * the matching minutes and names entries; the dialog then dismisses either way.
 */
package com.pelsalor.alarmclock.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.DetailsActivityOnCreate4_1

class SingleChoiceDialogFragment : DialogFragment() {

    /**
     * Declares no members; the OK handler tells callers apart by their runtime type, not through
     * this interface.
     */
    interface Callback {

    }

    companion object {
        internal fun newInstance(
            @ArrayRes itemsArrayResId: Int,
            selectedIndex: Int,
            callback: Callback,
        ): SingleChoiceDialogFragment {
            return SingleChoiceDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(EK_ITEMS_ARRAY_RES_ID, itemsArrayResId)
                    putInt(EK_SELECTED_INDEX, selectedIndex)
                }
                this.callback = callback
            }
        }

        private const val EK_ITEMS_ARRAY_RES_ID = "EK_ITEMS_ARRAY_RES_ID"
        private const val EK_SELECTED_INDEX = "EK_SELECTED_INDEX"
    }

    var callback: Callback? = null

    private val items: Array<out String> by lazy {
        // Resource id 0 means no array was given, so the list falls back to empty and the dialog
        // shows no buttons.
        val arrayResId = arguments?.getInt(EK_ITEMS_ARRAY_RES_ID) ?: 0
        if (arrayResId == 0) arrayOf()
        else resources.getStringArray(arrayResId)
    }

    private val selectedIndex: Int by lazy {
        // An index outside the item range leaves every button unchecked at the start.
        arguments?.getInt(EK_SELECTED_INDEX, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_single_choise, container, false)
        items.forEachIndexed { i, t ->
            val radioButton = inflater.inflate(
                R.layout.item_radio, view.findViewById(R.id.radioGroup), false
            ) as AppCompatRadioButton
            radioButton.text = t
            // The tag holds the item index, read back when OK is pressed
            radioButton.tag = i
            // Inserting at position i keeps the buttons in the same order as the array.
            view.findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton, i)
            // Checking the button after it joins the group lets the group record it as its checked
            // child.
            radioButton.isChecked = (i == selectedIndex)
        }
        // Clears the window background so only the layout's own drawing shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.bOk).setOnClickListener {
            val id = view.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
            // -1 means no button is checked, so nothing is reported.
            if (id != -1) {
                val radioButton =
                    view.findViewById<RadioGroup>(R.id.radioGroup)
                        .findViewById<AppCompatRadioButton>(id)
                // Reads back the index stored in the tag during onCreateView; for example, the
                // third button gives 2.
                val checkedIndex = radioButton.tag.toString().toInt()
                callback?.let { callback ->
                    when (callback) {
                        is DetailsActivityOnCreate4_1 -> {
                            // checkedIndex is used on minutes and names of callback.outer, so each
                            // needs at least as many entries as the string array.
                            callback.outer.outer.alarm.snoozeMinutes =
                                callback.outer.minutes[checkedIndex]
                            callback.outer.outer.findViewById<TextView>(R.id.tvSnooze).text =
                                callback.outer.names[checkedIndex]
                        }
                    }
                }
            }

            // Dismisses whether or not a choice was made.
            this.dismiss()
        }
    }
}
