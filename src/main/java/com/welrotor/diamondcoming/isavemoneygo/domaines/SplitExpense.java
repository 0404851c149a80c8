/*
 * Holds one part of a split expense: title, category id and label, and amount, where the amount
 * starts at 0.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class SplitExpense {

    public String title;
    public String category_gid;
    public String category_str;
    public double amount=0;
    public boolean active=false;

    /**
     * The active flag is the only value taken at construction; every other field is set
     * afterwards.
     */
    public SplitExpense(boolean active){
        this.active=active;
    }
}
