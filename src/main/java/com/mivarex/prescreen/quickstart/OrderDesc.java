/*
 * Compares QuickStart entries by their order field through Integer.compare, so equal orders give
 * zero and no subtraction can overflow.
 */
package com.mivarex.prescreen.quickstart;

import com.mivarex.prescreen.database.quickstart.QuickStart;

import java.util.Comparator;

public class OrderDesc implements Comparator<QuickStart> {
    /**
     * 根据顺序升序排序
     */
    @Override
    public int compare(QuickStart quickStart1, QuickStart quickStart2) {
        return Integer.compare(quickStart1.order, quickStart2.order);
    }
}
