// Stand-in for the ad SDK core (shark.sdk): the error codes a scene reports to its listener.
package shark.sdk;

public enum Code {
    NoLoaded(1001, "no ad loaded"),
    LoadPluginError(1002, "ad plugin not loaded"),
    PrepareDataError(1003, "ad data could not be read"),
    NoData(1201, "no ad for this place");

    private final int code;
    private final String message;

    Code(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMssage() {
        return message;
    }
}
