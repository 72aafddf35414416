// Stand-in for the ad SDK core (shark.sdk): a list of the SDK's data layer (e.g. over a JSON array).
package shark.sdk.reflect.data;

import java.util.AbstractList;

@SuppressWarnings("rawtypes")
public abstract class DataList extends AbstractList implements DataValue {
}
