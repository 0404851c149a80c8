/*
 * Exposes the chart colour array resource id under a plain name.
 */
package app.resources;

public final class ArrayRes {
    public static final int chartColors = R.array.chart_colors;
}
