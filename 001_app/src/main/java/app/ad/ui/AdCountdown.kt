package app.ad.ui

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The countdown of the text ad screen: shows the seconds left on the exit view, one a second, then
 * the close label, and sets the fragment's `clicked` so that the exit view closes the screen.
 */
class AdCountdown(
    private val countdown: Long,
    private val exitView: TextView,
    private val fragment: AdTextFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (left in countdown downTo 1) {
            exitView.text = left.toString()
            delay(1000)
        }
        exitView.setText(R.string.ad_close)
        fragment.clicked.set(true)
    }
}
