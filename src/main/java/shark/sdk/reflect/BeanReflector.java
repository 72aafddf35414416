/*
 * Discovers the properties of a class by reflection and caches the result per class name. forClass
 * always builds the properties from public methods, pairing is/get and set methods by the name
 * after the prefix with its first letter lowercased, then re-keying each property by its
 * PropertyName override if present. Field-based collection takes instance fields that are not
 * static, not transient, not synthetic outer references and not excluded. Each Property records
 * its type and annotations and knows how to assign a value, either by setting the field or by
 * calling the setter.
 */
package shark.sdk.reflect;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BeanReflector {
	/**
	 * Keyed by Class.getName and created on first use by getCache.
	 */
	private static Map<String, BeanReflector> cache;
	/**
	 * Keyed by the exposed property name for method-based reflectors and by the Java field name
	 * for field-based ones.
	 */
	Map<String, Property> properties;

	/**
	 * Together with primitiveToBox, lets isSimpleType accept both the wrapper form and the
	 * primitive form of each of the eight primitives.
	 */
	private static Map<Class<?>, Class<?>> boxToPrimitive = new HashMap<Class<?>, Class<?>>() {
		{
			put(Integer.class, int.class);
			put(Byte.class, byte.class);
			put(Short.class, short.class);
			put(Long.class, long.class);
			put(Boolean.class, boolean.class);
			put(Character.class, char.class);
			put(Float.class, float.class);
			put(Double.class, double.class);
		}
	};

	private static Map<Class<?>, Class<?>> primitiveToBox = new HashMap<Class<?>, Class<?>>() {
		{
			put(int.class, Integer.class);
			put(byte.class, Byte.class);
			put(short.class, Short.class);
			put(long.class, Long.class);
			put(boolean.class, Boolean.class);
			put(char.class, Character.class);
			put(float.class, Float.class);
			put(double.class, Double.class);
		}
	};

	/**
	 * Without this, getClass would be read as a getter for a property named class.
	 */
	private final static Set<String> excludedNames = new HashSet<String>() {
		{
			add("getClass");
		}
	};

	/**
	 * Simple types are the eight primitives, their wrappers, String and Date; a subclass of Date
	 * does not count because equals is used.
	 */
	public static boolean isSimpleType(Class<?> clz) {
		if (boxToPrimitive.containsKey(clz) || primitiveToBox.containsKey(clz)) {
			return true;
		}
		if (String.class.equals(clz)) {
			return true;
		}
		if (Date.class.equals(clz)) {
			return true;
		}
		return false;
	}

	/**
	 * Argument order follows the direction of assignment: isAssignableTo(Integer.class,
	 * Number.class) is true, and the reverse is false.
	 */
	public static boolean isAssignableTo(Class<?> from, Class<?> to) {
		return to.isAssignableFrom(from);
	}

	public static abstract class Property {

		public Property(String name, Class<?> type) {
			this.type = type;
			this.name = name;
			this.annotations = new HashMap<>();
		}

		public abstract boolean isWritable();

		public abstract void assign(Object target, Object value) throws IllegalAccessException, InvocationTargetException;

		/**
		 * Gets the generic type arguments of the property
		 * 
		 * @return type arguments of the property
		 */
		public abstract Class<?>[] getTypeArguments();

		/**
		 * A PropertyName value, when present, replaces the Java-derived name;
		 * collectMethodProperties keys its result by this value.
		 */
		public final String getName() {
			if (nameAnnotation != null) {
				return nameAnnotation.value();
			} else {
				return name;
			}
		}

		/**
		 * Type of the property
		 */
		Class<?> type;

		/**
		 * Name of the property
		 */
		private String name;

		/**
		 * Annotation overriding the property name
		 */
		PropertyName nameAnnotation;

		/**
		 * Annotations of the property, keyed by annotation type
		 * <p>
		 * Collected from the field, or from the getter and setter of the
		 * property.
		 */
		private Map<Class<?>, Annotation> annotations;

		/**
		 * One annotation per type is kept, so when a getter and a setter carry the same annotation
		 * type, the one added later replaces the earlier one.
		 */
		final void addAnnotation(Annotation annotation) {
			this.annotations.put(annotation.annotationType(), annotation);
		}
		
		@Override
		public String toString() {
			return "property:" + this.getName();
		}
	}

	private static final class FieldProperty extends Property {
		Field field;
		private Class<?>[] typeArguments;

		public FieldProperty(String name, Class<?> type) {
			super(name, type);
		}

		@Override
		public Class<?>[] getTypeArguments() {
			// Cached only for parameterized fields; for other fields a new empty array is built on
			// each call.
			if (typeArguments != null) {
				return typeArguments;
			}

			if (field.getGenericType() instanceof ParameterizedType) {
				Type[] types = ((ParameterizedType) field.getGenericType())
						.getActualTypeArguments();
				Class<?>[] clzArguments = new Class<?>[types.length];
				for (int i = 0; i < types.length; i++) {
					// Each argument must be a plain Class, so List<String> yields [String.class];
					// a wildcard or nested generic such as List<List<String>> fails this cast with
					// ClassCastException.
					clzArguments[i] = (Class<?>) types[i];
				}

				this.typeArguments = clzArguments;
				return clzArguments;
			}
			return new Class<?>[0];
		}

		@Override
		public void assign(Object target, Object value)
				throws IllegalAccessException {
			// setAccessible lets private fields be written.
			this.field.setAccessible(true);
			this.field.set(target, value);
		}

		@Override
		public boolean isWritable() {
			return this.field != null;
		}
	}

	private static final class MethodProperty extends Property {
		private Method setter;
		private Method getter;
		private Class<?>[] typeArguments;

		@Override
		public Class<?>[] getTypeArguments() {
			if (this.typeArguments != null) {
				return this.typeArguments;
			}

			// The setter's parameter type is preferred, and the getter's return type is consulted
			// only when there is no setter.
			if (this.setter != null) {
				// get from setter first
				if (this.setter.getGenericParameterTypes()[0] instanceof ParameterizedType) {
					Type[] types = ((ParameterizedType) this.setter.getGenericParameterTypes()[0]).getActualTypeArguments();
					Class<?>[] clzArguments = new Class<?>[types.length];
					for (int i = 0; i < types.length; i++) {
						clzArguments[i] = (Class<?>) types[i];
					}

					this.typeArguments = clzArguments;
					return clzArguments;
				}
				return null;
			} else if (this.getter != null) {
				// get from getter second
				if (this.getter.getGenericReturnType() instanceof ParameterizedType) {
					Type[] types = ((ParameterizedType) this.getter.getGenericReturnType()).getActualTypeArguments();
					Class<?>[] clzArguments = new Class<?>[types.length];
					for (int i = 0; i < types.length; i++) {
						clzArguments[i] = (Class<?>) types[i];
					}

					this.typeArguments = clzArguments;
					return clzArguments;
				}
				return new Class<?>[0];
			} else {
				// return an empty array
				return new Class<?>[0];
			}
		}

		public MethodProperty(String name, Class<?> type) {
			super(name, type);
		}

		@Override
		public boolean isWritable() {
			return this.setter != null;
		}

		@Override
		public void assign(Object target, Object value)
				throws IllegalAccessException, InvocationTargetException {
			// Requires a setter; see isWritable.
			this.setter.invoke(target, value);
		}
	}

	/**
	 * Exactly "Field" collects fields, and any other string collects getter and setter methods.
	 */
	private BeanReflector(Class<?> clz, String colMethods) {
		if (colMethods.equals("Field")) {
			this.properties = collectFieldProperties(clz);
		} else {
			this.properties = collectMethodProperties(clz);
		}
	}

	private static Map<String, Property> collectFieldProperties(Class<?> clz) {
		Map<String, Property> fields = new HashMap<>();
		Iterable<Field> props = ReflectionUtils.getFields(clz, v -> isPropertyField(v));
		for (Field field : props) {
			String propName = field.getName();
			Class<?> propType = field.getType();
			FieldProperty property = new FieldProperty(propName, propType);
			property.field = field;
			Annotation[] annotations = field.getAnnotations();
			for (Annotation annotation : annotations) {
				property.addAnnotation(annotation);
			}
			PropertyName nameAnnotation = field.getAnnotation(PropertyName.class);
			property.nameAnnotation = nameAnnotation;
			// Keyed by the Java field name even when PropertyName renames the property.
			fields.put(field.getName(), property);
		}
		return fields;
	}

	private static boolean isPropertyField(Field field) {
		if (Modifier.isStatic(field.getModifiers())) {
			return false;
		}
		if (field.getName().startsWith("this$")) {
			// Synthetic reference to the enclosing instance
			return false;
		}
		if (field.getAnnotation(Exclude.class) != null) {
			return false;
		}
		if (Modifier.isTransient(field.getModifiers())) {
			return false;
		}
		return true;
	}

	private static Map<String, Property> collectMethodProperties(Class<?> clz) {

		Map<String, Property> props = new HashMap<String, Property>();
		// Zero-argument methods are getter candidates and one-argument methods are setter
		// candidates; methods with more parameters are ignored.
		for (Method method : getAllMethods(clz)) {
			if (method.getAnnotation(Exclude.class) != null) {
				continue;
			}

			if (method.getParameterTypes().length == 0) {
				addGetter(props, method);
			} else if (method.getParameterTypes().length == 1) {
				addSetter(props, method);
			}
		}

		// Re-keys each property by getName so that a PropertyName value becomes the map key; if
		// two properties resolve to the same name, only the one iterated last remains.
		Map<String, Property> propertiesWithName = new HashMap<>();
		for (Map.Entry<String, Property> property : props.entrySet()) {
			propertiesWithName.put(property.getValue().getName(), property.getValue());
		}

		return propertiesWithName;
	}

	private static Iterable<Method> getAllMethods(Class<?> clz) {
		List<Method> methods = new ArrayList<>();
		Class<?> __clz = clz;
		while (__clz != null) {
			for (Method method : __clz.getMethods()) {
				// Needed to invoke public methods declared in non-public classes.
				method.setAccessible(true);
				methods.add(method);
			}
			__clz = __clz.getSuperclass();
		}
		return methods;
	}

	private static void addSetter(Map<String, Property> props, Method method) {
		String name = propertyNameOf(method, "set");
		// Null means the name lacks "set" followed by an uppercase letter, as with settle or a
		// bare set.
		if (name == null || "".equals(name)) {
			return;
		}

		PropertyName nameAnnotation = method.getAnnotation(PropertyName.class);

		Class<?>[] parameterTypes = method.getParameterTypes();
		if (parameterTypes.length != 1) {
			return;
		}

		MethodProperty property;
		// If the getter was seen first, the property keeps the getter's return type as its type
		// and only gains the setter.
		if (props.containsKey(name)) {
			property = (MethodProperty) props.get(name);
			property.setter = method;
		} else {
			property = new MethodProperty(name, parameterTypes[0]);
			property.setter = method;
			props.put(name, property);
		}

		// A PropertyName on either accessor names the property; if both carry one, the one
		// processed later wins.
		if (nameAnnotation != null)
			property.nameAnnotation = nameAnnotation;
		Annotation[] annotations = method.getAnnotations();
		for (Annotation annotation : annotations) {
			property.addAnnotation(annotation);
		}
	}

	private static void addGetter(Map<String, Property> props, Method method) {
		// Prefixes are tried in order, is and then get; any other name, and getClass, yields null
		// and the method is skipped.
		String name = propertyNameOf(method, "is", "get");
		PropertyName nameAnnotation = method.getAnnotation(PropertyName.class);
		if (name == null || "".equals(name)) {
			return;
		}

		Class<?> returnType = method.getReturnType();
		if (returnType == null) {
			return;
		}

		MethodProperty property;
		if (props.containsKey(name)) {
			property = (MethodProperty) props.get(name);
			property.getter = method;
		} else {
			property = new MethodProperty(name, returnType);
			property.getter = method;
			props.put(name, property);
		}

		if (nameAnnotation != null)
			property.nameAnnotation = nameAnnotation;
		Annotation[] annotations = method.getAnnotations();
		for (Annotation annotation : annotations) {
			property.addAnnotation(annotation);
		}
	}

	/**
	 * Example: getFooBar gives fooBar, isActive gives active and getURL gives uRL, while get
	 * alone, getter (lowercase letter after the prefix) and getClass give null.
	 */
	private static String propertyNameOf(Method method, String... prefix) {
		String name = method.getName();
		if (excludedNames.contains(name)) {
			return null;
		}
		for (String p : prefix) {
			if (name.startsWith(p) && !name.equals(p) && name.charAt(p.length()) >= 'A'
					&& name.charAt(p.length()) <= 'Z') {
				// The buffer drops the prefix, so for getFooBar it holds six characters.
				char[] buf = new char[name.length() - p.length()];
				char[] old = name.toCharArray();
				// Shifts by 'a' - 'A' (32); the check above ensures an uppercase ASCII letter
				// follows the prefix.
				buf[0] = (char) (name.charAt(p.length()) - 'A' + 'a');
				// Copies the rest of the name unchanged after the lowered first letter.
				System.arraycopy(old, p.length() + 1, buf, 1, buf.length - 1);
				name = new String(buf);
				return name;
			}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Static interfaces to get an beanReflector for a class.

	private static Map<String, BeanReflector> getCache() {
		if (cache == null) {
			cache = new HashMap<String, BeanReflector>();
		}
		return cache;
	}

	/**
	 * Gets the Bean reflector of specified class.
	 * 
	 * @param clazz
	 *            the interested class
	 * @return the Bean reflector of specified class
	 */
	public static BeanReflector forClass(Class<?> clazz) {
		String name = clazz.getName();
		if (getCache().containsKey(name)) {
			return getCache().get(name);
		}

		// Always method-based; a class is reflected once, and later calls with the same class name
		// return the cached instance.
		BeanReflector reflector = new BeanReflector(clazz, "Method");
		getCache().put(name, reflector);
		return reflector;
	}

	/**
	 * The metadata annotation, to exclude a field or getter/setter from Bean
	 * properties.
	 */
	@Target({ElementType.METHOD, ElementType.FIELD})
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Exclude {
	};

	/**
	 * The metadata annotation, declares the property name of the field or
	 * getter/setter.
	 */
	@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface PropertyName {
		String value() default "";
	}

}
