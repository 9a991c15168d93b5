package engine.execute;

import continuation.ResumableContext;

/**
 * Holds what DecodeEngine.fetchResume keeps across a suspension.
 */
public final class DecodeContinuationD extends ResumableContext {
    public AdEventLogger fetchRequest;
    public Object fetchValue;
    public int fetchState;
    public final DecodeEngine owner;

    public DecodeContinuationD(DecodeEngine decodeEngine, ResumableContext resumableContext) {
        super(resumableContext);
        this.owner = decodeEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.fetchValue = obj;
        // Flags the state as resumed.
        this.fetchState |= Integer.MIN_VALUE;
        // The argument is null; the resumed call reads this object.
        return this.owner.fetchResume(null, this);
    }
}
