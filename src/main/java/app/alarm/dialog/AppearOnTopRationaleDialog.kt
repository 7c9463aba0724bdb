/*
 * Shows a rationale layout with a single button and, when closed, lets the permission flow
 * continue. onCreateView inflates the layout by hand and throws NullPointerException naming
 * bToSettings if that button is missing. It then wraps the root and button in ButtonDialogBinding
 * and clears the window background so only the layout's own drawing shows. onViewCreated hands
 * clicks to the shared ButtonClickListener with code 12. onDismiss calls the activity's
 * handleState through listener.
 */
package app.alarm.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings

import com.pelsalor.alarmclock.R

import app.alarm.ui.PermissionHolder
import app.alarm.ui.ButtonClickListener

import databinding.ButtonDialogBinding

class AppearOnTopRationaleDialog : DialogFragment() {
    lateinit var binding: ButtonDialogBinding
    var listener: PermissionHolder? = null
    var dismissed = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_appear_on_top_rationale, container, false)
        val button = ViewBindings.findChildViewById<Button>(view, R.id.bToSettings)
        if (button == null) {
            val resourceName = view.resources.getResourceName(R.id.bToSettings)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val layout = view as FrameLayout
        binding = ButtonDialogBinding(layout, button, 0)
        // dialog is read with a null-checked call, so when the fragment has no dialog window the
        // background is left unchanged.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.button.setOnClickListener(ButtonClickListener(this, 12))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // handleState runs only while dismissed is false; if listener or its permissions chain is
        // null, dismissing does nothing.
        if (!dismissed) {
            listener?.permissions?.activity?.handleState()
            dismissed = false
        }
    }
}
