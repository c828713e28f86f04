// Stand-in for MPAndroidChart's DefaultValueFormatter: keeps the number of decimal places.
package com.github.mikephil.charting.formatter;

public class DefaultValueFormatter {

    private final int digits;

    public DefaultValueFormatter(int digits) {
        this.digits = digits;
    }
}
