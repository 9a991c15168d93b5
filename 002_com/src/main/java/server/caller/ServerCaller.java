package server.caller;

import android.net.Uri;
import android.os.Bundle;

import com.fenmero.shadow.black.BlackShadow;

/**
 * Calls a method of the provider under an authority. The system starts the provider's process
 * first when it is not running, so a call to a slot's authority also brings the slot up.
 */
public final class ServerCaller {
    private ServerCaller() {
    }

    public static Bundle call(String authority, String method, String arg, Bundle extras) {
        return BlackShadow.getContext().getContentResolver()
                .call(Uri.parse("content://" + authority), method, arg, extras);
    }
}
