/*
 * Adapts org.json containers to the DataList and DataMap abstractions, and converts plain JSON
 * scalars to bean property types. JsonArrayList and JsonObjectMap each hold a reference to a
 * JSONArray or JSONObject. Reads wrap nested containers in fresh adapters over the same underlying
 * JSON, and writes unwrap DataValue arguments so the JSON tree stores only raw JSON values.
 * JsonObjectMap exposes its entries through a lazily built JsonEntrySet, and DefaultAdapter maps a
 * raw value onto a target Class.
 */
package shark.sdk.json;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import shark.sdk.reflect.data.DataList;
import shark.sdk.reflect.data.DataMap;
import shark.sdk.reflect.data.DataValue;

public final class JsonAdapters {
	
	public static final class JsonArrayList extends DataList {
		/**
		 * Held by reference, so changes made here and through the original JSONArray are visible
		 * to each other.
		 */
		public JSONArray array;
			
		public JsonArrayList() {
			this.array = new JSONArray();
		}
		
		public JsonArrayList(JSONArray arry) {
			this.array = arry;
		}
		
		@Override
		public final Object get(int idx) {
			// Bounds are checked explicitly because opt returns null for an out-of-range index
			// instead of failing.
			if (idx < 0 || idx >= this.array.length()) {
				throw new IndexOutOfBoundsException();
			}
			
			// Nested containers get a new wrapper on every call; the wrapper shares the nested
			// JSON, so edits made through it change this array.
			Object obj = this.array.opt(idx);
			if (obj instanceof JSONObject) {
				return new JsonObjectMap((JSONObject)obj);
			} else if (obj instanceof JSONArray) {
				return new JsonArrayList((JSONArray)obj);
			}
			
			return obj;
		}

		@Override
		public final boolean add(Object item) {
			// DataValue items are unwrapped so the array holds the raw JSONObject or JSONArray,
			// not an adapter; the result is always true.
			if (item instanceof DataValue) {
				this.array.put(((DataValue)item).unwrap());
			} else {
				this.array.put(item);				
			}
			
			return true;
		}

		@Override
		public final int size() {
			return this.array.length();
		}
		
		@Override
		public final Object unwrap() {
			return this.array;
		}
		
		@Override
		public final String toString() {
			return this.array != null ? this.array.toString() : "[]";
		}
	}
	
	public static final class JsonObjectMap extends DataMap {
		
		JSONObject json;
		
		/**
		 * Built on the first entrySet call and reused afterwards.
		 */
		private Set<Map.Entry<String, Object>> entries;
		
		public JsonObjectMap(JSONObject json) {
			this.json = json;
		}
		
		public JsonObjectMap() {
			this.json = new JSONObject();
		}
		
		@Override
		public final Object put(Object key, Object value) {
			return putValue((String) key, value);
		}
		
		/**
		 * Exceptions from JSONObject.put are printed and dropped, and the result is always null,
		 * not the previous value.
		 */
		public final Object putValue(String key, Object value) {
			try {
				if (value instanceof DataValue) {
					this.json.put(key, ((DataValue)value).unwrap());
				} else {
					this.json.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public final Set<Map.Entry<String, Object>> entrySet() {
			if (this.entries == null) {
				this.entries = new JsonEntrySet(this);
			}
			
			return this.entries;
		}
		
		@Override
		public final Object unwrap() {
			return this.json;
		}
		
		@Override
		public final String toString() {
			return this.json != null ? this.json.toString() : "{}";
		}
	}
	/**
	 * Turns a plain JSON value into the Java type of the property it is written to.
	 */
	public static final class DefaultAdapter {
		/**
		 * Example: value 300 with type byte gives (byte) 300 = 44, and the String "TRUE" with type
		 * boolean gives true while any other string gives false; combinations not handled, such as
		 * a Number for boolean, return value unchanged.
		 */
		public Object adapt(Object value, Class<?> type) {
			if (type == String.class) {
				return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
			}
			if (value instanceof Number) {
				Number number = (Number) value;
				if (type == int.class || type == Integer.class) {
					return number.intValue();
				} else if (type == long.class || type == Long.class) {
					return number.longValue();
				} else if (type == double.class || type == Double.class) {
					return number.doubleValue();
				} else if (type == float.class || type == Float.class) {
					return number.floatValue();
				} else if (type == short.class || type == Short.class) {
					return number.shortValue();
				} else if (type == byte.class || type == Byte.class) {
					return number.byteValue();
				}
			}
			if ((type == boolean.class || type == Boolean.class) && value instanceof String) {
				return Boolean.valueOf((String) value);
			}
			return value;
		}
	}
}
