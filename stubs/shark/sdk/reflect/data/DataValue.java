// Stand-in for the ad SDK core (shark.sdk): a value of the SDK's data layer wrapping a raw value.
package shark.sdk.reflect.data;

public interface DataValue {
    Object unwrap();
}
