/*
 * Confirmation dialog for deleting an account: it shows a random eight-character word and reports
 * confirmation only when the user types it back exactly. onCreateDialog inflates the layout and
 * hands it to setupViews, which builds the word, wires both buttons and clears the field error
 * once the text matches. setListener must be called before the delete button is pressed for the
 * caller to receive the empty Bundle through onReturn.
 */
package com.welrotor.diamondcoming.isavemoneygo.login

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.welrotor.diamondcoming.isavemoneygo.R
import com.google.android.material.textfield.TextInputLayout
import java.util.Random

class DeleteAccount(inflater : LayoutInflater? = null) : DialogFragment() {

    /** Null in a dialog the system re-creates, which then inflates with its activity's inflater. */
    var mInflater : LayoutInflater? = inflater

    /**
     * Set by setListener; a dialog the system re-creates has none, and a matching word then only
     * closes it.
     */
    lateinit var onDialogReturn : OnDialogReturn

    var cancelDelete : Button? = null
    var deleteAll : Button? = null
    var mTextSecurityWord : TextView? = null
    var mEditSecurityWord : EditText? = null
    var mEditSecurityWordLayout: TextInputLayout? = null

    var mWord : String? = null

    private fun setupViews(view : View) {
        cancelDelete = view.findViewById<View>(R.id.cancelDelete) as Button
        deleteAll = view.findViewById<View>(R.id.deleteAll) as Button
        mTextSecurityWord = view.findViewById<View>(R.id.textSecurityWord) as TextView
        mEditSecurityWord = view.findViewById<View>(R.id.editSecurityWord) as EditText

        // Build an 8-character confirmation word the user must type back
        val randomNumber = Random()
        // Each pass draws 0..27 and uses it as a position in the character string; a draw of 0 is
        // replaced by 10, so position 0 ('Q') is never picked and a draw of 0 gives 'A'.
        mWord = ""
        for (i in 0..7) {
            val index = randomNumber.nextInt(28)
            val randomWordsString = ("QWERTYUIOPASDFGHJKLZXCVBNM#*@")
            val word = mWord
            mWord = word + randomWordsString[if (index <= 0) {
                10
            } else {
                index
            }]
        }
        // The word is built inside onCreateDialog, so a dialog that is created again shows a new
        // word.
        mTextSecurityWord!!.text = mWord

        cancelDelete!!.setOnClickListener {
            dismiss()
        }

        deleteAll!!.setOnClickListener {
            // The comparison is exact and case-sensitive against the field's whole text; on a
            // mismatch the dialog stays open with an error shown.
            if (mWord == mEditSecurityWord!!.text.toString()) {
                if (::onDialogReturn.isInitialized) onDialogReturn.onReturn(Bundle())
                dismiss()
            }
            else {
                mEditSecurityWord!!.error = requireContext().getString(R.string.tool_wipe_all_Copy_text_error)
            }
        }

        mEditSecurityWord!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // This only clears the error; a mismatch while typing sets no error until the
                // delete button is pressed.
                if (mWord == mEditSecurityWord!!.text.toString()) {
                    mEditSecurityWord!!.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        // Inflated with a null parent because the AlertDialog attaches the view itself through
        // setView.
        val view = (mInflater ?: requireActivity().layoutInflater).inflate(R.layout.dialog_delete_account, null)
        setupViews(view)
        builder.setView(view)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setListener(listener : OnDialogReturn) {
        onDialogReturn = listener
    }
}
