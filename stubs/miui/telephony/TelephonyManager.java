// Stand-in for the MIUI framework's miui.telephony.TelephonyManager (not served by any registry):
// reads a slot's IMEI through Android's TelephonyManager.
package miui.telephony;

import android.content.Context;

import com.mivarex.prescreen.App;

public class TelephonyManager {
    private static TelephonyManager sInstance;

    public static synchronized TelephonyManager getDefault() {
        if (sInstance == null) {
            sInstance = new TelephonyManager();
        }
        return sInstance;
    }

    public String getImeiForSlot(int slotId) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getImei(slotId);
        } catch (SecurityException e) {
            return null;
        }
    }
}
