/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not serve (see charts.Chart).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
