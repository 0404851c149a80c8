/*
 * Shows an upgrade screen where the user can buy one of several in-app products, enter a promo
 * code, look up an existing order, or leave through a one-time-offer dialog. onViewCreated builds
 * the preference store, then bindViews wires the buttons, renders the feature list and calls
 * initBilling, which creates a BillingViewModel and observes three LiveData streams. Product
 * updates fill products and pick a default selection, and selectProduct and updateUi then keep the
 * buy button label and the struck-through regular price in step with selectedProduct and
 * premiumProduct. Purchase history is scanned for paid SKUs, and the first time one is found the
 * host activity is told to move to the premium page.
 */
package com.pelrivel.checkoutmodule.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.pelrivel.checkoutmodule.PreferenceStore
import com.pelrivel.checkoutmodule.R
import com.pelrivel.checkoutmodule.base.CheckoutHostActivity
import com.pelrivel.checkoutmodule.billing.BillingRepository
import com.pelrivel.checkoutmodule.billing.viewmodel.BillingViewModel
import com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2
import com.pelrivel.checkoutmodule.dialog.LicenceKeyDialog
import com.pelrivel.checkoutmodule.dialog.PromoCodeDialog
import com.pelrivel.checkoutmodule.dialog.RedeemOptionsDialog
import com.pelrivel.checkoutmodule.result.ResultCodes
import app.analytics.AnalyticsEvents
import app.log.TaggedLogger

/**
 * Open methods such as startPurchase, handleExit, canLookupOrders and openRedeemDialog let
 * subclasses change parts of the flow.
 */
open class UpgradeFragment : Fragment() {
    lateinit var mContext: Context
    /**
     * Guards the premium-page signal, so the host's onProgress is called for it at most once per
     * fragment instance.
     */
    var premiumPurchased = false
    var products: List<AugmentedSkuDetails> = ArrayList()
    var subscriptions: List<AugmentedSkuDetails> = ArrayList()
    private var purchases: List<Purchase2> = ArrayList()
    /**
     * Stays null until a product list arrives; while it is null, startPurchase does nothing and
     * updateUi leaves the buy button label unchanged.
     */
    private var selectedProduct: AugmentedSkuDetails? = null
    /**
     * Set only when the hard-coded premium SKU is selected; updateUi compares the current
     * selection against it to decide whether to show a discount.
     */
    private var premiumProduct: AugmentedSkuDetails? = null
    private var billingViewModel: BillingViewModel? = null

    private lateinit var buyButton: Button
    private lateinit var featuresButton: Button
    private lateinit var closeButton: ImageButton
    private lateinit var checkLicenceButton: Button
    private lateinit var prefs: PreferenceStore
    private lateinit var promoCodeButton: Button
    private lateinit var priceText: TextView
    private lateinit var monthlyButton: Button
    private lateinit var featureList: LinearLayout


    /**
     * Get the create License dialog and show it.
     */
    private fun showOrderLookup() {
        // The lookup flag comes from canLookupOrders, which returns false in this class.
        val dialog = LicenceKeyDialog.create(canLookupOrders())
        dialog.listener = object : LicenceKeyDialog.ResultListener {
            override fun onLicenceActivated(orderId: String) {
                // On activation, a confirmation is shown and its OK button finishes the host
                // activity, closing the upgrade screen.
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.licence_activated))
                    .setPositiveButton(getString(R.string.ok)) { _, _ -> activity!!.finish() }
                    .create()
                    .show()
            }

            override fun onAction(action: Int, message: String) {
                // Action 1 shows the message in a plain alert and action 3 opens an email chooser
                // for support; any other action code is ignored.
                if (action == 1) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok)) { _, _ -> }
                        .create()
                        .show()
                } else if (action == 3) {
                    // Open Email to support
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "plain/text"
                    intent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("support@app.example")
                    )
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.order_issue_subject)
                    )
                    startActivity(Intent.createChooser(intent, getString(R.string.send_email)))

                    // Track the support request
                    AnalyticsEvents.logActivityEvent("request_order_issue", 141, requireContext())
                }
            }
        }

        dialog.show(childFragmentManager, "OrderNotFoundDialog")
    }

    /**
     * Update UI base on selected product
     */
    private fun updateUi() {
        // Resets to the default state on every call (regular price hidden, promo button shown), so
        // a discount view only appears when the check below applies again.
        priceText.visibility = GONE
        promoCodeButton.visibility = VISIBLE

        if (selectedProduct != null) {
            buyButton.text = "(${selectedProduct!!.price}) ${mContext.getString(R.string.upgrade_now)}"

            // Check for discount
            if (premiumProduct != null) {
                val selected = selectedProduct!!
                val premium = premiumProduct!!
                // Example: premiumProduct holds the premium SKU and the limited offer is then
                // selected, so the button shows the offer price, the text shows the premium price
                // struck through, and the promo button is hidden.
                if (premium.sku != selected.sku) {
                    priceText.visibility = VISIBLE
                    priceText.text = getString(R.string.regular_price) + premium.price
                    // OR-ing keeps the other paint flags; the strike-through flag is not cleared
                    // later, but the text is hidden on the next reset.
                    priceText.paintFlags = priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    promoCodeButton.visibility = GONE
                }
            }
        }
    }

    /**
     * Scans the whole list, so with duplicate SKUs the last match wins; returns null when the list
     * is empty or has no match.
     */
    private fun findProduct(productId: String): AugmentedSkuDetails? {
        var product: AugmentedSkuDetails? = null
        for (item in products) {
            if (item.sku == productId) product = item
        }
        return product
    }

    /**
     * Select the desired product for purchase and update UI
     */
    private fun selectProduct(productId: String) {
        // An id that is not in products leaves the current selection unchanged; premiumProduct is
        // recorded only when the premium SKU itself is selected.
        for (item in products) {
            if (item.sku == productId) {
                this.selectedProduct = item
                if (productId == "isavemoney.go.premium") {
                    premiumProduct = item
                }
                updateUi()
            }
        }
    }

    /**
     * Start purchase flow with the selected product
     */
    open fun startPurchase() {
        // Nothing happens until a product is selected, for example before the first product list
        // has arrived.
        if (selectedProduct != null) {
            // Launch the flow
            billingViewModel!!.launchBillingFlow(activity!!, selectedProduct!!)
        }
    }

    open fun selectLimitedOffer() {
        // Run after the default premium selection, this makes updateUi show the struck-through
        // premium price next to the offer price.
        selectProduct("isavemoneygo.limited.offer")
        updateUi()
    }

    /**
     * Init billing SDK connection and fill Product Arrays
     */
    open fun initBilling() {
        // Initialize viewModel
        val application = activity!!.application
        billingViewModel =
            BillingViewModel(application)

        // The connection is ended right after the view model is created and before any observer is
        // registered.
        billingViewModel!!.endConnection()

        val productsObserver: Observer<List<AugmentedSkuDetails>>
        val subscriptionsObserver: Observer<List<AugmentedSkuDetails>>
        val purchasesObserver: Observer<List<Purchase2>>
        // Null or empty lists are ignored; every non-empty emission re-selects the premium SKU,
        // replacing any earlier choice such as a promo-code product.
        productsObserver = Observer { skuDetailsList ->
            if (skuDetailsList != null) {
                products = skuDetailsList
                if (products.size > 0) {
                    selectProduct("isavemoney.go.premium")
                    updateUi()
                }
            }
        }

        // Observers are bound to the activity's lifecycle rather than the fragment's view.
        billingViewModel!!.getPurchases().observe(activity!!, productsObserver)

        // Only the monthly subscription SKU affects the UI: its price is passed to
        // showMonthlyPrice.
        subscriptionsObserver = Observer {
            if (it != null) {
                subscriptions = it
                for (item in subscriptions) {
                    if (item.sku == BillingRepository.ProductIds.PREMIUM_MONTHLY) {
                        showMonthlyPrice(item.price)
                    }
                }
            }
        }

        billingViewModel!!.getSkuDetails().observe(activity!!, subscriptionsObserver)

        // Checking for premium option
        Log.v("LIST_PRODUCT", "Get list purchases")
        // Captured by the observer below and never reset, so once any emission contains a matching
        // purchase it stays true for later emissions.
        var isPurcharsed = false
        val productsList = listOf(
            "isavemoney.go.premium",
            "isavemoneygo.limited.offer",
            "isavemoney.go.premium.discount",
            BillingRepository.ProductIds.PREMIUM_MONTHLY,
            BillingRepository.ProductIds.PREMIUM_2YEARS,
            BillingRepository.ProductIds.PREMIUM_LICENCE_KEY
        )

        purchasesObserver = Observer {
            purchases = it
            Log.v("LIST_PRODUCT", "Number Purchases: ${purchases.size}")
            for (purchases in purchases) {
                for (product in productsList) {
                    if (product == purchases.sku) {
                        // A purchase counts only when its SKU is in productsList and its order id
                        // is neither null nor empty.
                        if (purchases.data.orderId != null && purchases.data
                                .orderId != ""
                        ) {
                            isPurcharsed = true
                            Log.v("LIST_PURCHASES", "Number Purchases: ${purchases.sku} ${purchases.data.orderId} ${purchases.data.purchaseToken}")
                        }
                    }
                }
            }

            // Update UI
            if (isPurcharsed && !premiumPurchased) {
                // Setting the flag first means later history emissions skip the navigation.
                premiumPurchased = true

                Log.v("LIST_PRODUCT", "Show premium page ")
                (mContext as CheckoutHostActivity).onProgress(ResultCodes.premiumPage())
            }
        }

        billingViewModel!!.getPurchaseHistory().observe(activity!!, purchasesObserver)
    }

    /**
     * Expects prefs to be set already, because the close button's handler reads it.
     */
    fun bindViews(view: View) {
        buyButton = view.findViewById<View>(R.id.buy_button) as Button
        featuresButton = view.findViewById<View>(R.id.features_button) as Button
        closeButton = view.findViewById<View>(R.id.close_button) as ImageButton
        checkLicenceButton = view.findViewById<View>(R.id.check_licence_button) as Button
        promoCodeButton = view.findViewById<View>(R.id.promo_code_button) as Button
        priceText = view.findViewById<View>(R.id.price_text) as TextView
        monthlyButton = view.findViewById<View>(R.id.features_button) as Button
        featureList = view.findViewById<View>(R.id.features_list) as LinearLayout

        // Stays hidden until showMonthlyPrice receives a price it can parse.
        monthlyButton.visibility = GONE // Hide by default
        // Runs after the view lookups, because the observers call updateUi and showMonthlyPrice,
        // which use these views.
        initBilling()

        closeButton.setOnClickListener {
            handleExit()
            AnalyticsEvents.logActivityEvent( "exiting_upgrade", 78, context)
        }

        buyButton.setOnClickListener {
            startPurchase()
            AnalyticsEvents.logButtonEvent( "click_upgrade_button", 79, context)
        }
        checkLicenceButton.setOnClickListener {
            TaggedLogger("CheckLicence").debug("checkLicence trigger")
            showOrderLookup()
        }

        featuresButton.setOnClickListener {
            (mContext as CheckoutHostActivity).onProgress(ResultCodes.featuresPage())
        }
        promoCodeButton.setOnClickListener { // Check for Promo Code
            // The product id returned by the dialog goes through selectProduct, so an unknown id
            // leaves the selection unchanged.
            val dialog = PromoCodeDialog.newInstance(Bundle())
            dialog.listener = object : PromoCodeDialog.ProductListener {
                override fun onProductSelected(product: String) {
                    selectProduct(product)
                    updateUi()
                }
            }
            dialog.show(childFragmentManager, "PromoCode")
        }

        // Render features
        val features = context!!.resources.getStringArray(R.array.others_premium_features)
        val inflater = activity!!.layoutInflater
        for (feature in features) {
            // One row is inflated for each string in the feature array and appended to
            // featureList.
            val item = inflater.inflate(R.layout.item_premium_feature, null)
            item.findViewById<TextView>(R.id.feature_name)!!.text = feature
            featureList.addView(item)
        }
    }

    /**
     * Handle Exiting process of the one time offer
     */
    open fun handleExit() {
        // The counter is stored in preferences, so it persists across sessions. Example: stored
        // values 0, 1 and 2 are incremented and the offer is tried; at 3 the activity finishes
        // directly, so the offer is shown at most three times.
        val oneTimeShow = prefs.getInt("number_time_oto_show", 0)
        if (oneTimeShow >= 3) {
            activity!!.finish()
            return
        }
        prefs.putInt("number_time_oto_show", oneTimeShow + 1)

        // Open the alert
        val originalProduct = findProduct("isavemoney.go.premium")
        val otoProduct = findProduct("isavemoneygo.limited.offer")
        // If either product is missing, for example because the list has not loaded, the activity
        // finishes without an offer.
        if (originalProduct != null && otoProduct != null) {
            openRedeemDialog(originalProduct.price, otoProduct.price)
        } else {
            activity!!.finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upgrade, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // The view model is cleared when the fragment stops; initBilling only runs again from
        // bindViews.
        billingViewModel?.clear()
    }

    open fun showMonthlyPrice(price: String?) {
        if (price != null) {
            // Show current prices
            val allowChar = "0123456789.,"
            var convertedNumber = ""

            for (i in 0 until price.length) {
                val c = price[i]
                if (allowChar.indexOf(c) > -1) {
                    convertedNumber += "" + c
                }
            }
            convertedNumber = convertedNumber.replace(",", ".")

            // Converted the high-cost price of premium into PER MONTH
            try {
                val monthly = convertedNumber.toDouble() / 12
                val monthlyFee = context!!.getString(R.string.go_monthly)
                // %,.2f rounds to two decimals and adds grouping separators for the default locale
                // before the value replaces {pricemonth}.
                monthlyButton.text = monthlyFee.replace("{pricemonth}", String.format("%,.2f", monthly))
                monthlyButton.visibility = VISIBLE
            } catch (ex: Exception) {
                Log.v("Fr_subscription", "Error convert number: ${ex.message}")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be created before bindViews, since handleExit reads from it.
        prefs = PreferenceStore(context!!)
        bindViews(view)
    }

    /**
     * Return if checking order is supported for this version.
     */
    open fun canLookupOrders(): Boolean {
        // Disables order lookup in the licence dialog; subclasses may override it.
        return false
    }

    open fun openRedeemDialog(original: String?, discount: String?) {
        // Create init with three values
        // 1/ original price in text format
        // 2/ otoproduct details and info
        // 3/ Callback to handle the filling screen for upgrading process for this product
        val options = Bundle()
        // The prices are passed as already formatted strings under the keys "original" and
        // "discount".
        options.putString("original", original)
        options.putString("discount", discount)

        // Show the dialog and handle actions
        val dialog = RedeemOptionsDialog.newInstance(options, context!!)
        dialog.setRedeemOptionsListener(object : RedeemOptionsDialog.RedeemOptionsListener {
            // Accepting switches the selection to the limited offer and keeps the screen open;
            // declining finishes the activity.
            override fun onAccept() {
                selectLimitedOffer()
            }

            override fun onDecline() {
                activity!!.finish()
            }
        })
        dialog.show(childFragmentManager, "RedeemOptionsDialog")

        // Track the offer display
        AnalyticsEvents.logScreenEvent( "show_offers_box", 93, context)
    }
}
