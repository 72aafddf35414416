/*
 * Contract for a card view: it binds to an adapter position, loads and refreshes its data, reports
 * height changes, and updates from a CardSource.
 */
package com.mivarex.prescreen.formiuihome.interfaces;

import android.widget.BaseAdapter;

import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.view.BaseView;

public interface BaseCard {
    void bindAdapter(BaseAdapter adapter, int position);

    void onResume();

    void refreshView(Object data);

    void setOnItemHeightChangeListner(BaseView.OnItemHeightChangeListner listener);

    int getCardIcon();

    void loadCardData(boolean isFirstLoad);

    Object queryItemData();

    void updateCard(CardSource oldSource, int resultcode);
}
