/*
 * Holds one label record and converts it three ways: getJSON builds a JSONObject, toJSON fills an
 * existing instance from one, and toMap builds a string-keyed map. All three use the same eleven
 * keys, named after the fields. getJSON output passed back to toJSON therefore restores every
 * non-null field. toJSON only overwrites fields whose key is present, so an instance can be reused
 * and keeps its old values for missing keys.
 */
package com.welrotor.diamondcoming.isavemoneygo.models

import android.util.Log
import com.google.firebase.database.Exclude
import org.json.JSONException
import org.json.JSONObject

class Label {

    @JvmField
    var gid: String? = null
    @JvmField
    var user_gid: String? = null
    @JvmField
    var expense_id: Int = 0
    @JvmField
    var title: String? = null
    var amount: Double = 0.0
    var comment: String? = null
    var transaction_date: Int = 0
    var insert_date: Int = 0
    var last_update: Int = 0
    @JvmField
    var active: Int = 0
    var token:String?=null

    /**
     * JSONObject.put with a null value drops the key instead of storing JSON null, so a label
     * without a title yields JSON with no "title" key. A JSONException, which put raises for a NaN
     * or infinite amount, stops the remaining puts. The partly filled object is still returned.
     */
    fun getJSON(): JSONObject {
        val labelJSON = JSONObject()
        try {
            labelJSON.put("gid", gid)
            labelJSON.put("user_gid", user_gid)
            labelJSON.put("expense_id", expense_id)
            labelJSON.put("title", title)
            labelJSON.put("amount", amount)
            labelJSON.put("comment", comment)
            labelJSON.put("transaction_date", transaction_date)
            labelJSON.put("insert_date", insert_date)
            labelJSON.put("last_update", last_update)
            labelJSON.put("active", active)
            labelJSON.put("token", token)
        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }
        return labelJSON
    }

    /**
     * Reads JSON into this instance; isNull is also true for an absent key. For
     * {"gid":"a","title":"t","amount":"x"}, gid and title are set, then getDouble fails on "x".
     * The exception skips comment through token, which keep their old values.
     */
    fun toJSON(labelJSON: JSONObject) {
        try {
            if (!(labelJSON.isNull("gid"))) {
                gid = labelJSON.getString("gid")
            }
            if (!(labelJSON.isNull("user_gid"))) {
                user_gid = labelJSON.getString("user_gid")
            }
            if (!(labelJSON.isNull("expense_id"))) {
                expense_id = labelJSON.getInt("expense_id")
            }
            if (!(labelJSON.isNull("title"))) {
                title = labelJSON.getString("title")
            }
            if (!(labelJSON.isNull("amount"))) {
                amount = labelJSON.getDouble("amount")
            }
            if (!(labelJSON.isNull("comment"))) {
                comment = labelJSON.getString("comment")
            }
            if (!(labelJSON.isNull("transaction_date"))) {
                transaction_date = labelJSON.getInt("transaction_date")
            }
            if (!(labelJSON.isNull("insert_date"))) {
                insert_date = labelJSON.getInt("insert_date")
            }
            if (!(labelJSON.isNull("last_update"))) {
                last_update = labelJSON.getInt("last_update")
            }
            if (!(labelJSON.isNull("active"))) {
                active = labelJSON.getInt("active")
            }
            if (!(labelJSON.isNull("token"))) {
                token = labelJSON.getString("token")
            }

        } catch (e: JSONException) {
            Log.v("BackupJSOException", e.message!!)
        }
    }

    /**
     * Unlike getJSON, null fields stay in the map as null entries instead of being dropped.
     */
    @Exclude
    fun toMap(): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        result["gid"] = gid
        result["user_gid"] = user_gid
        result["expense_id"] = expense_id
        result["title"] = title
        result["amount"] = amount
        result["comment"] = comment
        result["transaction_date"] = transaction_date
        result["insert_date"] = insert_date
        result["last_update"] = last_update
        result["active"] = active
        result["token"]=token
        return result
    }

}
