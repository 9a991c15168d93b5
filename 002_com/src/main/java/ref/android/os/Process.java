/*
 * Holds android.os.Process.setArgV0, looked up once when the class initializes, or null where it
 * is absent.
 */
package ref.android.os;

import ref.RefStaticMethod;

/**
 * android.os.Process's hidden members.
 */
public final class Process {
    public static final RefStaticMethod setArgV0 = RefStaticMethod.of("android.os.Process", "setArgV0", String.class);

    private Process() {
    }
}
