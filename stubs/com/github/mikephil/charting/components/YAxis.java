// Stand-in for MPAndroidChart's YAxis (the chart library is not served): a left or right value
// axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
