/*
 * Data for one graph entry: title, current and initial value, spent amount, date, colour and
 * display flags. The fields are read and written directly or through the getters and setters. The
 * two constructors set different defaults, as noted on each.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class GraphItem {

    public String title;
    public double value;
    public double InitialValue;
    public int spendingGraph;
    public int type;
    public String date;

    public int color;

    public String gid;
    public double spent;
    public int label_id;
    public boolean noAction;
    public boolean isOpen;
    public int isOverFlow;
    public int active;

    /**
     * Stays 0 unless a caller sets it, since neither constructor touches it.
     */
    public long number_date = 0;

    /**
     * Defaults for a bare item: actionable, open and active.
     */
    public GraphItem() {
        noAction = false;
        isOpen = true;
        active = 1;
    }

    /**
     * Fills the data fields only. noAction stays false, while isOpen is false and active is 0,
     * unlike the no-argument constructor.
     */
    public GraphItem(String id, String title, double value, double initialValue, int spendingGraph, double spent, String date, int type) {
        this.gid = id;
        this.title = title;
        this.value = value;
        this.InitialValue = initialValue;
        this.spendingGraph = spendingGraph;
        this.spent = spent;
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public double getInitialValue() {
        return InitialValue;
    }

    public int getSpendingGraph() {
        return spendingGraph;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInitialValue(double initialValue) {
        this.InitialValue = initialValue;
    }

    public void setSpendingGraph(int spendingGraph) {
        this.spendingGraph = spendingGraph;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
