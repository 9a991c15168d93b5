package ref;

import java.lang.reflect.Method;

/**
 * A static platform method reached by reflection; {@link #of} gives null where the platform lacks it.
 */
public final class RefStaticMethod {
    private final Method method;

    private RefStaticMethod(Method method) {
        this.method = method;
    }

    public static RefStaticMethod of(String className, String name, Class<?>... parameterTypes) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return new RefStaticMethod(method);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Where the platform lacks the native code behind the method, the call does nothing.
     */
    public Object invoke(Object... args) {
        try {
            return method.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof LinkageError) {
                return null;
            }
            throw new IllegalStateException(method.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method.getName() + " failed", e);
        }
    }
}
