/*
 * Shows a subscription screen with three plan tiles, fills their prices from billing data and
 * starts a purchase when a tile is tapped. onViewCreated wires the close button and calls
 * bindViews, which finds the plan and price views, calls loadProducts, then sets the tile click
 * listeners. loadProducts builds a BillingViewModel and observes two LiveData streams: product
 * details, which fill productList and the price labels, and purchase history, which tells the host
 * activity once that an active purchase exists. purchasePlan reads productList, so a tile tapped
 * before product details arrive starts nothing.
 */
package com.pelrivel.checkoutmodule.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.pelrivel.checkoutmodule.ActivityLayouts
import com.pelrivel.checkoutmodule.PreferenceStore
import com.pelrivel.checkoutmodule.ViewIds
import com.pelrivel.checkoutmodule.base.CheckoutHostActivity
import com.pelrivel.checkoutmodule.billing.repository.ProductIds
import com.pelrivel.checkoutmodule.billing.viewmodel.BillingViewModel
import com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2
import com.pelrivel.checkoutmodule.result.ResultCodes

open class SubscriptionFragment: Fragment() {
    private var billingManager: BillingViewModel? = null
    private var firstPlanLayout: ConstraintLayout? = null
    private var secondPlanLayout: ConstraintLayout? = null
    private var thirdPlanLayout: ConstraintLayout? = null
    private var firstPriceView: TextView? = null
    private var secondPriceView: TextView? = null
    private var thirdPriceView: TextView? = null

    /**
     * Starts empty and is replaced whole by each product-details emission; purchasePlan looks skus
     * up here.
     */
    var productList: List<AugmentedSkuDetails> = ArrayList()
    /**
     * Set the first time an active purchase is seen, so the host's onProgress runs at most once
     * per fragment instance even when purchase history emits again.
     */
    var premiumShown = false

    private var checkoutHelper: PreferenceStore? = null

    /**
     * Kept from onAttach; loadProducts casts it to CheckoutHostActivity, so the fragment must be
     * hosted by that activity type or a ClassCastException follows.
     */
    var mContext: Context? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ActivityLayouts.subscription, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // billingManager stays null until loadProducts runs, so the safe call covers a stop before
        // that.
        billingManager?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! throws if the fragment is not attached when this runs.
        checkoutHelper = PreferenceStore(context!!)

        //Back button
        val cancelButton: ImageButton = view.findViewById(ViewIds.closeButton)!!

        cancelButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })

        this.bindViews(view)

    }

    open fun loadProducts()
    {
        // A new view model is built on every call, and each call adds its own pair of observers.
        billingManager = BillingViewModel(activity!!.application)

        // Both observers use the activity as lifecycle owner, so they stay registered for the
        // activity's lifetime rather than the fragment view's.
        billingManager!!.getSkuDetails().observe(activity!!, object: Observer<List<AugmentedSkuDetails>> {
            override fun onChanged(skuDetails: List<AugmentedSkuDetails>) {
                if(skuDetails != null)
                {
                    productList = skuDetails
                    Log.v("LIST_PRODUCT_SUB", "Number of Sub: ${productList.size}")
                    for(product in productList)
                    {
                        Log.v("LIST_PRODUCT_SUB", "Product ${product.sku} ${product.price} ${product.originalJson}")
                        // Only skus with a price label change the screen; showProductPrice skips
                        // the rest.
                        showProductPrice(product)
                    }
                }
            }
        })


        //product ids that count as an active purchase
        val productIds = ProductIds.instance
        // Three literal ids plus five from ProductIds; a purchase counts as active when its sku
        // equals any of them and its token is neither null nor empty.
        val subList = listOf(
            "isavemoney.go.premium",
            "isavemoneygo.limited.offer",
            "isavemoney.go.premium.discount",
            productIds.thirdSku,
            productIds.firstSku,
            productIds.secondSku,
            productIds.promoSku,
            productIds.trialSku)


        // Declared outside the observer, so once a match sets it, it stays true across later
        // purchase-history emissions.
        var activeFound = false
        billingManager!!.getPurchaseHistory().observe(activity!!, object: Observer<List<Purchase2>>{
            override fun onChanged(purchaseList: List<Purchase2>) {
                Log.v("LIST_PRODUCT", "Number Purchases: ${purchaseList.size}")

                for(productPurchase in purchaseList)
                {
                    for(sub in subList)
                    {
                        // Example: a purchase with sku productIds.firstSku and token "abc"
                        // matches; the same sku with a null or "" token does not.
                        if(sub == productPurchase.sku && productPurchase.purchaseToken != null && productPurchase.purchaseToken  != "")
                        {
                            activeFound = true
                        }
                    }
                }

                //any active purchase shows the premium page once
                if(activeFound && !premiumShown)
                {
                    premiumShown = true
                    Log.v("LIST_PRODUCT", "Show premium page ")
                    (mContext as CheckoutHostActivity).onProgress(ResultCodes.instance.activeCode)
                }
            }
        })
    }

    fun bindViews(view: View)
    {
        firstPlanLayout = view.findViewById(ViewIds.firstPlan)
        secondPlanLayout = view.findViewById(ViewIds.secondPlan)
        thirdPlanLayout = view.findViewById(ViewIds.thirdPlan)

        // Price views are found before loadProducts runs, because product details may arrive at
        // once and showProductPrice dereferences these views with !!.
        firstPriceView = view.findViewById(ViewIds.firstPrice)
        secondPriceView = view.findViewById(ViewIds.secondPrice)
        thirdPriceView = view.findViewById(ViewIds.thirdPrice)

        //Load products and prepare purchase layouts
        loadProducts()

        //purchase actions
        firstPlanLayout!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                purchasePlan(ProductIds.instance.firstSku)
            }
        })

        secondPlanLayout!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                purchasePlan(ProductIds.instance.secondSku)
            }
        })

        thirdPlanLayout!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                purchasePlan(ProductIds.instance.thirdSku)
            }
        })
    }

    open fun purchasePlan(sku: String)
    {
        // The loop does not stop at the first match, so if the list holds the sku twice, the last
        // entry is used.
        var planToPurchase: AugmentedSkuDetails? = null
        for(product in productList)
        {
            if(product.sku == sku)
            {
                planToPurchase = product
            }
        }

        // With no match, for example before product details have loaded, no billing flow starts
        // and nothing is shown.
        if(planToPurchase!= null)
        {
            billingManager!!.launchBillingFlow(activity!!, planToPurchase)
        }
    }

    private fun showProductPrice(product: AugmentedSkuDetails)
    {
        // The sku is compared with the three plan skus in order; a sku matching none of them
        // returns without touching any label.
        val priceView: TextView = when(product.sku)
        {
            ProductIds.instance.firstSku -> {
                firstPriceView!!
            }
            ProductIds.instance.secondSku ->{
                secondPriceView!!
            }
            ProductIds.instance.thirdSku ->{
                thirdPriceView!!
            }
            else ->
            {
                return
            }
        }

        // The price string is shown as the billing data gives it, with no formatting here.
        priceView.text = product.price
    }

    companion object
}
