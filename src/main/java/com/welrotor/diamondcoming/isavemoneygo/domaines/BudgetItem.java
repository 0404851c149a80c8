/*
 * Describes one budget entry. It holds identifiers linking it to a budget, category, account,
 * payee or payer, along with a planned value, a spent amount, display flags and an ordering rang.
 * The two constructors leave different defaults, and toMap flattens a subset of the fields into a
 * String-keyed map.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class BudgetItem {
    /**
     * Several ordering constants share values. INCOMES_RANG and CATEGORIES_RANG_CFP are both 1,
     * INCOMES_RANG_CFP and CATEGORIES_RANG are both 9999, and REPORT_BOX works out to 9999 + 10000
     * = 19999.
     */
    public static final int STAT_RANG=0;
    public static final int INCOMES_RANG=1;
    public static final int CATEGORIES_RANG_CFP=1;
    public static final int INCOMES_RANG_CFP=9999;
    public static final int CATEGORIES_RANG=9999;
    public static final int REPORT_BOX=INCOMES_RANG_CFP+10000;
    public String gid;
    public int type;
    public int spendingGraph;
    public String date;
    public String title;
    public double value;
    public double spent;
    public double InitialValue;
    public String user_gid;
    public String budget_gid;
    public String category_gid;
    public String account_gid;
    public String payee_gid;
    public String payer_gid;
    public int active;
    /**
     * These wrapper fields have initializers, so under either constructor they start as false and
     * 0 rather than null.
     */
    public Boolean hasInitialBalance=false;
    public Double initialBalance=0d;
    /**
     * Field initializers run for both constructors, so every item starts at STAT_RANG.
     */
    public int rang=STAT_RANG;
    public boolean noAction;
    public boolean isOpen;
    public int isOverFlow;

    /**
     * Only this constructor sets active to 1 and isOpen to true.
     */
    public BudgetItem(){
        noAction=false;
        isOpen=true;
        active=1;

    }

    /**
     * Does not set active, isOpen or noAction. An item built here therefore starts with active 0
     * and isOpen false, unlike one from the no-argument constructor.
     */
    public BudgetItem(String gid, String title, double value, double initialValue, int spendingGraph, double spent, String date, int type) {
        this.gid=gid;
        this.title =title;
        this.value = value;
        InitialValue = initialValue;
        this.spendingGraph = spendingGraph;
        this.spent = spent;
        this.date=date;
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
        InitialValue = initialValue;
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

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("gid", gid);
        result.put("type", type);
        result.put("title", title);
        result.put("value", value);
        result.put("spent", spent);
        result.put("date", date);
        result.put("active",active);
        result.put("InitialValue",InitialValue);
        return result;
    }
}
