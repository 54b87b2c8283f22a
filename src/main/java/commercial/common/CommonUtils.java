package commercial.common;

import java.lang.reflect.ParameterizedType;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * A new instance of the type argument at index i of the object's generic superclass, or null
     * when it can't be made.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
            return ((Class<T>) type.getActualTypeArguments()[i]).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
