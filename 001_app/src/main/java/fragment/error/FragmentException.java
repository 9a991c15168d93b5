package fragment.error;

import O0.i_2;

import R.s_2;

public final class FragmentException extends RuntimeException {

    public final s_2 fragment;

    /**
     * Keeps the fragment the failure belongs to, next to the message.
     */
    public FragmentException(s_2 fragment, String message) {
        super(message);

        i_2.e(fragment, "fragment");
        this.fragment = fragment;
    }

}
