/*
 * Template for activities. onCreate sets the layout from attachLayoutRes, then calls
 * initFindViewById and then initViews, so lookups run after the content view exists. finish plays
 * a slide-out exit animation.
 */
package com.mivarex.prescreen.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.mivarex.prescreen.R;

import miui.app.Activity;

public abstract class BaseActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(attachLayoutRes());
        initFindViewById();
        initViews();
    }

    @LayoutRes
    protected abstract int attachLayoutRes();

    protected abstract void initFindViewById();

    protected abstract void initViews();

    @Override
    public void finish() {
        super.finish();
        // This must come right after finish so that it applies to this exit.
        overridePendingTransition(R.anim.no_anim, R.anim.exit_side_move_out);
    }
}
