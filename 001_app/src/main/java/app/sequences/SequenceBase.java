/*
 * Fixes the AppSequence constructor argument at 0 for every subclass.
 */
package app.sequences;

public abstract class SequenceBase extends AppSequence {

  protected SequenceBase() {
    super(0);
  }

}
