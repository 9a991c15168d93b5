package ref.android.ddm;

import ref.RefStaticMethod;

/**
 * android.ddm.DdmHandleAppName's hidden members: the name a debugger shows for this process.
 */
public final class DdmHandleAppName {
    public static final RefStaticMethod setAppName = RefStaticMethod.of("android.ddm.DdmHandleAppName", "setAppName", String.class, int.class);

    private DdmHandleAppName() {
    }
}
