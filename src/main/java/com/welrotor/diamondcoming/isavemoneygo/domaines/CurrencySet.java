/*
 * Data holder for a currency set: its gid, name, language and codes string, with no behaviour.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class CurrencySet {
    public String gid;
    public String name;
    public String lang;
    public String codes;
}
