// Stand-in for the ad SDK core (shark.sdk): reflection helpers over the tree's BeanReflector.
package shark.sdk.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The fields of clz and its superclasses that pass filter, the class's own first. */
    public static Iterable<Field> getFields(Class<?> clz, Predicate<Field> filter) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (filter.test(field)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The bean properties of clz by name, as BeanReflector reads them. */
    public static Map<String, BeanReflector.Property> getProperties(Class<?> clz) {
        return BeanReflector.forClass(clz).properties;
    }

    public static Class<?> getType(BeanReflector.Property property) {
        return property.type;
    }
}
