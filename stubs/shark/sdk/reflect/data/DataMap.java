// Stand-in for the ad SDK core (shark.sdk): a map of the SDK's data layer (e.g. over a JSON object).
package shark.sdk.reflect.data;

import java.util.AbstractMap;

@SuppressWarnings("rawtypes")
public abstract class DataMap extends AbstractMap implements DataValue {
}
