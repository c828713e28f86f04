// Stand-in for MPAndroidChart's PieChart: a plain view that keeps what it is given and draws
// nothing of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Setters here only store values, whereas the library's chart redraws from them.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private boolean usePercentValues;
    private boolean drawHoleEnabled;
    private OnChartValueSelectedListener listener;
    private PieData data;
    private String description;
    private float transparentCircleRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        this.drawHoleEnabled = drawHoleEnabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Does nothing here; the library's PieChart animates the slices along both axes over these
     * times.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
