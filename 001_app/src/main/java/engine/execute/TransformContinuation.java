/*
 * Keeps the state of a suspended call in AbstractSequence.resumeResult: an ExecuteResult, a
 * target, a listener, a decode result, a list and three saved ints. It holds no owner because the
 * function it resumes is static; resuming stores the value and calls resumeResult with four null
 * arguments and this continuation.
 */
package engine.execute;

import app.sequences.AbstractSequence;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import imaging.DecodeResult;
import request.DecodeListener;
import request.DecodeTarget;

import java.util.List;

public final class TransformContinuation extends ContinuationImpl {
    public ExecuteResult resultHolder;
    public DecodeTarget resultTarget;
    public DecodeListener resultKey;
    public DecodeResult resultSource;
    public List resultList;
    public int resultIndexA;
    public int resultIndexB;
    public int resultCount;
    public Object resultValue;
    public int resultState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // Flags the state as resumed.
        this.resultState |= Integer.MIN_VALUE;
        return AbstractSequence.resumeResult(null, null, null, null, this);
    }

    public TransformContinuation(Continuation continuationRef) {
        super(continuationRef);
    }
}
