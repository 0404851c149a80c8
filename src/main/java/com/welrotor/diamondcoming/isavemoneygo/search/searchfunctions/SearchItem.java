/*
 * Holds one transaction row returned by the search function, filled by Gson straight from a JSON
 * object. Gson matches JSON keys to these field names exactly, so a key such as "user_gid" lands
 * in user_gid, and keys with no matching field are dropped. All fields are boxed, so any of them
 * may be null after decoding unless a default survives. toMap copies every field back out under
 * the same names.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

import java.util.HashMap;
import java.util.Map;

public final class SearchItem {

    private String account_str;
    private Integer active;
    /**
     * The field is boxed, so callers must check for null before unboxing it for an item whose JSON
     * had no amount.
     */
    private Double amount;
    private String category_str;
    private Integer checked;
    private String comment;
    /**
     * Starts at 1, the EntryType.INCOME code; the class has a no-argument constructor, so Gson
     * runs this initializer, and JSON without an "entryType" key yields an income item.
     */
    private Integer entryType = 1;
    private String gid;
    private Long insert_date;
    private Long last_update;
    private String payee_str;
    private String payer_str;
    /**
     * Also starts at 1 and keeps that value when the decoded JSON has no "status" key; it is the
     * only other field with a non-null default.
     */
    private Integer status = 1;
    private String title;
    private Long transaction_date;
    private String transaction_date_str;
    private String user_gid;

    public final String getAccount_str() {
        return this.account_str;
    }

    public final Integer getActive() {
        return this.active;
    }

    public final Double getAmount() {
        return this.amount;
    }

    public final String getCategory_str() {
        return this.category_str;
    }

    public final Integer getChecked() {
        return this.checked;
    }

    public final String getComment() {
        return this.comment;
    }

    public final Integer getEntryType() {
        return this.entryType;
    }

    public final String getGid() {
        return this.gid;
    }

    public final Long getInsert_date() {
        return this.insert_date;
    }

    public final Long getLast_update() {
        return this.last_update;
    }

    public final String getPayee_str() {
        return this.payee_str;
    }

    public final String getPayer_str() {
        return this.payer_str;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Long getTransaction_date() {
        return this.transaction_date;
    }

    public final String getTransaction_date_str() {
        return this.transaction_date_str;
    }

    public final String getUser_gid() {
        return this.user_gid;
    }

    public final void setAccount_str(String account_str) {
        this.account_str = account_str;
    }

    public final void setActive(Integer active) {
        this.active = active;
    }

    public final void setAmount(Double amount) {
        this.amount = amount;
    }

    public final void setCategory_str(String category_str) {
        this.category_str = category_str;
    }

    public final void setChecked(Integer checked) {
        this.checked = checked;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Passing null removes the income default, and toMap then reports a null entryType.
     */
    public final void setEntryType(Integer entryType) {
        this.entryType = entryType;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final void setInsert_date(Long insert_date) {
        this.insert_date = insert_date;
    }

    public final void setLast_update(Long last_update) {
        this.last_update = last_update;
    }

    public final void setPayee_str(String payee_str) {
        this.payee_str = payee_str;
    }

    public final void setPayer_str(String payer_str) {
        this.payer_str = payer_str;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTransaction_date(Long transaction_date) {
        this.transaction_date = transaction_date;
    }

    public final void setTransaction_date_str(String transaction_date_str) {
        this.transaction_date_str = transaction_date_str;
    }

    public final void setUser_gid(String user_gid) {
        this.user_gid = user_gid;
    }

    /**
     * Builds a new map with one entry per field, 17 in all, keyed by the same names Gson reads, so
     * null fields appear as keys with null values. Example: an item decoded from
     * {"gid":"a","amount":5.0} maps gid to "a", amount to 5.0, entryType and status to 1, and the
     * other 13 keys to null.
     */
    public final Map<String, Object> toMap() {
        HashMap result = new HashMap();
        result.put("entryType", this.entryType);
        result.put("gid", this.gid);
        result.put("user_gid", this.user_gid);
        result.put("category_str", this.category_str);
        result.put("payee_str", this.payee_str);
        result.put("payer_str", this.payer_str);
        result.put("account_str", this.account_str);
        result.put("title", this.title);
        result.put("amount", this.amount);
        result.put("comment", this.comment);
        result.put("transaction_date", this.transaction_date);
        result.put("transaction_date_str", this.transaction_date_str);
        result.put("active", this.active);
        result.put("status", this.status);
        result.put("insert_date", this.insert_date);
        result.put("last_update", this.last_update);
        result.put("checked", this.checked);
        return (Map) result;
    }

}
