/*
 * Unchecked exception that carries the JobKey of the failing fragment along with a message; a null
 * key is rejected.
 */
package fragment.error;

import fragment.JobKey;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentException extends RuntimeException {

    public final JobKey fragment;

    public FragmentException(JobKey fragment, String message) {
        super(message);

        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

}
