package app.sequences;

import O0.i_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m0.w_2;

import z0.o_2;

public abstract class SequenceUtils extends SequenceBase {

  public static Sequence asSequence(final Iterator iterator) {
    i_2.e(iterator, "<this>");
    IteratorSequence sequence = new IteratorSequence(1, iterator);

    return new ConstrainedSequence(sequence);
  }

  public static List toList(final Sequence sequence) {
    Iterator iterator = sequence.iterator();

    List list;
    // Empty input returns o_2.a rather than a new list.
    if (!iterator.hasNext()) {
      list = o_2.a;
      return list;
    }

    Object first = iterator.next();
    // A single element goes through w_2.A; only two or more elements build an ArrayList.
    if (!iterator.hasNext()) {
      return w_2.A(first);
    }

    ArrayList result = new ArrayList();
    result.add(first);

    while(iterator.hasNext()) {
      result.add(iterator.next());
    }

    return result;
  }

}
