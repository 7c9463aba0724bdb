/*
 * Shows the notification rationale layout and, once it closes, moves the permission flow on to the
 * overlay check. Construction follows the same steps as the other rationale dialogs: manual
 * inflation, a NullPointerException naming bGoToPostSettings if the button is missing, and a
 * transparent window background. The button uses ButtonClickListener code 13. On dismissal while
 * dismissed is false, the holder's permissions object clears overlayRequested and refreshes button
 * visibility. Then either the activity's handleState runs or an overlay permission request starts.
 */
package app.alarm.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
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

class PostNotificationRationaleDialog : DialogFragment() {
    lateinit var binding: ButtonDialogBinding
    var listener: PermissionHolder? = null
    var dismissed = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_post_notification_rationale, container, false)
        val button = ViewBindings.findChildViewById<Button>(view, R.id.bGoToPostSettings)
        if (button == null) {
            val resourceName = view.resources.getResourceName(R.id.bGoToPostSettings)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val layout = view as FrameLayout
        binding = ButtonDialogBinding(layout, button, 1)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.button.setOnClickListener(ButtonClickListener(this, 13))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!dismissed) {
            // The whole block is skipped when listener or its permissions is null.
            listener?.permissions?.let {
                // The flag is reset before updatePermissionButtonVisibility runs, so the refresh
                // works with overlayRequested already false.
                it.overlayRequested = false
                it.updatePermissionButtonVisibility()
                // Inside run, this is the activity and serves as the Context for
                // Settings.canDrawOverlays, while it still refers to the permissions object. If
                // overlays are already allowed, the activity's handleState runs; otherwise the
                // overlay request is started.
                it.activity.run {
                    if (Settings.canDrawOverlays(this)) handleState()
                    else it.requestOverlayPermission()
                }
            }
        }
    }
}
