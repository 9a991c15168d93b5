package util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.fenmero.injector.hostlib.HostLib
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Image loading and link resolution for the ad screens. */
object ScopeImage {
    /** A link that starts with "/" is a path on the ad server (HostLib's best host); others stay as they are. */
    @JvmStatic
    fun resolveUrl(url: String): String {
        val link = url.trim()
        return if (link.startsWith("/")) HostLib.getBestHost() + link else link
    }

    /**
     * Shows the first of the comma-separated image [urls] that downloads and decodes, then calls
     * [onLoaded]; when none does, calls [onFailed]. Downloads run on the IO dispatcher, the view and
     * the callbacks on the main thread.
     */
    @JvmStatic
    fun loadImage(view: ImageView, urls: String, onLoaded: () -> Unit, onFailed: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val bitmap = withContext(Dispatchers.IO) {
                urls.split(",").map { it.trim() }.filter { it.isNotEmpty() }.firstNotNullOfOrNull { decode(resolveUrl(it)) }
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap)
                onLoaded()
            } else {
                onFailed()
            }
        }
    }

    private fun decode(url: String): Bitmap? =
        runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
}
