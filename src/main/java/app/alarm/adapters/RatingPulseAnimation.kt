/*
 * Pulses the rating bar: it scales to 1.1 with an overshoot, then after 150 ms starts easing back
 * to 1.0.
 */
package app.alarm.adapters

import android.view.animation.OvershootInterpolator
import kotlinx.coroutines.delay

internal suspend fun animateRatingPulse(holder: RatingHost) {
    holder.binding.ratingBar.animate().scaleX(1.1f).scaleY(1.1f)
        .setInterpolator(OvershootInterpolator())
        .setDuration(250L)

    delay(150L)

    holder.binding.ratingBar.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L)
}
