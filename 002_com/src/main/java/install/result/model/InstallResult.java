/*
 * Carries one install call's outcome in final fields, built only through the two factories: a
 * success has error null, and a failure has packageName null and slot -1.
 */
package install.result.model;

/** Outcome of an install: the slot and package on success, the reason on failure. */
public class InstallResult {
    public final boolean success;
    public final String pluginKey;
    public final String packageName;
    public final int slot;
    public final String error;

    private InstallResult(boolean success, String pluginKey, String packageName, int slot, String error) {
        this.success = success;
        this.pluginKey = pluginKey;
        this.packageName = packageName;
        this.slot = slot;
        this.error = error;
    }

    public static InstallResult ok(String pluginKey, String packageName, int slot) {
        return new InstallResult(true, pluginKey, packageName, slot, null);
    }

    /**
     * A failure keeps the key as it was passed, which may be null or empty when the key itself was
     * the reason.
     */
    public static InstallResult fail(String pluginKey, String error) {
        return new InstallResult(false, pluginKey, null, -1, error);
    }

    @Override
    public String toString() {
        // Only a success shows package and slot, and only a failure shows the error.
        return success ? "InstallResult{ok " + pluginKey + " " + packageName + " slot=" + slot + "}"
                : "InstallResult{failed " + pluginKey + ": " + error + "}";
    }
}
