/*
 * Holds one payer record, field for field like Payee, and converts it to a JSONObject with
 * getJSON, back from one with toJSON, and to a string-keyed map with toMap. toStringValue writes
 * the fields to the log. status appears in no form, and total appears only in the JSON. Every
 * method is marked @Exclude so Firebase's database class mapping skips it.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.util.Log
import com.google.firebase.database.Exclude
import org.json.JSONException
import org.json.JSONObject

open class Payer {

    @JvmField
    var gid: String? = null
    @JvmField
    var user_gid: String? = null
    @JvmField
    var name: String? = null
    @JvmField
    var telephone: String? = null
    @JvmField
    var address: String? = null
    @JvmField
    var total: Double = 0.0
    @JvmField
    var active: Int = 0
    /**
     * Starts at 1, and the eight-argument constructor assigns 1 again, so a new Payer is always 1
     * here until toJSON or a caller changes it.
     */
    @JvmField
    var invalid: Int = 1
    @JvmField
    var insert_date: Int = 0
    @JvmField
    var last_update: Int = 0

    /**
     * Never written or read by any conversion method, so a value set here does not travel with the
     * record.
     */
    @JvmField
    var status: Int = 1

    /**
     * No-argument constructor that Firebase's class mapping uses to instantiate the object.
     */
    constructor() {
    }

    /**
     * total stays 0.0 and status stays 1.
     */
    constructor(
        gid: String?,
        user_gid: String?,
        name: String?,
        telephone: String?,
        address: String?,
        active: Int,
        insert_date: Int,
        last_update: Int
    ) {
        this.gid = gid
        this.user_gid = user_gid
        this.name = name
        this.telephone = telephone
        this.address = address
        this.active = active
        this.invalid = 1
        this.insert_date = insert_date
        this.last_update = last_update
    }

    /**
     * Null string fields are left out, because put with null removes the key. On a JSONException,
     * whatever was added before it is returned.
     */
    @Exclude
    fun getJSON(): JSONObject {
        var payerJSON: JSONObject = JSONObject()
        try {
            payerJSON.put("gid", gid)
            payerJSON.put("user_gid", user_gid)
            payerJSON.put("name", name)
            payerJSON.put("telephone", telephone)
            payerJSON.put("address", address)
            payerJSON.put("total", total)
            payerJSON.put("active", active)
            payerJSON.put("invalid", invalid)
            payerJSON.put("insert_date", insert_date)
            payerJSON.put("last_update", last_update)
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }
        return payerJSON
    }

    /**
     * Each field is assigned only when its key exists and is not JSON null. A JSONException ends
     * the loop-free sequence early: a non-numeric "total" leaves active, invalid, insert_date and
     * last_update as they were.
     */
    @Exclude
    fun toJSON(payerJSON: JSONObject) {
        try {
            if (!(payerJSON.isNull("gid")))
                gid = payerJSON.getString("gid")
            if (!(payerJSON.isNull("user_gid")))
                user_gid = payerJSON.getString("user_gid")
            if (!(payerJSON.isNull("name")))
                name = payerJSON.getString("name")
            if (!(payerJSON.isNull("telephone")))
                telephone = payerJSON.getString("telephone")
            if (!(payerJSON.isNull("address")))
                address = payerJSON.getString("address")
            if (!(payerJSON.isNull("total")))
                total = payerJSON.getDouble("total")
            if (!(payerJSON.isNull("active")))
                active = payerJSON.getInt("active")
            if (!(payerJSON.isNull("invalid")))
                invalid = payerJSON.getInt("invalid")
            if (!(payerJSON.isNull("insert_date")))
                insert_date = payerJSON.getInt("insert_date")
            if (!(payerJSON.isNull("last_update")))
                last_update = payerJSON.getInt("last_update")

        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }
    }

    /**
     * total and status are not included, while null fields remain as null values.
     */
    @Exclude
    fun toMap(): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        result["gid"] = gid
        result["user_gid"] = user_gid
        result["name"] = name
        result["telephone"] = telephone
        result["address"] = address
        result["active"] = active
        result["invalid"] = invalid
        result["insert_date"] = insert_date
        result["last_update"] = last_update
        return result
    }

    /**
     * Returns nothing; the text goes to the log, with null fields shown as "null".
     */
    @Exclude
    fun toStringValue() {
        var printString: String = "Payer( gid: " + gid + " / "
        printString += "user_gid: " + user_gid + " / "
        printString += "name: " + name + " / "
        printString += "telephone: " + telephone + " / "
        printString += "address: " + address + " / "
        printString += "active: " + active + " / "
        printString += "invalid: " + invalid + " / "
        printString += "insert_date: " + insert_date + " / "
        printString += "last_update: " + last_update + ")"
        Log.v("PrintObjectAttributes", printString)
    }
}
