/*
 * Closed int interval from first to last with value equality. All empty ranges equal one another
 * and hash to -1, while non-empty ones compare and hash by their two bounds.
 */
package range;

public final class IntRange extends IntProgression {

    // Represents an empty interval
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public final boolean contains(int value) {
        // Tests only the bounds, ignoring step.
        return this.first <= value && value <= this.last;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof IntRange) {
            if (!isEmpty() || !((IntRange)o).isEmpty()) {
                IntProgression other = (IntRange) o;
                if (this.first != other.first || this.last != other.last)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty())
            return -1;
        // Example: 1..3 hashes to 1 * 31 + 3 = 34.
        return this.first * 31 + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

}
