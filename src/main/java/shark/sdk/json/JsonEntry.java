/*
 * Represents one key of a JsonObjectMap during iteration, storing only the key. getValue reads the
 * owner's current JSON on each call and wraps nested arrays and objects, while setValue writes
 * back through putValue, which returns null.
 */
package shark.sdk.json;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class JsonEntry implements Map.Entry {
	
	final JsonEntryIterator iterator;
	final String key;
	
	JsonEntry(JsonEntryIterator iterator, String key) {
		this.iterator = iterator;
		this.key = key;
	}

	public final Object getValue() {
		Object obj = this.iterator.entrySet.owner.json.opt(String.valueOf(this.key));
		if (obj instanceof JSONArray) {
			return new JsonAdapters.JsonArrayList((JSONArray)obj);
		} else if (obj instanceof JSONObject) {
			return new JsonAdapters.JsonObjectMap((JSONObject)obj);
		}
		
		return obj;
	}

	public final Object setValue(Object value) {
		return this.iterator.entrySet.owner.putValue(this.key, value);
	}

	public final Object getKey() {
		return this.key;
	}
}
