/*
 * Holds one money transfer between two endpoints and converts it between four forms: an Android
 * Parcel, a Firebase-style Map, a JSONObject for backups, and a log line. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and CREATOR ties them together
 * for the platform. fromMap and toJSON update an existing instance in place, so any field missing
 * from the input keeps its default or earlier value. toMap and getJSON go the other way.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.google.firebase.database.Exclude

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

open class Transfer : Parcelable {

    @JvmField var gid: String? = null
    @JvmField var user_gid: String? = null
    @JvmField var from: String? = null
    @JvmField var from_str: String? = null
    @JvmField var to: String? = null
    @JvmField var to_str: String? = null
    @JvmField var schedule_gid: String? = null
    @JvmField var note: String? = null
    @JvmField var type: Int = 0
    @JvmField var amount: Double = 0.0
    @JvmField var comment: String? = null
    @JvmField var transaction_date: Long = 0
    @JvmField var insert_date: Long = 0
    @JvmField var last_update: Long = 0
    @JvmField var active: Long = 0
    @JvmField var status: Long = 0
    /**
     * Starts at 1, and the field constructor sets 1 again; only fromMap, toJSON or a parcel
     * replace it.
     */
    @JvmField var invalid: Long = 1
    var checked: Int = 0

    /**
     * This no-argument constructor is the one the Parcel constructor chains to, and it builds an
     * empty instance for fromMap or toJSON to fill.
     */
    constructor() {}

    /**
     * Reads in exactly the order writeToParcel writes: the string fields, type as Int, amount as
     * Double, then the Long fields and checked last; adding or moving a field on only one side
     * shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        gid = parcel.readString()
        user_gid = parcel.readString()
        from = parcel.readString()
        from_str = parcel.readString()
        to = parcel.readString()
        to_str = parcel.readString()
        schedule_gid = parcel.readString()
        note = parcel.readString()
        type = parcel.readInt()
        amount = parcel.readDouble()
        comment = parcel.readString()
        transaction_date = parcel.readLong()
        insert_date = parcel.readLong()
        last_update = parcel.readLong()
        active = parcel.readLong()
        status = parcel.readLong()
        invalid = parcel.readLong()
        checked = parcel.readInt()
    }

    /**
     * Dates and active arrive as Int and are widened to Long, so a value above Int.MAX_VALUE
     * cannot be passed through here; schedule_gid, status and checked keep their defaults.
     */
    constructor(gid: String?, user_gid: String?, from: String?, from_str: String?, to: String?, to_str: String?, type: Int, amount: Double, comment: String?, transaction_date: Int, insert_date: Int, last_update: Int, active: Int) {
        this.gid = gid
        this.user_gid = user_gid
        this.from_str = from_str
        this.from = from
        this.to = to
        this.to_str = to_str
        this.note = note
        this.type = type
        this.amount = amount
        this.comment = comment
        this.transaction_date = transaction_date.toLong()
        this.insert_date = insert_date.toLong()
        this.last_update = last_update.toLong()
        this.active = active.toLong()
        this.invalid = 1
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    @Exclude
    fun fromMap(map: Map<String, Any?>?) {

        // A null map throws NullPointerException here; a key that is missing or maps to null
        // leaves its field unchanged, and a non-String value under a string key throws
        // ClassCastException.
        if (map!!.get("gid") != null) this.gid = map.get("gid") as String
        if (map.get("user_gid") != null) this.user_gid = map.get("user_gid") as String
        if (map.get("from") != null) this.from = map.get("from") as String
        if (map.get("from_str") != null) this.from_str = map.get("from_str") as String
        if (map.get("to") != null) this.to = map.get("to") as String
        if (map.get("to_str") != null) this.to_str = map.get("to_str") as String
        if (map.get("note") != null) this.note = map.get("note") as String
        // Numbers go through toString before parsing, so a Long 3 and the String "3" both give 3,
        // while text that is not a plain integer, such as "3.0", throws NumberFormatException.
        if (map.get("type") != null) this.type = map.get("type").toString().toInt()
        if (map.get("amount") != null) this.amount = map.get("amount").toString().toDouble()
        if (map.get("comment") != null) this.comment = map.get("comment") as String
        if (map.get("transaction_date") != null) this.transaction_date = map.get("transaction_date").toString().toLong()
        if (map.get("insert_date") != null) this.insert_date = map.get("insert_date").toString().toLong()
        if (map.get("last_update") != null) this.last_update = map.get("last_update").toString().toLong()
        if (map.get("active") != null) this.active = map.get("active").toString().toLong()
        if (map.get("invalid") != null) this.invalid = map.get("invalid").toString().toLong()
        if (map.get("checked") != null) this.checked = map.get("checked").toString().toInt()
    }

    /**
     * JSONObject.put with a null value removes the key, so null string fields are absent from the
     * result rather than stored as JSON null.
     */
    @Exclude
    fun getJSON(): JSONObject {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("gid", gid)
            jsonObject.put("user_gid", user_gid)
            jsonObject.put("from", from)
            jsonObject.put("from_str", from_str)
            jsonObject.put("to", to)
            jsonObject.put("to_str", to_str)
            jsonObject.put("schedule_gid", schedule_gid)
            jsonObject.put("note", note)
            jsonObject.put("type", type)
            // put throws JSONException for a NaN or infinite amount, which sends control to the
            // catch below.
            jsonObject.put("amount", amount)
            jsonObject.put("comment", comment)
            jsonObject.put("transaction_date", transaction_date)
            jsonObject.put("active", active)
            jsonObject.put("invalid", invalid)
            jsonObject.put("checked", checked)
            jsonObject.put("insert_date", insert_date)
            jsonObject.put("last_update", last_update)
        } catch (e: JSONException) {
            // On failure the keys put so far are kept, and the partial object is returned with no
            // signal to the caller.
            Log.v("BackupJSOException", e.message!!)
            return jsonObject
        }

        return jsonObject
    }

    /**
     * Copies values from the given JSONObject into this instance; isNull is true for a missing key
     * and for JSON null alike, so those fields keep their values.
     */
    @Exclude
    fun toJSON(transferJSON: JSONObject) {

        try {
            if (!transferJSON.isNull("gid")) this.gid = transferJSON.getString("gid")
            if (!transferJSON.isNull("user_gid")) this.user_gid = transferJSON.getString("user_gid")
            if (!transferJSON.isNull("from")) this.from = transferJSON.getString("from")
            if (!transferJSON.isNull("from_str")) this.from_str = transferJSON.getString("from_str")
            if (!transferJSON.isNull("to")) this.to = transferJSON.getString("to")
            if (!transferJSON.isNull("to_str")) this.to_str = transferJSON.getString("to_str")
            if (!transferJSON.isNull("schedule_gid")) this.schedule_gid = transferJSON.getString("schedule_gid")
            if (!transferJSON.isNull("note")) this.note = transferJSON.getString("note")
            // getInt and getDouble also accept numeric strings, so "2" gives 2; a value that
            // cannot be converted throws, and every field after it is then left as it was.
            if (!transferJSON.isNull("type")) this.type = transferJSON.getInt("type")
            if (!transferJSON.isNull("amount")) this.amount = transferJSON.getDouble("amount")
            if (!transferJSON.isNull("comment")) this.comment = transferJSON.getString("comment")
            if (!transferJSON.isNull("transaction_date")) this.transaction_date = transferJSON.getLong("transaction_date")
            if (!transferJSON.isNull("insert_date")) this.insert_date = transferJSON.getLong("insert_date")
            if (!transferJSON.isNull("last_update")) this.last_update = transferJSON.getLong("last_update")
            if (!transferJSON.isNull("active")) this.active = transferJSON.getInt("active").toLong()
            if (!transferJSON.isNull("checked")) this.checked = transferJSON.getInt("checked")
            if (!transferJSON.isNull("invalid")) this.invalid = transferJSON.getInt("invalid").toLong()

        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }


    }

    /**
     * Builds a new HashMap with the same keys fromMap reads, null values included, so the result
     * can be fed back through fromMap.
     */
    @Exclude
    fun toMap(): Map<String, Any?> {

        var map: HashMap<String, Any?> = HashMap()
        map.put("gid", gid)
        map.put("user_gid", user_gid)
        map.put("from", from)
        map.put("from_str", from_str)
        map.put("to", to)
        map.put("to_str", to_str)
        map.put("note", note)
        map.put("type", type)
        map.put("amount", amount)
        map.put("comment", comment)
        map.put("transaction_date", transaction_date)
        map.put("insert_date", insert_date)
        map.put("last_update", last_update)
        map.put("active", active)
        map.put("checked", checked)
        map.put("invalid", invalid)
        return map
    }

    /**
     * Logs every field except schedule_gid and status under the PrintObjectAttributes tag and
     * returns nothing.
     */
    @Exclude
    fun toStringValue() {
        var string = "Transfer( gid: $gid / "
        string += "user_gid: $user_gid / "
        string += "from: $from / "
        string += "from_str: $from_str / "
        string += "to: $to / "
        string += "to_str: $to_str / "
        string += "note: $note / "
        string += "type: $type / "
        string += "amount: $amount / "
        string += "comment: $comment / "
        string += "transaction_date: $transaction_date / "
        string += "active: $active / "
        string += "invalid: $invalid / "
        string += "checked: $checked / "
        string += "insert_date: $insert_date / "
        string += "last_update: $last_update)"

        Log.v("PrintObjectAttributes", string)
    }

    /**
     * This order is the contract the Parcel constructor reads back; status is written here even
     * though neither the map nor the JSON form carries it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gid)
        dest.writeString(user_gid)
        dest.writeString(from)
        dest.writeString(from_str)
        dest.writeString(to)
        dest.writeString(to_str)
        dest.writeString(schedule_gid)
        dest.writeString(note)
        dest.writeInt(type)
        dest.writeDouble(amount)
        dest.writeString(comment)
        dest.writeLong(transaction_date)
        dest.writeLong(insert_date)
        dest.writeLong(last_update)
        dest.writeLong(active)
        dest.writeLong(status)
        dest.writeLong(invalid)
        dest.writeInt(checked)
    }

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Parcelable needs in
     * order to unparcel.
     */
    companion object CREATOR : Parcelable.Creator<Transfer> {
        override fun createFromParcel(parcel: Parcel): Transfer {
            return Transfer(parcel)
        }

        override fun newArray(size: Int): Array<Transfer?> {
            return arrayOfNulls(size)
        }
    }
}
