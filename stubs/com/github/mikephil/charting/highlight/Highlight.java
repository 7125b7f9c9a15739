/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not serve (see charts.Chart):
 * which point a tap picked. The project reads nothing of it.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
