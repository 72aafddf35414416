/*
 * Serves a fixed list of fragments to a view pager, taking each page's tab title from a parallel
 * list at the same index.
 */
package com.mivarex.prescreen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BSTabFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mList;
    private List<String> mListTitle;

    public BSTabFragmentPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> listTitle) {
        super(fm);
        mList = list;
        mListTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the title list, so both lists must be the same length; if the
        // fragment list is shorter, getItem throws for the extra positions.
        return mListTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mListTitle.get(position);
    }

}
