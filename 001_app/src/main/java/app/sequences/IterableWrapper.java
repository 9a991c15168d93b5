package app.sequences;

import O0.a_2;
import O0.i_2;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, P0.a_2 {

  // 0: source is iterated by its own iterator class, otherwise: source holds an array to iterate
  public final int kind;

  public final Object source;

  public IterableWrapper(final int kind, final Object source) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    Iterator iterator;

    // Kind 0 needs a W0.c_2 source; any other kind needs a c0.d, otherwise the cast fails.
    switch (this.kind) {
      case 0:
        iterator = new W0.b_2((W0.c_2) source);
        break;

      default:
        Object[] array = (Object[]) ((c0.d) source).b;

        i_2.e(array, "array");
        a_2 row = new a_2(array);

        iterator = new a_2(row);
    }

    return iterator;
}

}
