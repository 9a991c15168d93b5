/*
 * Holds the state of a suspended fetch call in DecodeEngine: the saved fetchRequest, the value
 * delivered on resume and the step counter. Resuming stores the value and re-enters fetchResume
 * with a null argument and this continuation.
 */
package engine.execute;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public AdEventLogger fetchRequest;
    public Object fetchValue;
    public int fetchState;
    public final DecodeEngine owner;

    public FetchContinuation(DecodeEngine decodeEngine, Continuation resumableContext) {
        super(resumableContext);
        this.owner = decodeEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.fetchValue = obj;
        // Flags the state as resumed.
        this.fetchState |= Integer.MIN_VALUE;
        return this.owner.fetchResume(null, this);
    }
}
