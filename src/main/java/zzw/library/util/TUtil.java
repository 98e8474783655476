package zzw.library.util;

import java.lang.reflect.ParameterizedType;

public class TUtil {

    /**
     * New instance of the i-th type argument of the nearest generic superclass of o, e.g.
     * DevicePresenter for a class X extends BaseMvpActivity&lt;DevicePresenter&gt; and for a class Y
     * extends X. The type needs a public no-arg constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            Class<?> c = o.getClass();
            while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
                c = c.getSuperclass();
            }
            ParameterizedType type = (ParameterizedType) c.getGenericSuperclass();
            return ((Class<T>) type.getActualTypeArguments()[i]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new RuntimeException("cannot create type argument " + i + " of " + o.getClass(), e);
        }
    }
}
