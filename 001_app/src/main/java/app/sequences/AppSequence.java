package app.sequences;

/**
 * Root of the app's sequence helpers (the sequence extension functions, static only).
 */
public abstract class AppSequence {

  protected AppSequence(int unused) {
  }

}
