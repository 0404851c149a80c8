/*
 * Extends BudgetItem with a type code and a list of expense strings.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import java.util.ArrayList;

public class InitialBudgetElement extends BudgetItem{
    public int type;
    public ArrayList<String> expenses;
}
