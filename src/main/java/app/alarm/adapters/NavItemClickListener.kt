/*
 * Handles a click on a navigation row. It first calls toggleSelection for the row's position and
 * then acts on action: 0 opens MailActivity, 1 shares text through a chooser, and any other value
 * opens PersonalizationActivity from hostActivity.
 */
package app.alarm.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MailActivity
import com.pelsalor.alarmclock.activity.PersonalizationActivity

class NavItemClickListener(
    val host: ItemActionHandler,
    val viewHolder : ItemHolder,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                host.toggleSelection(viewHolder.bindingAdapterPosition)
                host.settingsActivity.startActivity(Intent(host.settingsActivity, MailActivity::class.java))
            }
            1 -> {
                host.toggleSelection(viewHolder.bindingAdapterPosition)
                val activity = host.settingsActivity
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                // The shared text is the share_text string formatted with the app's package name.
                val string = activity.getString(R.string.share_text, activity.packageName)
                intent.putExtra("android.intent.extra.TEXT", string)
                // If no app can take the share, the exception is only printed and the click does
                // nothing further.
                try {
                    activity.startActivity(Intent.createChooser(intent, ""))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            else -> {
                host.toggleSelection(viewHolder.bindingAdapterPosition)
                host.hostActivity.startActivity(Intent(host.hostActivity, PersonalizationActivity::class.java))
            }
        }
    }
}
