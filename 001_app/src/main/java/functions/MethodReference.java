package functions;

import ad.preload.AdViewVisibilityTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The bound references AdViewVisibilityTracker::imageLoaded and ::imageFailed that the ad screens
 * hand to ScopeImage.loadImage. The first six arguments are FunctionReferenceImpl's; the last two
 * are the merged references' slot (0) and id: 2 and 4 call imageLoaded, 3 and 5 imageFailed.
 */
public final class MethodReference extends FunctionReferenceImpl implements Function0 {
    private final int id;

    public MethodReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags,
                           int slot, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public Object invoke() {
        AdViewVisibilityTracker tracker = (AdViewVisibilityTracker) receiver;
        switch (id) {
            case 2, 4 -> tracker.imageLoaded();
            default -> tracker.imageFailed();
        }
        return Unit.INSTANCE;
    }
}
