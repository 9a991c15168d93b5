package app.util

import android.content.Context
import android.os.Process
import android.util.Log
import com.fenmero.injector.hostlib.HostLib

/** The plug-in's log and the caller identity that HttpUtilKt's common params carry. */
object AdLogger {
    private var context: Context? = null

    /** Called once by whoever starts the app (MainActivity) before any request goes out. */
    @JvmStatic
    fun init(ctx: Context) {
        context = ctx.applicationContext ?: ctx
    }

    @JvmStatic
    fun log(msg: String) {
        Log.d("AdLogger", msg)
    }

    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("AdLogger.init was not called")

    /** The Linux uid the plug-in runs under. */
    @JvmStatic
    fun getUid(): Int = Process.myUid()

    /** The agent id from the shipped setting, or null when the build has none. */
    @JvmStatic
    fun getAgentUserId(): String? = HostLib.setting("agent_user_id")
}
