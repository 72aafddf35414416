// Stand-in for the MIUI framework's miui.widget.SlidingButton (not served by any registry): a
// switch whose "perform" listener hears only the user's toggles (a tap, or animateToggle(), which
// callers reach by reflection), not setChecked() from code.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SlidingButton extends Switch {
    private OnCheckedChangeListener mOnPerformCheckedChangeListener;

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPerformCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        notifyPerformCheckedChange();
        return handled;
    }

    private void animateToggle() {
        toggle();
        notifyPerformCheckedChange();
    }

    private void notifyPerformCheckedChange() {
        if (mOnPerformCheckedChangeListener != null) {
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }
}
