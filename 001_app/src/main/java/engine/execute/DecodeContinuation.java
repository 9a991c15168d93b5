/*
 * Saves the locals of a suspended decode call in DecodeEngine, so the call can stop at a
 * suspension point and continue later from the saved step. On resume, invokeSuspend keeps the
 * delivered value in decodeInput and calls decodeResume again, with this object as its
 * continuation and null for every other argument.
 */
package engine.execute;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import fetch.DecodeSource;
import imaging.DecodeRequest;
import imaging.DecodeResult;
import request.DecodeListener;
import request.DecodeTarget;

public final class DecodeContinuation extends ContinuationImpl {
    public DecodeSource decodeSource;
    public DecodeRequest decodeRequest;
    public DecodeTarget decodeTarget;
    public Object decodeCallback;
    public DecodeListener decodeListener;
    public DecodeResult decodeResult;
    public int decodeStep;
    public Object decodeInput;
    public int decodeState;
    public final DecodeEngine owner;

    public DecodeContinuation(DecodeEngine decodeEngine, Continuation resumableContext) {
        super(resumableContext);
        this.owner = decodeEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.decodeInput = obj;
        // Flags the state as resumed.
        this.decodeState |= Integer.MIN_VALUE;
        return DecodeEngine.decodeResume(this.owner, null, null, null, null, null, null, this);
    }
}
