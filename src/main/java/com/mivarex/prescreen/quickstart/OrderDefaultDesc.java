/*
 * Compares QuickStart entries by orderDefault; updateHideDatas sorts the hidden list with it so
 * hidden items keep a stable order.
 */
package com.mivarex.prescreen.quickstart;

import com.mivarex.prescreen.database.quickstart.QuickStart;

import java.util.Comparator;

public class OrderDefaultDesc implements Comparator<QuickStart> {
    /**
     * 根据默认顺序升序排序
     */
    @Override
    public int compare(QuickStart quickStart1, QuickStart quickStart2) {
        return Integer.compare(quickStart1.orderDefault, quickStart2.orderDefault);
    }
}
