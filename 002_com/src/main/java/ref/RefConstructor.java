/*
 * Wraps a constructor found by class name and parameter types and made accessible once in of;
 * newInstance calls it and turns reflection failures into IllegalStateException.
 */
package ref;

import java.lang.reflect.Constructor;

/**
 * A platform constructor reached by reflection; {@link #of} gives null where the platform lacks it.
 */
public final class RefConstructor<T> {
    private final Constructor<?> constructor;

    private RefConstructor(Constructor<?> constructor) {
        this.constructor = constructor;
    }

    public static <T> RefConstructor<T> of(String className, Class<?>... parameterTypes) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return new RefConstructor<>(constructor);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(constructor.getName() + " failed", e);
        }
    }
}
