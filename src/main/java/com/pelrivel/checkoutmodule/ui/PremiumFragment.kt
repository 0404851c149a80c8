/*
 * Shows the user's past purchases as a list of rows inside a fragment. When the view is created,
 * it reads a saved date format and makes both the close and back buttons finish the host activity.
 * It then calls loadPurchases, which builds an OrderStatusManager, registers its listeners and
 * starts it. The dispatch callback passes a JSONArray to renderPurchases, which rebuilds the rows
 * and shows the badge when a row's product id is one of the listed subscription ids; the failure
 * callback finishes the activity.
 */
package com.pelrivel.checkoutmodule.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelrivel.checkoutmodule.ActivityLayouts
import com.pelrivel.checkoutmodule.ColorResIds
import com.pelrivel.checkoutmodule.PreferenceStore
import com.pelrivel.checkoutmodule.ViewIds
import com.pelrivel.checkoutmodule.billing.BillingRepository
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2
import com.pelrivel.checkoutmodule.order.OrderDispatchListener
import com.pelrivel.checkoutmodule.order.OrderListener
import com.pelrivel.checkoutmodule.order.OrderStatusManager
import com.pelrivel.checkoutmodule.order.PayloadListener
import app.format.TimeFormatter
import org.json.JSONArray
import org.json.JSONObject

open class PremiumFragment : Fragment() {

    private var attachedContext: Context? = null
    private var closeButton:Button?=null
    private var backButton:ImageButton?=null
    private var headerText:TextView?=null
    private var badgeText:TextView?=null
    private var purchaseList:LinearLayout?=null

    private var prefs: PreferenceStore? = null

    private var purchases: List<Purchase2> = arrayListOf()
    /**
     * Default pattern, replaced in onViewCreated by the "date_format" preference (same fallback)
     * before any rows are rendered, and applied to every row's purchase time.
     */
    private var dateFormat: String = "MM/dd/yyyy"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        val view : View = inflater.inflate(ActivityLayouts.fragment_premium,container,false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // context!! requires the fragment to be attached; the format is read here so it is set
        // before loadPurchases can trigger rendering.
        prefs = PreferenceStore(context!!)
        dateFormat = prefs!!.getString("date_format", "MM/dd/yyyy").toString()

        closeButton = view!!.findViewById(ViewIds.close_button)
        badgeText = view!!.findViewById(ViewIds.badge_text)
        purchaseList = view!!.findViewById(ViewIds.purchase_list)
        headerText= view!!.findViewById(ViewIds.header_text)
        closeButton!!.setOnClickListener {
            activity!!.finish()
        }
        backButton = view!!.findViewById(ViewIds.back_button)
        backButton!!.setOnClickListener {
            activity!!.finish()
        }
        // Called last because renderPurchases dereferences purchaseList and badgeText with !!, so
        // those views must already be bound.
        loadPurchases();
    }




    /**
     * Clearing the list first means each dispatch replaces the rows instead of appending to them.
     * Fields missing from an order fall back to time 0 and orderId "NONE" rather than failing.
     */
    private fun renderPurchases(orders:JSONArray){
        if (orders != null) {
            Log.v("Fr_Premium", "purchases ${orders.toString()}")
        }
        try {
            purchaseList!!.removeAllViews()
            for (i in 0 until orders.length()) {
                // An element that is not a JSONObject throws a ClassCastException, which the
                // generic catch logs; rows added before it stay and later elements are skipped.
                val order: JSONObject = orders.get(i) as JSONObject
                //retrieve purchase info
                var time = 0L
                var orderId = "NONE"
                var productId = ""
                if(order.has("purchaseTime")){ time = order.getLong("purchaseTime")}
                if(order.has("orderId")){ orderId = order.getString("orderId")}
                if(order.has("sku")){ productId = order.getString("sku")}
                //add
                val inflater = activity!!.getLayoutInflater()
                val purchaseRow = inflater.inflate(ActivityLayouts.purchase_row,null)
                (purchaseRow.findViewById<View>(ViewIds.purchase_time) as TextView).text = TimeFormatter.formatTimestamp(time/1000,dateFormat)
                (purchaseRow.findViewById<View>(ViewIds.order_id) as TextView).text = orderId
                //add row to list
                purchaseList!!.addView(purchaseRow)
                //subscription purchase: show badge and icon
                if (productId == BillingRepository.ProductIds.firstSubscriptionSku() ||
                    productId == BillingRepository.ProductIds.secondSubscriptionSku() ||
                    productId == BillingRepository.ProductIds.thirdSubscriptionSku() ||
                    productId == "com.isavemoney.subscription.6month" ||
                    productId == "com.isavemoney.subscription.1month" ||
                    productId == "com.isavemoney.subscription.12month"
                ) {
                    // The badge is only ever made visible here, never hidden, so it stays shown
                    // after a later dispatch that contains no subscription.
                    badgeText!!.visibility = View.VISIBLE
                    (purchaseRow.findViewById<View>(ViewIds.status_icon) as ImageView)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity!!,
                                ColorResIds.colorId
                            )
                        )
                }
            }
        } catch (e: NullPointerException) {
            // Both catches only log, so a failure ends the loop part way through and leaves the
            // list partly filled.
            Log.v("Fr_Premium", "NullPointerException " + e.message)
        } catch (e: Exception) {
            Log.v("Fr_Premium", "Exception " + e.message)
        }
    }

    fun showMessage(message: String){
    }

    /**
     * Open so a subclass can supply purchases another way; each call builds a new manager and
     * needs an attached activity for activity!! and requireContext().
     */
    open fun loadPurchases() {
        val statusManager = OrderStatusManager(
            activity!!.application,
            requireContext()
        )
        statusManager.setDispatchListener(object : OrderDispatchListener {
            override fun onDispatch(orders: JSONArray) {
                renderPurchases(orders)
            }

            override fun onFailed(reason: String) {
                // A failure closes the whole host activity, not just this fragment.
                activity!!.finish()
            }
        })

        statusManager.setPayloadListener(object : PayloadListener {
            override fun onPayload(message: String) {
                Log.v("Fr_Premium", ": $message" )
                showMessage(message)
            }
        })

        // An empty object expression compiles only because every OrderListener member has a
        // default body, so no order events are handled here.
        statusManager.setOrderListener(object : OrderListener {})
        // Started only after all three listeners are set, so the manager already holds them when
        // it starts.
        statusManager.start()
    }

    companion object

}
