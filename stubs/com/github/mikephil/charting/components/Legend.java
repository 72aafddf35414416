// Stand-in for MPAndroidChart (not served): the chart's legend (not drawn here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
