/*
 * Decodes an image file on the IO dispatcher with the requested bitmap config, then sets it on the
 * view.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import com.fenmero.injector.ad.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadImageJob(activity: MainActivity, iv: ImageView, file: File, cfg: Bitmap.Config) {
    val bmp: Bitmap? = withContext(Dispatchers.IO) {
        BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inPreferredConfig = cfg })
    }
    // decodeFile returns null for a missing or undecodable file. The state check keeps a destroyed
    // activity's view untouched after the suspension.
    if (bmp != null && activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
        iv.setImageBitmap(bmp)
    }
}
