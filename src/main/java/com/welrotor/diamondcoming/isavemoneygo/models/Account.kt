/*
 * Account model holding identity, balance, running totals and flag fields as public JVM fields,
 * which Firebase Realtime Database maps directly. getJSON and toJSON write and read the full field
 * set as org.json objects. toMap gives the smaller set of fields written to the database, and
 * toStringValue logs identity and flag fields. The @Exclude marks keep Firebase from treating
 * these methods as extra properties.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.util.Log
import com.google.firebase.database.Exclude
import org.json.JSONException
import org.json.JSONObject

open class Account() {

    @JvmField var gid : String? = null
    @JvmField var user_gid : String? = null
    @JvmField var name : String? = null
    @JvmField var type : Int = 0
    @JvmField var balance : Double = 0.0
    @JvmField var deposit : Double = 0.0
    @JvmField var withdraw : Double = 0.0
    @JvmField var expenses : Double = 0.0
    @JvmField var incomes : Double = 0.0
    @JvmField var transfers_in : Double = 0.0
    @JvmField var transfers_out : Double = 0.0
    /**
     * The four invalid_* flags start at 1 and invalid starts at 0; the other constructor sets
     * invalid to 1 as well.
     */
    @JvmField var invalid_expenses : Int = 1
    @JvmField var invalid_incomes : Int = 1
    @JvmField var invalid_transfers_in : Int = 1
    @JvmField var invalid_transfers_out : Int = 1
    @JvmField var active : Int = 1
    @JvmField var invalid : Int = 0
    @JvmField var insert_date : Int = 0
    @JvmField var last_update : Int = 0
    @JvmField var status : Int = 1

    /**
     * Sets identity, balance, active state and dates. The totals stay 0.0 and status stays 1.
     * Every invalid flag, including invalid itself, is set to 1 rather than the no-argument
     * default of 0 for invalid.
     */
    constructor(
        gid: String?,
        user_gid: String?,
        name: String?,
        type: Int,
        balance: Double,
        active: Int,
        insert_date: Int,
        last_update: Int
    )
            : this() {
                this.gid = gid
                this.user_gid = user_gid
                this.name = name
                this.type = type
                this.balance = balance
                invalid = 1
                invalid_expenses = 1
                invalid_incomes = 1
                invalid_transfers_in = 1
                invalid_transfers_out = 1
                this. active = active
                this.insert_date = insert_date
                this.last_update = last_update
            }

    @Exclude
    fun getJSON() : JSONObject {
        var accountJSON = JSONObject()

        try {
            accountJSON.put("gid", gid)
            accountJSON.put("name", name)
            accountJSON.put("user_gid", user_gid)
            accountJSON.put("type", type)
            accountJSON.put("balance", balance)
            accountJSON.put("deposit", deposit)
            accountJSON.put("withdraw", withdraw)
            accountJSON.put("expenses", expenses)
            accountJSON.put("incomes", incomes)
            accountJSON.put("transfers_in", transfers_in)
            accountJSON.put("transfers_out", transfers_out)
            accountJSON.put("invalid_expenses", invalid_expenses)
            accountJSON.put("invalid_incomes", invalid_incomes)
            accountJSON.put("invalid_transfers_in", invalid_transfers_in)
            accountJSON.put("invalid_transfers_out", invalid_transfers_out)
            accountJSON.put("active", active)
            accountJSON.put("invalid", invalid)
            accountJSON.put("insert_date", insert_date)
            accountJSON.put("last_update", last_update)
            accountJSON.put("status", status)
        } catch (e : JSONException) {
            // The failure is only logged; no error reaches the caller.
            Log.v("BackupJSOException", e.message!!)
        }

        return accountJSON
    }

    @Exclude
    fun toJSON(accountJSON: JSONObject) {

        // getInt and getDouble coerce numeric strings; a value that cannot be converted throws.
        // The fields before it stay assigned, and those after it keep their old values.
        try {
            if (!accountJSON.isNull("gid"))
                gid = accountJSON.getString("gid") as String
            if (!accountJSON.isNull("name"))
                name = accountJSON.getString("name") as String
            if (!accountJSON.isNull("user_gid"))
                user_gid = accountJSON.getString("user_gid") as String
            if (!accountJSON.isNull("type"))
                type = accountJSON.getInt("type")
            if (!accountJSON.isNull("balance"))
                balance = accountJSON.getDouble("balance")
            if (!accountJSON.isNull("deposit"))
                deposit = accountJSON.getDouble("deposit")
            if (!accountJSON.isNull("withdraw"))
                withdraw = accountJSON.getDouble("withdraw")
            if (!accountJSON.isNull("expenses"))
                expenses = accountJSON.getDouble("expenses")
            if (!accountJSON.isNull("incomes"))
                incomes = accountJSON.getDouble("incomes")
            if (!accountJSON.isNull("transfers_in"))
                transfers_in = accountJSON.getDouble("transfers_in")
            if (!accountJSON.isNull("transfers_out"))
                transfers_out = accountJSON.getDouble("transfers_out")
            if (!accountJSON.isNull("invalid_expenses"))
                invalid_expenses = accountJSON.getInt("invalid_expenses")
            if (!accountJSON.isNull("invalid_incomes"))
                invalid_incomes = accountJSON.getInt("invalid_incomes")
            if (!accountJSON.isNull("invalid_transfers_in"))
                invalid_transfers_in = accountJSON.getInt("invalid_transfers_in")
            if (!accountJSON.isNull("invalid_transfers_out"))
                invalid_transfers_out = accountJSON.getInt("invalid_transfers_out")
            if (!accountJSON.isNull("active"))
                active = accountJSON.getInt("active")
            if (!accountJSON.isNull("invalid"))
                invalid = accountJSON.getInt("invalid")
            if (!accountJSON.isNull("insert_date"))
                insert_date = accountJSON.getInt("insert_date")
            if (!accountJSON.isNull("last_update"))
                last_update = accountJSON.getInt("last_update")
            if (!accountJSON.isNull("status"))
                status = accountJSON.getInt("status")
        } catch (e : JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }

    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        result["name"] = name
        result["type"] = type
        result["balance"] = balance
        result["active"] = active
        result["invalid"] = invalid
        result["insert_date"] = insert_date
        result["last_update"] = last_update
        result["gid"] = gid
        result["user_gid"] = user_gid
        result["status"] = status

        return result
    }

    @Exclude
    fun toStringValue() {
        var printString = "Account( "
        printString += "gid: $gid / "
        printString += "user_gid: $user_gid / "
        printString += "name: $name / "
        printString += "type: $type / "
        printString += "balance: $balance / "
        printString += "active: $active / "
        printString += "invalid_expenses: $invalid_expenses / "
        printString += "invalid_incomes: $invalid_incomes / "
        printString += "invalid_transfers_in: $invalid_transfers_in / "
        printString += "invalid_transfers_out: $invalid_transfers_out / "
        printString += "insert_date: $insert_date / "
        printString += "status: $status / "
        printString += "last_update: $last_update)"

        Log.v("PrintObjectAttributes", printString)
    }
}
