package hook.installer;

import android.util.Log;

/** Installs the framework's hooks into this process. */
public final class Hooks {
    public interface Hook {
        void install();
    }

    private Hooks() {
    }

    public static void install(Hook hook) {
        hook.install();
        Log.d("Hooks", "installed " + hook.getClass().getSimpleName());
    }
}
