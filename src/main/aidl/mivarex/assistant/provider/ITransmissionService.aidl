package mivarex.assistant.provider;

import android.os.Bundle;
import android.os.UserHandle;

/** Starts, in the app's process, what the launcher-side page hands it. */
interface ITransmissionService {
    void invokeService(String method, in Bundle bundle, in UserHandle userHandle, String intent);
}
