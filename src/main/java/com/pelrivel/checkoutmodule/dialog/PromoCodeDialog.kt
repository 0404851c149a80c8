/*
 * Lets the user type a promo code and choose a product from it. Each text change compares the
 * whole input, ignoring case, with two fixed codes. A match sets selectedProduct to that code's
 * product and shows a matching message. Any other text hides the message and falls back to a
 * default product. Apply passes selectedProduct to the ProductListener and dismisses, and close
 * only dismisses.
 */
package com.pelrivel.checkoutmodule.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.pelrivel.checkoutmodule.R

class PromoCodeDialog : DialogFragment() {


    companion object Factory{
        /**
         * Stores the given bundle, which may be null, as the fragment arguments.
         */
        fun newInstance(bundle: Bundle?) : PromoCodeDialog{
            val dialog = PromoCodeDialog()


            dialog.arguments  = bundle



            return dialog
        }
    }

    interface ProductListener{

        fun onProductSelected(sku: String)

    }

    var messageView : TextView? = null
    private lateinit var promoInput : EditText
    private lateinit var closeButton: Button
    private lateinit var applyButton : Button
    /**
     * Both sides are upper-cased before comparing, so "oto2020" also matches.
     */
    private val OFFER_CODE : String = "OTO2020"
    private val DISCOUNT_CODE : String = "DL2000"
    /**
     * Stays null until the first text change. After any change it always holds one of the three
     * product ids.
     */
    var selectedProduct : String? = null
    var listener  : ProductListener? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val layout = inflater.inflate(R.layout.dialog_promo_code, null) as LinearLayout
        messageView = layout.findViewById<View>(R.id.messageView) as TextView
        promoInput = layout.findViewById<EditText>(R.id.promoInput)!!
        closeButton = layout.findViewById<Button>(R.id.closeButton)!!
        applyButton = layout.findViewById<Button>(R.id.applyButton)!!



        // Pick the product matching the promo code typed so far
        promoInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only a whole-string match counts, so "OTO202" still falls through to the default
                // branch.
                if(OFFER_CODE.uppercase().equals(s.toString().uppercase())){
                    Log.v("TxtProme",s.toString())
                    messageView!!.text = getString(R.string.offer_message_limited)
                    messageView!!.visibility = View.VISIBLE
                    selectedProduct = "isavemoneygo.limited.offer"
                } else if(DISCOUNT_CODE.uppercase().equals(s.toString().uppercase())){
                    Log.v("TxtProme",s.toString())
                    messageView!!.text = getString(R.string.offer_message_premium)
                    messageView!!.visibility = View.VISIBLE
                    selectedProduct = "isavemoney.go.premium.discount"
                }else{
                    Log.v("TxtProme","no $s")
                    messageView!!.text = ""
                    messageView!!.visibility = View.GONE
                    selectedProduct = "isavemoney.go.premium"
                }
            }
        })
        closeButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@PromoCodeDialog.dismiss()
            }
        })
        applyButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                val bundle  : Bundle = Bundle()
                bundle.putString("selected_product",selectedProduct)
                // The listener is called only when a product has been set, so pressing apply
                // before typing anything just dismisses.
                selectedProduct?.let{
                    listener?.onProductSelected(selectedProduct as String)
                }


                this@PromoCodeDialog.dismiss()
            }
        })


        builder.setView(layout)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
