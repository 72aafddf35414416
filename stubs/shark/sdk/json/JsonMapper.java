// Stand-in for the ad SDK core (shark.sdk): maps the SDK's data layer (a DataMap, e.g. a JSON
// object) onto a bean class through the tree's BeanReflector; plain values go through adapter.
package shark.sdk.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shark.sdk.reflect.BeanReflector;
import shark.sdk.reflect.ReflectionUtils;
import shark.sdk.reflect.data.DataList;
import shark.sdk.reflect.data.DataMap;

public abstract class JsonMapper {
    public JsonAdapters.DefaultAdapter adapter;

    public abstract Object map(DataMap data, Class<?> clz);

    public static class JsonObjectMapper extends JsonMapper {
        @Override
        public Object map(DataMap data, Class<?> clz) {
            try {
                Object bean = clz.getDeclaredConstructor().newInstance();
                Map<String, BeanReflector.Property> properties = ReflectionUtils.getProperties(clz);
                for (Object item : data.entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                    BeanReflector.Property property = properties.get(entry.getKey());
                    Object value = entry.getValue();
                    if (property == null || !property.isWritable() || value == null || value == JSONObject.NULL) {
                        continue;
                    }
                    property.assign(bean, convert(value, ReflectionUtils.getType(property), property));
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot map " + clz.getName(), e);
            }
        }

        private Object convert(Object value, Class<?> type, BeanReflector.Property property) {
            if (value instanceof DataMap) {
                return map((DataMap) value, type);
            }
            if (value instanceof DataList) {
                Class<?>[] arguments = property.getTypeArguments();
                Class<?> itemType = arguments != null && arguments.length > 0 ? arguments[0] : Object.class;
                List<Object> list = new ArrayList<>();
                for (Object item : (DataList) value) {
                    list.add(item instanceof DataMap ? map((DataMap) item, itemType) : adapter.adapt(item, itemType));
                }
                return list;
            }
            return adapter.adapt(value, type);
        }
    }
}
