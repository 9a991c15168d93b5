package ref.com.android.internal.content;

import android.content.Intent;

import ref.RefConstructor;

/**
 * com.android.internal.content.ReferrerIntent: an Intent that carries the package that sent it.
 */
public final class ReferrerIntent {
    public static final RefConstructor<Intent> ctor = RefConstructor.of("com.android.internal.content.ReferrerIntent", Intent.class, String.class);

    private ReferrerIntent() {
    }
}
