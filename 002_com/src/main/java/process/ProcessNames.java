package process;

/**
 * Process name markers: a plug-in slot runs in "host.package:plugin&lt;slot&gt;", the framework's
 * server in "host.package:server".
 */
public final class ProcessNames {
    public static final String PLUGIN_PROCESS = ":plugin";
    public static final String SERVER_PROCESS = ":server";

    private ProcessNames() {
    }
}
