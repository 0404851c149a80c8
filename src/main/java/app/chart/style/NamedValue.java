/*
 * Pairs a name with a number; the name is fixed once constructed, while setValue can replace the
 * value afterwards.
 */
package app.chart.style;

public final class NamedValue {

    private String name;
    private double value;

    public NamedValue(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double value) {
        this.value = value;
    }
}
