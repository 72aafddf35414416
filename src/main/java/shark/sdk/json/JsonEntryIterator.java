/*
 * Turns an iterator over a JsonEntrySet's keys into one yielding JsonEntry objects; next casts
 * each key to String, and remove is delegated to the key iterator.
 */
package shark.sdk.json;

import java.util.Iterator;

final class JsonEntryIterator implements Iterator {
		
	final JsonEntrySet entrySet;
	final Iterator iterator;
	
	JsonEntryIterator(JsonEntrySet entry, Iterator itor) {
		this.entrySet = entry;
		this.iterator = itor;
	}

	public final boolean hasNext() {
		return this.iterator.hasNext();
	}

	public final void remove() {
		this.iterator.remove();
	}

	public final Object next() {
		String key = (String)this.iterator.next();
		
		return new JsonEntry(this, key);
	}

}
