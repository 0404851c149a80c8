/*
 * Builds and runs one inflated row of a split-expense form, with a category spinner, a
 * description, a date button, an amount field with a calculator button, and a delete button. The
 * constructor inflates the layout, wires every listener and clamps the starting date into the
 * allowed range. The owner then registers callbacks through the setters and gives the row its
 * position with updateRorNumber. Amount edits are parsed and reported with the row index, while
 * the date and calculator buttons open dialogs through the given FragmentManager and write their
 * results back into the row. validate counts category errors, and saveRow turns the current inputs
 * into an Expense.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.welrotor.diamondcoming.isavemoneygo.utils.Util
import app.filter.model.FilterOption as SpinnerNumValue
import app.filter.ui.FilterOptionAdapter
import app.calculator.CalculatorDialog
import java.util.Calendar

class SplitCategoryRow(context: Context, inflater: LayoutInflater, parent: ViewGroup,
                       fmanager: FragmentManager,
                       spinnerAdapter: FilterOptionAdapter,
                       minDate:Long, maxDate:Long) {

    var mGroupMainWrapper:ConstraintLayout?
    var mRowNumber:TextView? = null
    var mBtnDelete:ImageButton? = null
    var spinnerCategory:Spinner
      var mTextTitle:EditText? = null
      var mTextDate:Button? = null
    var mTextAmount:EditText? = null
    var calculator:ImageButton? = null

    /**
     * Zero-based position of this row, passed to the delete, date and amount callbacks so the
     * owner can tell rows apart; updateRorNumber sets it.
     */
    var rowIndex:Int = 0
    var mDeleteListener: OnClickListener? = null
    var mDatePicker: OnClickListener? = null
    var mOnAmountChangeListener : OnAmountChangeListener? = null

    /**
     * Last amount parsed by the amount watcher; saveRow parses the field again rather than reading
     * this value.
     */
    var amount:Double = 0.0
    var titleValue = ""
    /**
     * Holds the row's chosen date, compared in milliseconds against minDate and maxDate.
     */
    var tnxDate: Calendar = Calendar.getInstance()
    var minDate:Long =  minDate
    var maxDate:Long = maxDate
    var mContext: Context? = context
    var myPreferences: MyPreferences? = MyPreferences(context)
    var spinnerAdapter: FilterOptionAdapter = spinnerAdapter

    init {
        mGroupMainWrapper =  inflater.inflate(R.layout.split_category_row, parent,false) as ConstraintLayout?
        mRowNumber = mGroupMainWrapper!!.findViewById(R.id.row_number)
        mBtnDelete = mGroupMainWrapper!!.findViewById(R.id.delete_row)
        spinnerCategory = mGroupMainWrapper!!.findViewById(R.id.spinnerCategory) as Spinner
        mTextTitle = mGroupMainWrapper!!.findViewById(R.id.description)
        mTextDate = mGroupMainWrapper!!.findViewById(R.id.tnx_date)
        mTextAmount = mGroupMainWrapper!!.findViewById(R.id.tnx_amount)
        calculator = mGroupMainWrapper!!.findViewById(R.id.calculator)
        mTextDate!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mDatePicker!!.onClick(rowIndex)
            }
        })
        spinnerCategory.adapter = spinnerAdapter
        tnxDate = Calendar.getInstance()
        // Keep the default date within the allowed range
        if (tnxDate.timeInMillis < this.minDate) {
            tnxDate.timeInMillis = this.minDate
        } else {
            if (tnxDate.timeInMillis > this.maxDate) {
                tnxDate.timeInMillis = this.maxDate
            }
        }

        mBtnDelete!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mDeleteListener!!.onClick(rowIndex)
            }
        })

        mTextTitle!!.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An empty description only shows an inline error here; saving still works,
                // because saveRow falls back to the category text.
                if (mTextTitle!!.text.toString().length==0){
                    mTextTitle!!.error = context.getString(R.string.required)
                }else{
                    mTextTitle!!.error = null
                }
            }

            override fun afterTextChanged(s: Editable) {
                titleValue = mTextTitle!!.text.toString()
            }
        })

        mTextAmount!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke re-parses the whole field and reports the new value with
                // rowIndex, so the listener must be registered through setOnAmountChange before
                // the user types, because it is dereferenced with !!.
                amount = Util.getDoubleFromTextEdit(mTextAmount!!.text.toString())
                mOnAmountChangeListener!!.onChange(amount,rowIndex)
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        mTextDate!!.text = DateFormatterClass.formatInput(tnxDate.timeInMillis, mContext)
        mTextDate!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var args : Bundle = Bundle()
                args.putInt("action", 60)
                // The picker opens on the row's current date and is limited to the same range used
                // to clamp the initial date.
                args.putLong("current_date", tnxDate.timeInMillis)
                args.putLong("max_date", this@SplitCategoryRow.maxDate)
                args.putLong("min_date", this@SplitCategoryRow.minDate)
                val fragment = DatePickerFragment.newInstance(args)
                fragment.setListener(object : DatePickerFragment.OnDateSelected{
                    override fun onSelected(newDate: Calendar) {
                        tnxDate.set(Calendar.DAY_OF_MONTH, 0)
                        // Only year, month and day are copied from the picked date, so tnxDate
                        // keeps its existing time of day.
                        tnxDate.set(Calendar.YEAR, newDate.get(Calendar.YEAR))
                        tnxDate.set(Calendar.MONTH, newDate.get(Calendar.MONTH))
                        tnxDate.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH))
                        mTextDate!!.text = DateFormatterClass.formatInput(tnxDate.timeInMillis, context)
                    }

                })
                fragment.show(fmanager, "datePicker")
            }

        })

        calculator!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val args = Bundle()
                args.putInt("action", 64)
                // The calculator starts from the value now in the field, and its result is written
                // back with setText, which fires the amount watcher and so notifies the amount
                // listener.
                args.putDouble("value", Util.getDoubleFromTextEdit(mTextAmount!!.text.toString())!!.toDouble())
                var dialog = CalculatorDialog.newInstance(args,context)
                dialog.setListener(object : CalculatorDialog.ResultListener {
                    override fun onResult(bundle: Bundle?) {
                        mTextAmount!!.setText(bundle!!.getString("value"))
                    }
                })
                dialog.show(fmanager, "calculator")
            }

        })


    }

    fun saveRow(): Expense {
        // The selected spinner item is a FilterOption, whose label is stored as the category id
        // and whose value is stored as the category text.
        var spinnerNumValue = spinnerCategory!!.selectedItem as SpinnerNumValue
        var expense = Expense()
        // An empty or null label leaves both category fields of the Expense unset.
        if (spinnerNumValue.label==null || spinnerNumValue.label==""){
        }else{
            expense.category_gid = (spinnerNumValue.label)
            expense.category_str = spinnerNumValue.value
        }
        expense.user_gid = myPreferences!!.getUserIdentifier()
        var expDescription = ""
        // With no description typed, the category text becomes the title, so every saved expense
        // has one.
        if (mTextTitle!!.text.length == 0){
            expDescription = spinnerNumValue.value
        }else{
            expDescription = mTextTitle!!.text.toString()
        }
        expense.title = expDescription
        expense.active = 1
        expense.invalid = 1
        expense.amount = Util.getDoubleFromTextEdit(mTextAmount!!.text.toString())
        // Converts milliseconds to whole seconds by integer division; for example, 1700000000999
        // ms is stored as 1700000000.
        expense.transaction_date = tnxDate.getTimeInMillis() / 1000
        return expense
    }

    fun setOnAmountChange(listener: OnAmountChangeListener?) {
        mOnAmountChangeListener = listener
    }

    fun setOnDeleteRow(listener: OnClickListener?) {
        mDeleteListener = listener
    }

    fun setOnOpenDatePicker(listener: OnClickListener?) {
        mDatePicker = listener
    }

    /**
     * Returns the number of errors found, which is 0 or 1 here, and marks the problem on screen as
     * a side effect.
     */
    fun validate(context: Context): Int {
        var numErrors = 0
        var spinnerNumValue = spinnerCategory!!.selectedItem as SpinnerNumValue
        // Only an empty, non-null label counts as an error. It is shown on the dispName view of
        // the spinner's selected item, so that layout must contain that id.
        if (spinnerNumValue.label!=null && spinnerNumValue.label!!.length==0){
                val selectedspinner:TextView = spinnerCategory!!.getSelectedView().findViewById<View>(R.id.dispName) as TextView
                selectedspinner.error= context.getString(R.string.new_expense_please_pick_category)
                numErrors += 1
        }
        return numErrors;
    }

    /**
     * Stores the zero-based index for callbacks but shows it one-based, so rowNum 2 is displayed
     * as "#3".
     */
    fun updateRorNumber(rowNum:Int){
        rowIndex = rowNum
        mRowNumber!!.text = "#"+(rowNum+1)
    }
}
