package app.chart;

/**
 * The constructor argument named date is stored as value; the date field stays 0 until setDate is
 * called.
 */
public final class ChartEntry {
    private long date;
    private String value;
    private double timestamp;

    /**
     * Date text goes to value; there is no setter for value, so it is fixed here.
     */
    public ChartEntry(String date, double timestamp) {
        this.value = date;
        this.timestamp = timestamp;
    }

    public long getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
}
