// Stand-in for the MIUI framework's miui.os.SystemProperties (not served by any registry): reads
// the device's system properties through android.os.SystemProperties, so that a run can set them
// (under Robolectric: ShadowSystemProperties.override("ro.…", value)).
package miui.os;

import java.lang.reflect.Method;

public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }
}
