package concurrent;

/**
 * Settings read from system properties (kotlinx's systemProp is internal).
 */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** The int property name, or defaultValue when unset; a value below 1 or not a number throws. */
    public static int systemProp(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < 1) {
            throw new IllegalStateException("System property '" + name + "' should be in range 1..2147483647, but is '" + parsed + "'");
        }
        return parsed;
    }
}
