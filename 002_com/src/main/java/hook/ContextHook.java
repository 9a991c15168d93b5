package hook;

import com.fenmero.shadow.black.BlackShadow;
import com.welrovex.chaos.os.CRuntime;

import hook.installer.Hooks;

/** Hands the host's Context, set by BlackShadow.init, to the engine's runtime (CRuntime.hostContext). */
public class ContextHook implements Hooks.Hook {
    @Override
    public void install() {
        CRuntime.hostContext = BlackShadow.getContext();
    }
}
