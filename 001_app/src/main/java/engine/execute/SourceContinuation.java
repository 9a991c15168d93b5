/*
 * Stores the locals of a suspended source call in DecodeEngine so they survive each suspension:
 * the request, target, input, listener, decode result and step counter. Resuming records the
 * delivered value in sourceValue and calls sourceResume on the owner with five null arguments and
 * this continuation.
 */
package engine.execute;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import imaging.DecodeRequest;
import imaging.DecodeResult;
import request.DecodeListener;
import request.DecodeTarget;

public final class SourceContinuation extends ContinuationImpl {
    public DecodeRequest sourceRequest;
    public DecodeTarget sourceTarget;
    public Object sourceInput;
    public DecodeListener sourceKey;
    public DecodeResult sourceResult;
    public int sourceStep;
    public Object sourceValue;
    public int sourceState;
    public final DecodeEngine owner;

    public SourceContinuation(DecodeEngine decodeEngine, Continuation resumableContext) {
        super(resumableContext);
        this.owner = decodeEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.sourceValue = obj;
        // Flags the state as resumed.
        this.sourceState |= Integer.MIN_VALUE;
        return this.owner.sourceResume(null, null, null, null, null, this);
    }
}
