/*
 * Shows radio options taken from a string array resource named in the fragment arguments, with one
 * option preselected, and an OK button. items and selectedIndex are lazies fed by ArgumentSupplier
 * kinds 0 and 1, so arguments are read on first use inside onCreateView. The binding is a
 * DataHolder whose target is the OK button and whose extras is the RadioGroup. Missing views raise
 * NullPointerException naming the first one not found. The OK button goes to ButtonClickListener
 * code 14.
 */
package app.alarm.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings

import com.pelsalor.alarmclock.R

import app.data.DataHolder
import app.alarm.ui.ButtonClickListener


class SingleChoiceDialog : DialogFragment() {
    lateinit var binding: DataHolder
    var listener: SnoozeOptionsCallback? = null
    /**
     * ArgumentSupplier is a () -> Any, so both lazies yield Any and are cast where read. A missing
     * array id gives an empty array and so no radio buttons.
     */
    val items = lazy(ArgumentSupplier(this, 0))
    val selectedIndex = lazy(ArgumentSupplier(this, 1))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_single_choise, container, false)
        // id always holds the view being looked up next. If bOk is found but radioGroup is not,
        // the exception names radioGroup.
        var id = R.id.bOk
        val button = ViewBindings.findChildViewById<Button>(view, R.id.bOk)
        if (button != null) {
            id = R.id.radioGroup
            val radioGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radioGroup)
            if (radioGroup != null) {
                val layout = view as LinearLayout
                binding = DataHolder(layout, button, radioGroup, 3)
                (items.value as Array<String>).forEachIndexed { i, it ->
                    val radioButton = inflater.inflate(R.layout.item_radio, binding.extras as RadioGroup, false) as AppCompatRadioButton
                    radioButton.apply {
                        // The tag stores the item's position, so the checked button can be mapped
                        // back to its index.
                        text = it; tag = i
                    }
                    (binding.extras as RadioGroup).addView(radioButton, i)
                    // Set after addView so the group's own check tracking sees the change. A
                    // selectedIndex outside 0 until the item count, such as 5 for three items,
                    // leaves no button checked.
                    radioButton.isChecked = i == (selectedIndex.value as Number).toInt()
                }
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                return layout
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding.target as Button).setOnClickListener(ButtonClickListener(this, 14))
    }
}
