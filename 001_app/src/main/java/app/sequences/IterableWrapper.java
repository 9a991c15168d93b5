package app.sequences;

import app.text.MatchInput;
import app.text.RangeMatchIterator;

import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, KMappedMarker {

  // 0: source is a MatchInput iterated by RangeMatchIterator, otherwise: source is an array to iterate
  public final int kind;

  public final Object source;

  public IterableWrapper(final int kind, final Object source) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    Iterator iterator;

    // Kind 0 needs a MatchInput source; any other kind needs an Object[], otherwise the cast fails.
    switch (this.kind) {
      case 0:
        iterator = new RangeMatchIterator((MatchInput) source);
        break;

      default:
        Object[] array = (Object[]) source;

        Intrinsics.checkNotNullParameter(array, "array");
        Iterator row = ArrayIteratorKt.iterator(array);

        iterator = row;
    }

    return iterator;
}

}
