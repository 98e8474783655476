package zzw.library.util;

import java.lang.reflect.ParameterizedType;

public class TUtil {

    /**
     * New instance of the i-th type argument of o's superclass, e.g. DevicePresenter for a
     * class X extends BaseMvpActivity&lt;DevicePresenter&gt;. The type needs a public no-arg constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
            return ((Class<T>) type.getActualTypeArguments()[i]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("cannot create type argument " + i + " of " + o.getClass(), e);
        }
    }
}
