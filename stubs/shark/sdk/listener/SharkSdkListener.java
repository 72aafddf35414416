// Stand-in for the ad SDK core (shark.sdk): what a scene tells the app about its ad.
package shark.sdk.listener;

public interface SharkSdkListener {
    void onLoaded();

    void onShowed();

    void onClicked();

    void onClosed();

    void onError(int code, String message);
}
