package com.mivarex.prescreen.util;

import android.content.Context;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Values shared by the cards: the search engines, and package filters for the app lists.
 */
public class ConstantUtils {

    public static class SearchEngine {
        /** The engine type the search app and the provider store; 0 means none chosen. */
        public int id;
        public String name;

        public SearchEngine(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * The engines in the picker's order, ids from 1. Callers null it and call
     * {@link #initSearchEngine(Context)} to rebuild it for their context; it starts filled from
     * the application so that a reader never meets null.
     */
    public static SearchEngine[] SEARCH_ENGINE_ARRAY = App.getInstance() != null
            ? createSearchEngines(App.getInstance().getContext()) : new SearchEngine[0];

    /** Packages that the overlay's app list leaves out. */
    public static final Collection<String> APP_FILTER = Arrays.asList("com.mivarex.joy");

    /** Packages that have an icon on the current user's desktop; filled by the MIUI-home and overlay pages. */
    public static Collection<String> DESKTOP_APP_FILTER = new ArrayList<>();

    public static void initSearchEngine(Context context) {
        if (SEARCH_ENGINE_ARRAY == null || SEARCH_ENGINE_ARRAY.length == 0) {
            SEARCH_ENGINE_ARRAY = createSearchEngines(context);
        }
    }

    private static SearchEngine[] createSearchEngines(Context context) {
        String[] names = context.getResources().getStringArray(R.array.search_engine_names);
        SearchEngine[] engines = new SearchEngine[names.length];
        for (int i = 0; i < names.length; i++) {
            engines[i] = new SearchEngine(i + 1, names[i]);
        }
        return engines;
    }
}
