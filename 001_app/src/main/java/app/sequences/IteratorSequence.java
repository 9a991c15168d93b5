/*
 * Adapts a source to a Kotlin Sequence. Kind 0 builds a fresh SequenceIterator on each call, while
 * other kinds hand back the stored iterator itself, so a second pass continues where the first
 * stopped.
 */
package app.sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IteratorSequence implements Sequence {

  // 0: iterates through SequenceIterator, 1: source is the iterator itself (asSequence())
  public final int kind;
  public final Object source;

  public IteratorSequence(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    Iterator iterator;

    switch (this.kind) {
      case 0:
        iterator = new SequenceIterator(this);
        break;
      default:
        iterator = (Iterator) source;
    }

    return iterator;
  }

}
