// Stand-in for the MIUI framework's miui.app.Activity (the ROM's activity base, not served by any
// registry): a plain Activity; its action bar comes from the activity's theme.
package miui.app;

public class Activity extends android.app.Activity {
}
