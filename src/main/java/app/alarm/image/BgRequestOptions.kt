package app.alarm.image

import com.bumptech.glide.request.RequestOptions

/** How a background image is loaded into its preview. */
object BgRequestOptions {
    fun create(): RequestOptions = RequestOptions().centerCrop()
}
