package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/**
 * A sequence that can be iterated once (kotlin's ConstrainedOnceSequence is internal): the second
 * iterator() throws.
 */
public final class ConstrainedSequence implements Sequence {

  private final AtomicReference<Sequence> sequence;

  public ConstrainedSequence(Sequence sequence) {
    this.sequence = new AtomicReference<>(sequence);
  }

  @Override
  public Iterator iterator() {
    Sequence once = sequence.getAndSet(null);
    if (once == null) {
      throw new IllegalStateException("This sequence can be consumed only once.");
    }
    return once.iterator();
  }

}
