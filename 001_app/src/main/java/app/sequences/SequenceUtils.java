package app.sequences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends SequenceBase {

  public static Sequence asSequence(final Iterator iterator) {
    Intrinsics.checkNotNullParameter(iterator, "<this>");
    IteratorSequence sequence = new IteratorSequence(1, iterator);

    return new ConstrainedSequence(sequence);
  }

  public static List toList(final Sequence sequence) {
    Iterator iterator = sequence.iterator();

    List list;
    // Empty input returns the shared emptyList() rather than a new list.
    if (!iterator.hasNext()) {
      list = CollectionsKt.emptyList();
      return list;
    }

    Object first = iterator.next();
    // A single element goes through listOf(element); only two or more elements build an ArrayList.
    if (!iterator.hasNext()) {
      return CollectionsKt.listOf(first);
    }

    ArrayList result = new ArrayList();
    result.add(first);

    while(iterator.hasNext()) {
      result.add(iterator.next());
    }

    return result;
  }

}
