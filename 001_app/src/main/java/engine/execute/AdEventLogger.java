package engine.execute;

import android.util.Log;

import imaging.DecodeRequest;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import request.DecodeListener;
import request.DecodeTarget;

/**
 * One load of an ad image: process() runs the request through the engine, and each step of it is
 * written to the log.
 */
public final class AdEventLogger implements DecodeListener {
    public final DecodeEngine engine;
    public final DecodeRequest request;
    public final DecodeTarget target;

    public AdEventLogger(DecodeEngine engine, DecodeRequest request, DecodeTarget target) {
        this.engine = engine;
        this.request = request;
        this.target = target;
    }

    @Override
    public void onEvent(String event) {
        Log.d("AdEventLogger", event + ' ' + request.data);
    }

    /** Suspends until the image is loaded; gives its ExecuteResult. */
    public Object process(Continuation cont) {
        ProcessContinuation c;
        if (cont instanceof ProcessContinuation && (((ProcessContinuation) cont).fetchState & Integer.MIN_VALUE) != 0) {
            c = (ProcessContinuation) cont;
            c.fetchState -= Integer.MIN_VALUE;
        } else {
            c = new ProcessContinuation(this, cont);
        }
        Object value = c.fetchInput;
        ResultKt.throwOnFailure(value);
        if (c.fetchState == 0) {
            c.fetchOwner = engine;
            c.fetchState = 1;
            value = engine.fetchResume(this, c);
        }
        return value;
    }
}
