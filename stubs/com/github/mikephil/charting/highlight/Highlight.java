// Stand-in for MPAndroidChart's Highlight: names a selected value; nothing is ever selected here.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
