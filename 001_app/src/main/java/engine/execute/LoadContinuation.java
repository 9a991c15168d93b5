/*
 * Keeps the locals of a suspended load call in DecodeEngine, among them the target, the input, the
 * decode result and four saved functions, across each suspension. Resuming puts the delivered
 * value in loadInputValue, marks loadState and calls the static loadResume with the owner, four
 * null arguments and this continuation.
 */
package engine.execute;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import imaging.DecodeResult;
import request.DecodeTarget;
import kotlin.Function;

public final class LoadContinuation extends ContinuationImpl {
    public DecodeTarget loadTarget;
    public Object loadInput;
    public DecodeResult loadResult;
    public Function loadKeyA;
    public Function loadKeyB;
    public Function loadKeyC;
    public Function loadKeyD;
    public Object loadInputValue;
    public int loadState;
    public final DecodeEngine owner;

    public LoadContinuation(DecodeEngine decodeEngine, Continuation resumableContext) {
        super(resumableContext);
        this.owner = decodeEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.loadInputValue = obj;
        // Flags the state as resumed.
        this.loadState |= Integer.MIN_VALUE;
        return DecodeEngine.loadResume(this.owner, null, null, null, null, this);
    }
}
