/*
 * Loads one image as a chain of suspending steps: fetchResume hands the logger's request to
 * decodeResume, which calls sourceResume, which calls loadResume, which asks the DecodeSource for
 * bytes. decodeResume then decodes the bytes, passes them through AbstractSequence.resumeResult
 * and gives the image to the target and the callback. Each step keeps its locals in its own
 * continuation, and a resume re-enters the step with null arguments, reading them back from that
 * continuation. The only state shared across loads is the memory map of fetched bytes.
 */
package engine.execute;

import app.sequences.AbstractSequence;
import datasource.DataSource;
import fetch.DecodeSource;
import imaging.DecodeRequest;
import imaging.DecodeResult;
import imaging.Image;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import request.DecodeListener;
import request.DecodeTarget;

import java.util.HashMap;

/**
 * Loads images: fetches the request's bytes through a DecodeSource (bytes fetched before under the
 * same key come from memory), decodes them, applies the target's transformations and hands the
 * image to the target. The suspending steps are state machines that resume through their own
 * continuation classes (FetchContinuation, DecodeContinuation, SourceContinuation,
 * LoadContinuation).
 */
public final class DecodeEngine {
    public final DecodeSource source;
    /**
     * Keyed by the request's data through HashMap equals and hashCode, so equal data shares one
     * entry. Every access locks the map itself, and this class never removes an entry.
     */
    private final HashMap<Object, DecodeResult> memory = new HashMap<>();

    public DecodeEngine(DecodeSource source) {
        this.source = source;
    }

    /** Runs the logger's request with the logger as listener; gives the ExecuteResult. */
    public Object fetchResume(AdEventLogger logger, Continuation cont) {
        FetchContinuation c;
        // invokeSuspend sets the high bit to mark a resume. For example, step 1 resumed is
        // MIN_VALUE|1, and subtracting MIN_VALUE leaves 1. Any other continuation belongs to the
        // caller and gets a fresh frame wrapped around it.
        if (cont instanceof FetchContinuation && (((FetchContinuation) cont).fetchState & Integer.MIN_VALUE) != 0) {
            c = (FetchContinuation) cont;
            c.fetchState -= Integer.MIN_VALUE;
        } else {
            c = new FetchContinuation(this, cont);
        }
        Object value = c.fetchValue;
        // Rethrows a failure the suspended callee resumed with. On first entry the field is null,
        // so nothing is thrown.
        ResultKt.throwOnFailure(value);
        if (c.fetchState == 0) {
            c.fetchRequest = logger;
            c.fetchState = 1;
            // On a resume the step is already 1, so the ExecuteResult arrives as value and is
            // returned unchanged.
            value = decodeResume(this, source, logger.request, logger.target, null, logger, null, c);
        }
        return value;
    }

    /**
     * Fetches (unless result already holds the bytes), decodes, transforms, then tells the target
     * and the callback (a Function1 of the ExecuteResult, may be null).
     */
    public static Object decodeResume(DecodeEngine engine, DecodeSource source, DecodeRequest request, DecodeTarget target,
            Object callback, DecodeListener listener, DecodeResult result, Continuation cont) {
        DecodeContinuation c;
        if (cont instanceof DecodeContinuation && (((DecodeContinuation) cont).decodeState & Integer.MIN_VALUE) != 0) {
            c = (DecodeContinuation) cont;
            c.decodeState -= Integer.MIN_VALUE;
        } else {
            c = new DecodeContinuation(engine, cont);
        }
        Object value = c.decodeInput;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // Step 0 copies the arguments into the frame because a resume passes only nulls.
        if (c.decodeState == 0) {
            target.onStart();
            c.decodeRequest = request;
            c.decodeTarget = target;
            c.decodeCallback = callback;
            c.decodeListener = listener;
            c.decodeState = 1;
            value = engine.sourceResume(request, target, source, listener, result, c);
            // COROUTINE_SUSPENDED is passed up the chain. Later, DecodeContinuation re-enters at
            // step 1 with the fetched DecodeResult.
            if (value == suspended) {
                return value;
            }
        }
        // Also reached directly on the first pass when sourceResume returned without suspending.
        if (c.decodeState == 1) {
            result = (DecodeResult) value;
            // Bytes that BitmapFactory cannot decode end the load with an exception naming the
            // request's data.
            Image image = Image.decode(result.bytes);
            if (image == null) {
                throw new IllegalStateException("Not an image: " + c.decodeRequest.data);
            }
            c.decodeResult = result;
            c.decodeState = 2;
            value = AbstractSequence.resumeResult(new ExecuteResult(image, false, result.dataSource, result.diskCacheKey),
                    c.decodeTarget, c.decodeListener, result, c);
            if (value == suspended) {
                return value;
            }
        }
        // This point is reached both on a straight run and after a step-2 resume, and in either
        // case value is the ExecuteResult.
        c.decodeTarget.onSuccess(((ExecuteResult) value).image);
        if (c.decodeCallback != null) {
            ((Function1) c.decodeCallback).invoke(value);
        }
        return value;
    }

    /** The bytes of request.data, fetched through input (a DecodeSource) unless result holds them. */
    public Object sourceResume(DecodeRequest request, DecodeTarget target, Object input, DecodeListener listener,
            DecodeResult result, Continuation cont) {
        SourceContinuation c;
        if (cont instanceof SourceContinuation && (((SourceContinuation) cont).sourceState & Integer.MIN_VALUE) != 0) {
            c = (SourceContinuation) cont;
            c.sourceState -= Integer.MIN_VALUE;
        } else {
            c = new SourceContinuation(this, cont);
        }
        Object value = c.sourceValue;
        ResultKt.throwOnFailure(value);
        if (c.sourceState == 0) {
            // fetch_start and fetch_end bracket the load. After a resume, the listener is read
            // from sourceKey because the argument is null.
            listener.onEvent("fetch_start");
            c.sourceKey = listener;
            c.sourceState = 1;
            value = loadResume(this, target, request.data, result, (DecodeSource) input, c);
            if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return value;
            }
        }
        c.sourceKey.onEvent("fetch_end");
        return value;
    }

    /**
     * data's bytes: result when given, else from memory when fetched before (DataSource.MEMORY),
     * else fetched through source and kept.
     */
    public static Object loadResume(DecodeEngine engine, DecodeTarget target, Object data, DecodeResult result,
            DecodeSource source, Continuation cont) {
        LoadContinuation c;
        if (cont instanceof LoadContinuation && (((LoadContinuation) cont).loadState & Integer.MIN_VALUE) != 0) {
            c = (LoadContinuation) cont;
            c.loadState -= Integer.MIN_VALUE;
        } else {
            c = new LoadContinuation(engine, cont);
        }
        Object value = c.loadInputValue;
        ResultKt.throwOnFailure(value);
        if (c.loadState == 0) {
            // A given result skips both the memory lookup and the store.
            if (result != null) {
                return result;
            }
            DecodeResult kept;
            synchronized (engine.memory) {
                kept = engine.memory.get(data);
            }
            if (kept != null) {
                // A hit is relabelled DataSource.MEMORY but keeps the stored disk cache key.
                return new DecodeResult(kept.bytes, DataSource.MEMORY, kept.diskCacheKey);
            }
            c.loadTarget = target;
            c.loadInput = data;
            c.loadState = 1;
            value = source.fetch(data, c);
            if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return value;
            }
        } else {
            // On a resume the data argument is null, so the key for the store is restored from the
            // frame.
            data = c.loadInput;
        }
        // Only fresh fetches reach this store, so a second request for equal data is answered from
        // memory.
        synchronized (engine.memory) {
            engine.memory.put(data, (DecodeResult) value);
        }
        return value;
    }
}
