// Stand-in for the ad SDK core (shark.sdk): the live entries of a JSON object map.
package shark.sdk.json;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class JsonEntrySet extends AbstractSet<Map.Entry<String, Object>> {
    final JsonAdapters.JsonObjectMap owner;

    JsonEntrySet(JsonAdapters.JsonObjectMap owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return new JsonEntryIterator(this, owner.json.keys());
    }

    @Override
    public int size() {
        return owner.json.length();
    }
}
