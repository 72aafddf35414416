/*
 * Gives empty bodies for the load, show, click, close and error callbacks, so a subclass can
 * override only the events it needs.
 */
package shark.sdk.listener;

public class SharkListener implements SharkSdkListener {

    @Override
    public void onLoaded() {

    }

    @Override
    public void onShowed() {

    }

    @Override
    public void onClicked() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onError(int code, String message) {

    }

}
