/*
 * Holds one expense record and converts it between three forms: an Android Parcel, a map of field
 * names to values, and a JSONObject. The map form is built by toMap and read back by fromMap, and
 * it carries every field except schedule_gid; getJSON and toJSON also carry schedule_gid. Methods
 * marked @Exclude are hidden from Firebase Realtime Database's object mapping, so they are not
 * treated as properties there. The protected Parcel constructor must read values in exactly the
 * order writeToParcel writes them, and CREATOR is the hook Android calls to rebuild an instance.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.firebase.database.Exclude
import org.json.JSONException
import org.json.JSONObject

class Expense : Parcelable {
    @JvmField var gid: String? = null
    @JvmField var budget_gid: String? = null
    @JvmField var user_gid: String? = null

    @JvmField var category_str: String? = null
    @JvmField var category_gid: String? = null

    @JvmField var payee_gid: String? = null
    @JvmField var payee_str: String? = null

    @JvmField var account_gid: String? = null
    @JvmField var account_str: String? = null

    @JvmField var title: String? = null
    /**
     * Nullable, which is why the Parcel code uses writeValue and readValue here; writeDouble could
     * not carry a null.
     */
    @JvmField var amount: Double? = null
    @JvmField var comment: String? = null
    /**
     * Defaults to 0 when no constructor argument, map key or JSON key sets it.
     */
    @JvmField var transaction_date: Long = 0

    @JvmField var active: Int = 0
    var checked: Int = 0
    /**
     * Starts at 1, and the full constructor also forces it to 1, so only fromMap, toJSON, the
     * Parcel constructor or direct assignment can change it.
     */
    @JvmField var invalid: Int = 1
    @JvmField var status: Int = 0

    /**
     * Declared as Int, so fromMap and toJSON parse it with toInt and getInt; a timestamp larger
     * than Int.MAX_VALUE cannot be stored here.
     */
    @JvmField var insert_date: Int = 0
    @JvmField var last_update: Int = 0

    @JvmField var schedule_gid: String? = null

    /**
     * Constructor
     */
    constructor()
    /**
     * Reads values in the same sequence writeToParcel writes them, for example category_gid before
     * category_str and status before invalid. If a field is added or moved on one side but not the
     * other, every later value lands in the wrong field.
     */
    protected constructor(`in`: Parcel) {
        this.gid = `in`.readString()
        this.budget_gid = `in`.readString()
        this.user_gid = `in`.readString()

        this.category_gid = `in`.readString()
        this.category_str = `in`.readString()

        this.payee_gid = `in`.readString()
        this.payee_str = `in`.readString()

        this.account_gid = `in`.readString()
        this.account_str = `in`.readString()

        this.schedule_gid = `in`.readString()
        this.title = `in`.readString()
        // Returns either a boxed Double or null, which matches what writeValue stored.
        this.amount = `in`.readValue(Double::class.java.classLoader) as Double?
        this.comment = `in`.readString()
        this.transaction_date = `in`.readLong()
        this.active = `in`.readInt()
        this.status = `in`.readInt()
        this.invalid = `in`.readInt()
        this.insert_date = `in`.readInt()
        this.last_update = `in`.readInt()
        this.checked = `in`.readInt()
    }

    /**
     * Does not set schedule_gid, checked or status, so they keep their defaults of null, 0 and 0.
     * The invalid field is forced to 1 whatever is passed in.
     */
    constructor(gid: String?,budget_gid: String?,user_gid: String?,category_gid: String?,category_str: String?,payee_gid: String?,payee_str: String?,account_gid: String?,account_str: String?,title: String?,amount: Double?,comment: String?,transaction_date: Long,active: Int,insert_date: Int,last_update: Int) {
        this.gid = gid
        this.user_gid = user_gid
        this.budget_gid = budget_gid

        this.category_str = category_str
        this.category_gid = category_gid

        this.payee_gid = payee_gid
        this.payee_str = payee_str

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

    /**
     * Copies only the keys whose values are non-null, so a missing key leaves the current field
     * unchanged. The map itself must not be null, because the !! throws NullPointerException. The
     * String fields are cast, so a non-String value throws ClassCastException.
     */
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
        if (map["category_gid"] != null) {
            this.category_gid = map["category_gid"] as String?
        }
        if (map["category_str"] != null) {
            this.category_str = map["category_str"] as String?
        }
        if (map["payee_gid"] != null) {
            this.payee_gid = map["payee_gid"] as String?
        }
        if (map["payee_str"] != null) {
            this.payee_str = map["payee_str"] as String?
        }
        if (map["account_gid"] != null) {
            this.account_gid = map["account_gid"] as String?
        }
        if (map["account_str"] != null) {
            this.account_str = map["account_str"] as String?
        }
        if (map["title"] != null) {
            this.title = map["title"] as String?
        }
        if (map["amount"] != null) {
            // Converting through toString accepts any numeric type or a numeric string: a Long 12
            // becomes "12" and then 12.0. Text that is not a number throws NumberFormatException.
            this.amount = map["amount"].toString().toDouble()
        }
        if (map["comment"] != null) {
            this.comment = map["comment"] as String?
        }
        if (map["transaction_date"] != null) {
            this.transaction_date = map["transaction_date"].toString().toLong()
        }
        if (map["active"] != null) {
            // The Int fields go through toString().toInt(), so a stored Double such as 5.0 gives
            // "5.0" and throws NumberFormatException, while a Long 5 parses to 5.
            this.active = map["active"].toString().toInt()
        }
        if (map["checked"] != null) {
            this.checked = map["checked"].toString().toInt()
        }
        if (map["invalid"] != null) {
            this.invalid = map["invalid"].toString().toInt()
        }

        if (map["insert_date"] != null) {
            this.insert_date = map["insert_date"].toString().toInt()
        }
        if (map["last_update"] != null) {
            this.last_update = map["last_update"].toString().toInt()
        }
        if (map["status"] != null) {
            this.status = map["status"].toString().toInt()
        }

    }

    /**
     * Android's JSONObject.put drops the key when the value is null, so null fields are absent
     * from the result rather than stored as JSON null. Because the puts are chained, a
     * JSONException stops the chain and the partly filled object is still returned.
     */
    @Exclude
    fun getJSON(): JSONObject {
        val personJSON = JSONObject()
        try {
            personJSON
                .put("gid", gid)
                .put("budget_gid", budget_gid)
                .put("user_gid", user_gid)
                .put("category_gid", category_gid)
                .put("category_str", category_str)
                .put("account_gid", account_gid)
                .put("account_str", account_str)
                .put("payee_gid", payee_gid)
                .put("payee_str", payee_str)
                .put("schedule_gid", schedule_gid)
                .put("title", title)
                .put("amount", amount)
                .put("comment", comment)
                .put("transaction_date", transaction_date)
                .put("active", active)
                .put("invalid", invalid)
                .put("checked", checked)
                .put("insert_date", insert_date)
                .put("last_update", last_update)
                .put("status", status)
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }

        return personJSON
    }

    @Exclude
    fun toJSON(expenseJSON: JSONObject) {
        try {
            if (!expenseJSON.isNull("gid")) {
                this.gid = expenseJSON.getString("gid")
            }
            if (!expenseJSON.isNull("budget_gid")) {
                this.budget_gid = expenseJSON.getString("budget_gid")
            }
            if (!expenseJSON.isNull("user_gid")) {
                this.user_gid = expenseJSON.getString("user_gid")
            }
            if (!expenseJSON.isNull("category_gid")) {
                this.category_gid = expenseJSON.getString("category_gid")
            }

            if (!expenseJSON.isNull("category_str")) {
                this.category_str = expenseJSON.getString("category_str")
            }
            if (!expenseJSON.isNull("payee_gid")) {
                this.payee_gid = expenseJSON.getString("payee_gid")
            }
            if (!expenseJSON.isNull("payee_str")) {
                this.payee_str = expenseJSON.getString("payee_str")
            }
            if (!expenseJSON.isNull("account_gid")) {
                this.account_gid = expenseJSON.getString("account_gid")
            }
            if (!expenseJSON.isNull("account_str")) {
                this.account_str = expenseJSON.getString("account_str")
            }
            if (!expenseJSON.isNull("schedule_gid")) {
                this.schedule_gid = expenseJSON.getString("schedule_gid")
            }
            if (!expenseJSON.isNull("title")) {
                this.title = expenseJSON.getString("title")
            }
            if (!expenseJSON.isNull("amount")) {
                // getDouble also accepts a numeric string. If a value cannot be converted, a
                // JSONException is thrown; fields assigned before that point keep their new values
                // and the rest are skipped.
                this.amount = expenseJSON.getDouble("amount")
            }
            if (!expenseJSON.isNull("comment")) {
                this.comment = expenseJSON.getString("comment")
            }
            if (!expenseJSON.isNull("transaction_date")) {
                this.transaction_date = expenseJSON.getLong("transaction_date")
            }
            if (!expenseJSON.isNull("active")) {
                this.active = expenseJSON.getInt("active")
            }
            if (!expenseJSON.isNull("checked")) {
                this.checked = expenseJSON.getInt("checked")
            }
            if (!expenseJSON.isNull("invalid")) {
                this.invalid = expenseJSON.getInt("invalid")
            }

            if (!expenseJSON.isNull("insert_date")) {
                this.insert_date = expenseJSON.getInt("insert_date")
            }
            if (!expenseJSON.isNull("last_update")) {
                this.last_update = expenseJSON.getInt("last_update")
            }
            if (!expenseJSON.isNull("status")) {
                this.status = expenseJSON.getInt("status")
            }
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }

    }

    /**
     * Null fields are still stored as entries with null values. schedule_gid is the one field left
     * out, so a toMap followed by fromMap never transfers it.
     */
    @Exclude
    fun toMap(): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        result["gid"] = gid
        result["budget_gid"] = budget_gid
        result["user_gid"] = user_gid

        result["category_gid"] = category_gid
        result["category_str"] = category_str

        result["payee_gid"] = payee_gid
        result["payee_str"] = payee_str

        result["account_gid"] = account_gid
        result["account_str"] = account_str

        result["title"] = title
        result["amount"] = amount
        result["comment"] = comment
        result["transaction_date"] = transaction_date
        result["active"] = active
        result["checked"] = checked
        result["invalid"] = invalid
        result["insert_date"] = insert_date
        result["last_update"] = last_update
        result["status"] = status
        return result
    }

    @Exclude
    fun toStringValue() {
        // Only writes the toMap contents to the verbose log and returns nothing.
        Log.v("PrintObjectAttributes", "Expense( " + toMap().toString() + " )")
    }


    /**
     * Returning 0 declares that the Parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is ignored. The write order here is the contract the Parcel constructor
     * reads against.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.gid)
        dest.writeString(this.budget_gid)
        dest.writeString(this.user_gid)

        dest.writeString(this.category_gid)
        dest.writeString(this.category_str)

        dest.writeString(this.payee_gid)
        dest.writeString(this.payee_str)

        dest.writeString(this.account_gid)
        dest.writeString(this.account_str)

        dest.writeString(this.schedule_gid)
        dest.writeString(this.title)
        // Writes a type tag along with the value so that a null amount survives the round trip.
        dest.writeValue(this.amount)
        dest.writeString(this.comment)
        dest.writeLong(this.transaction_date)
        dest.writeInt(this.active)

        dest.writeInt(this.status)
        dest.writeInt(this.invalid)
        dest.writeInt(this.insert_date)
        dest.writeInt(this.last_update)
        dest.writeInt(this.checked)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Expense> = object : Parcelable.Creator<Expense> {
            override fun createFromParcel(source: Parcel): Expense {
                return Expense(source)
            }

            override fun newArray(size: Int): Array<Expense?> {
                return arrayOfNulls(size)
            }
        }
    }
}
