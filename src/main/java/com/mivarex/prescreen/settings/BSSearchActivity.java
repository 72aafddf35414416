/*
 * Lists the available search engines and stores the one the user picks. ConstantUtils builds its
 * static engine array, which is handed to the adapter. Clicking an entry other than the selected
 * one saves that engine's id through PreferenceUtils, redraws the list and posts a BSMessage on
 * the default EventBus so subscribers can react to the change.
 */
package com.mivarex.prescreen.settings;

import android.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSSearchEngineAdapter;
import com.mivarex.prescreen.base.BaseActivity;
import com.mivarex.prescreen.model.BSMessage;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class BSSearchActivity extends BaseActivity {
    private static final String  TAG = "BSSearchActivity";
    private BSSearchEngineAdapter mSearchAdapter;
    private ListView mListView;
    private ActionBar mActionBar;

    private ConstantUtils.SearchEngine[] mSearchEngineContent;

    @Override
    protected int attachLayoutRes() {
        // Fills the static engine array with the application context before the layout is set.
        ConstantUtils.initSearchEngine(getApplicationContext());
        return R.layout.bs_prescreen_settings_search;
    }

    @Override
    protected void initViews() {
        mActionBar = getActionBar();
        mActionBar.setTitle(getString(R.string.bs_settings_sub_search_type));
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initFindViewById() {
        mListView = findViewById(R.id.bs_settings_search_list_view);
        // Clear the cached engines so they are rebuilt for this context
        ConstantUtils.SEARCH_ENGINE_ARRAY = null;
        ConstantUtils.initSearchEngine(this);
        // The adapter and this field share the same array, so list position i indexes the engine
        // that was clicked.
        mSearchEngineContent = ConstantUtils.SEARCH_ENGINE_ARRAY;
        mSearchAdapter = new BSSearchEngineAdapter(this, mSearchEngineContent);
        mListView.setAdapter(mSearchAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view,final int i, long l) {
                // Clicking the row that is already selected does nothing, so no save or event is
                // repeated.
                if (!mSearchAdapter.isSelectedPosition(i)) {
                    mSearchAdapter.setSelectedId(i);
                    PreferenceUtils.saveSearchEngineSelected(BSSearchActivity.this, mSearchEngineContent[i].id);
                    mSearchAdapter.notifyDataSetInvalidated();
                    BSMessage message = new BSMessage();
                    // The message carries no data; it only signals that the selection changed.
                    EventBus.getDefault().post(message);
                }
            }

        });
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
