package app.chart;

/**
 * One chart point: the day text, the amount for that day and the timestamp used to sort points.
 */
public final class ChartEntry {
    private String date;
    private double value;
    private long timestamp;

    /**
     * The timestamp stays 0 until setTimestamp is called.
     */
    public ChartEntry(String date, double value) {
        this.date = date;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
