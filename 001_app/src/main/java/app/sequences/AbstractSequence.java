/*
 * Runs a load result's image through the target's transformations one by one as a hand-written
 * suspend state machine. TransformContinuation keeps the state across suspensions: result, target,
 * listener, source, the list, its size and the current index. First entry sends transform_start;
 * after the last transformation it sends transform_end and builds a new ExecuteResult with the
 * final image and the held result's other fields.
 */
package app.sequences;

import engine.execute.TransformContinuation;
import engine.execute.ExecuteResult;
import imaging.DecodeResult;
import imaging.Image;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import request.DecodeListener;
import request.DecodeTarget;

/**
 * The transformation step of a load: applies the target's transformations (each a suspend
 * (Image) -> Image) to the result's image in list order, resuming through TransformContinuation.
 */
public abstract class AbstractSequence {

  /** The result with the last transformed image; the result itself when there are none. */
  public static Object resumeResult(ExecuteResult result, DecodeTarget target, DecodeListener listener, DecodeResult source,
      Continuation cont) {
    TransformContinuation c;
    // A set high bit marks a continuation being resumed; clearing it restores the plain state,
    // otherwise a fresh continuation wraps the caller's.
    if (cont instanceof TransformContinuation && (((TransformContinuation) cont).resultState & Integer.MIN_VALUE) != 0) {
      c = (TransformContinuation) cont;
      c.resultState -= Integer.MIN_VALUE;
    } else {
      c = new TransformContinuation(cont);
    }
    Object value = c.resultValue;
    ResultKt.throwOnFailure(value);
    Image image;
    int index;
    if (c.resultState == 0) {
      if (target.getTransformations().isEmpty()) {
        return result;
      }
      listener.onEvent("transform_start");
      c.resultHolder = result;
      c.resultTarget = target;
      c.resultKey = listener;
      c.resultSource = source;
      c.resultList = target.getTransformations();
      c.resultCount = c.resultList.size();
      image = result.image;
      index = 0;
    } else {
      image = (Image) value;
      // On resume, value is the image the suspended transformation produced, and work continues
      // after its index.
      index = c.resultIndexA + 1;
    }
    for (; index < c.resultCount; index++) {
      c.resultIndexA = index;
      c.resultState = 1;
      value = ((Function2) c.resultList.get(index)).invoke(image, c);
      if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
        return value;
      }
      image = (Image) value;
    }
    c.resultKey.onEvent("transform_end");
    ExecuteResult held = c.resultHolder;
    return new ExecuteResult(image, held.isSampled, held.dataSource, held.diskCacheKey);
  }

}
