/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not serve (see charts.Chart).
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /** A plain chart draws no axes, so there is nothing to hide. */
    public void setEnabled(boolean enabled) {
    }
}
