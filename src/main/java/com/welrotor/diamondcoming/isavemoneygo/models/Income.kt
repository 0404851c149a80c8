/*
 * Holds one income record, with a payer and an account, and converts it between a Parcel, a
 * name-to-value map and a JSONObject. toMap and fromMap carry every field except schedule_gid,
 * while getJSON and toJSON include it, and toString and toStringValue are built on toMap. Unlike
 * the Int date fields of the expense model, insert_date and last_update here are Long. Methods
 * marked @Exclude are kept out of Firebase Realtime Database's object mapping, and CREATOR
 * rebuilds instances through the protected Parcel constructor.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.firebase.database.Exclude
import org.json.JSONException
import org.json.JSONObject

class Income : Parcelable {
    @JvmField var gid: String? = null
    @JvmField var budget_gid: String? = null
    @JvmField var user_gid: String? = null

    @JvmField var payer_gid: String? = null
    @JvmField var payer_str: String? = null

    @JvmField var account_gid: String? = null
    @JvmField var account_str: String? = null

    @JvmField var title: String? = null
    /**
     * Nullable in the object, but the Parcel constructor reads it with readDouble, so after
     * reading from a Parcel it is never null.
     */
    @JvmField var amount: Double? = null
    @JvmField var comment: String? = null
    @JvmField var transaction_date: Long = 0

    @JvmField var active: Int = 0
    var checked: Int = 0
    @JvmField var invalid: Int = 1
    /**
     * Defaults to 1, and because the full constructor does not assign it, objects built that way
     * stay at 1.
     */
    @JvmField var status: Int = 1

    /**
     * Declared as Long, so fromMap and toJSON parse it with toLong and getLong and millisecond
     * timestamps fit.
     */
    @JvmField var insert_date: Long = 0
    @JvmField var last_update: Long = 0

    @JvmField var schedule_gid: String? = null

    /**
     * Constructor
     */
    constructor()
    /**
     * Reads a fixed sequence that ends with transaction_date after checked. schedule_gid is not
     * read, so it stays null on objects built from a Parcel.
     */
    protected constructor(`in`: Parcel) {
        this.gid = `in`.readString()
        this.budget_gid = `in`.readString()
        this.user_gid = `in`.readString()

        this.payer_gid = `in`.readString()
        this.payer_str = `in`.readString()

        this.account_gid = `in`.readString()
        this.account_str = `in`.readString()

        this.title = `in`.readString()
        this.amount = `in`.readDouble()
        this.comment = `in`.readString()
        this.active = `in`.readInt()
        this.invalid = `in`.readInt()
        this.status = `in`.readInt()
        this.insert_date = `in`.readLong()
        this.last_update = `in`.readLong()
        this.checked = `in`.readInt()
        this.transaction_date = `in`.readLong()
    }

    /**
     * Leaves schedule_gid null, checked at 0 and status at 1, and forces invalid to 1 whatever is
     * passed in.
     */
    constructor(gid: String?,budget_gid: String?,user_gid: String?,payer_gid: String?,payer_str: String?,account_gid: String?,account_str: String?,title: String?,amount: Double?,comment: String?,transaction_date: Long,active: Int,insert_date: Long,last_update: Long) {
        this.gid = gid
        this.budget_gid = budget_gid
        this.user_gid = user_gid

        this.payer_gid = payer_gid
        this.payer_str = payer_str

        this.account_gid = account_gid
        this.account_str = account_str

        this.title = title
        this.amount = amount
        this.comment = comment
        this.transaction_date = transaction_date
        this.active = active
        this.invalid = 1
        this.insert_date = insert_date
        this.last_update = last_update
    }

    @Exclude
    fun fromMap(map: Map<String, Any>?) {
        if (map!!["gid"] != null) {
            this.gid = map["gid"] as String?
        }
        if (map["budget_gid"] != null) {
            this.budget_gid = map["budget_gid"] as String?
        }
        if (map["user_gid"] != null) {
            this.user_gid = map["user_gid"] as String?
        }
        if (map["payer_gid"] != null) {
            this.payer_gid = map["payer_gid"] as String?
        }
        if (map["payer_str"] != null) {
            this.payer_str = map["payer_str"] as String?
        }
        if (map["account_gid"] != null) {
            this.account_gid = map["account_gid"] as String?
        }
        if (map["account_str"] != null) {
            this.account_str = map["account_str"] as String?
        }
        if (map["status"] != null) {
            this.status = map["status"].toString().toInt()
        }
        if (map["title"] != null) {
            this.title = map["title"] as String?
        }
        if (map["amount"] != null) {
            // Goes through toString, so an Integer 300 becomes "300" and then 300.0. Non-numeric
            // text throws NumberFormatException.
            this.amount = map["amount"].toString().toDouble()
        }
        if (map["comment"] != null) {
            this.comment = map["comment"] as String?
        }
        if (map["active"] != null) {
            this.active = map["active"].toString().toInt()
        }
        if (map["invalid"] != null) {
            this.invalid = map["invalid"].toString().toInt()
        }
        if (map["checked"] != null) {
            this.checked = map["checked"].toString().toInt()
        }
        if (map["insert_date"] != null) {
            // toLong on a value stored as a Double, for example "1.0E12", throws
            // NumberFormatException.
            this.insert_date = map["insert_date"].toString().toLong()
        }
        if (map["last_update"] != null) {
            this.last_update = map["last_update"].toString().toLong()
        }
        if (map["transaction_date"] != null) {
            this.transaction_date = map["transaction_date"].toString().toLong()
        }

    }

    @Exclude
    fun getJSON(): JSONObject {
        val personJSON = JSONObject()
        try {
            personJSON
                .put("gid", gid)
                .put("budget_gid", budget_gid)
                .put("user_gid", user_gid)
                .put("payer_gid", payer_gid)
                .put("payer_str", payer_str)
                .put("account_gid", account_gid)
                .put("account_str", account_str)
                .put("schedule_gid", schedule_gid)
                .put("title", title)
                .put("amount", amount)
                .put("comment", comment)
                .put("transaction_date", transaction_date)
                .put("active", active)
                .put("checked", checked)
                .put("invalid", invalid)
                .put("insert_date", insert_date)
                .put("last_update", last_update)
                .put("status", status)
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }

        return personJSON
    }

    @Exclude
    fun toJSON(incomeJSON: JSONObject) {
        try {
            if (!incomeJSON.isNull("gid")) {
                this.gid = incomeJSON.getString("gid")
            }
            if (!incomeJSON.isNull("budget_gid")) {
                this.budget_gid = incomeJSON.getString("budget_gid")
            }
            if (!incomeJSON.isNull("user_gid")) {
                this.user_gid = incomeJSON.getString("user_gid")
            }

            if (!incomeJSON.isNull("payer_gid")) {
                this.payer_gid = incomeJSON.getString("payer_gid")
            }
            if (!incomeJSON.isNull("payer_str")) {
                this.payer_str = incomeJSON.getString("payer_str")
            }

            if (!incomeJSON.isNull("account_gid")) {
                this.account_gid = incomeJSON.getString("account_gid")
            }
            if (!incomeJSON.isNull("account_str")) {
                this.account_str = incomeJSON.getString("account_str")
            }
            if (!incomeJSON.isNull("schedule_gid")) {
                this.schedule_gid = incomeJSON.getString("schedule_gid")
            }
            if (!incomeJSON.isNull("title")) {
                this.title = incomeJSON.getString("title")
            }
            if (!incomeJSON.isNull("amount")) {
                this.amount = incomeJSON.getDouble("amount")
            }
            if (!incomeJSON.isNull("comment")) {
                this.comment = incomeJSON.getString("comment")
            }
            if (!incomeJSON.isNull("transaction_date")) {
                this.transaction_date = incomeJSON.getLong("transaction_date")
            }
            if (!incomeJSON.isNull("active")) {
                this.active = incomeJSON.getInt("active")
            }
            if (!incomeJSON.isNull("invalid")) {
                this.invalid = incomeJSON.getInt("invalid")
            }
            if (!incomeJSON.isNull("checked")) {
                this.checked = incomeJSON.getInt("checked")
            }
            if (!incomeJSON.isNull("status")) {
                this.status = incomeJSON.getInt("status")
            }
            if (!incomeJSON.isNull("insert_date")) {
                // getLong also accepts a numeric string or a double, so 12.9 becomes 12.
                this.insert_date = incomeJSON.getLong("insert_date")
            }
            if (!incomeJSON.isNull("last_update")) {
                this.last_update = incomeJSON.getLong("last_update")
            }
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }

    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        result["gid"] = gid
        result["budget_gid"] = budget_gid
        result["user_gid"] = user_gid

        result["payer_gid"] = payer_gid
        result["payer_str"] = payer_str

        result["account_gid"] = account_gid
        result["account_str"] = account_str

        result["title"] = title
        result["amount"] = amount
        result["comment"] = comment
        result["active"] = active
        result["invalid"] = invalid
        result["checked"] = checked
        result["insert_date"] = insert_date
        result["last_update"] = last_update
        result["transaction_date"] = transaction_date
        result["status"] = status
        return result
    }

    @Exclude
    override fun toString(): String {
        return "Income( " + toMap().toString() + " )"
    }

    @Exclude
    fun toStringValue() {
        // Sends toString to the verbose log and returns nothing.
        Log.v("PrintObjectAttributes", toString())
    }


    /**
     * Returning 0 declares that the Parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Income> = object : Parcelable.Creator<Income> {
            override fun createFromParcel(source: Parcel): Income {
                return Income(source)
            }

            override fun newArray(size: Int): Array<Income?> {
                return arrayOfNulls(size)
            }
        }
    }
}
