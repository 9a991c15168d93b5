/*
 * Continuation for AdEventLogger.process that keeps a DecodeEngine reference and the resumed value
 * across suspension. Unlike the other continuations here, its owner is the AdEventLogger, and
 * resuming calls process with only this continuation.
 */
package engine.execute;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public DecodeEngine fetchOwner;
    public Object fetchInput;
    public final AdEventLogger owner;
    public int fetchState;

    public ProcessContinuation(AdEventLogger adEventLogger, Continuation resumableContext) {
        super(resumableContext);
        this.owner = adEventLogger;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.fetchInput = obj;
        // Flags the state as resumed.
        this.fetchState |= Integer.MIN_VALUE;
        return this.owner.process(this);
    }
}
