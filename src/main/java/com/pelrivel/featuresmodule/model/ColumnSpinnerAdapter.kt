/*
 * Spinner adapter over ColumnHeader items that shows each header's value both in the closed
 * spinner and in its dropdown list. getView reuses or inflates the item layout, requires it to be
 * a ConstraintLayout, then fills its dispName text via bindItem. getDropDownView follows the same
 * steps with the dropdown layout, without the type check. Both index values directly, so every
 * position must be below values.size.
 */
package com.pelrivel.featuresmodule.model

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelrivel.featuresmodule.LayoutIds
import com.pelrivel.featuresmodule.ViewIds

class ColumnSpinnerAdapter(context: Context, private val columnLayoutId: Int, private val values: List<ColumnHeader>) :
        ArrayAdapter<ColumnHeader>(context,  columnLayoutId, values){

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var layout = inflateItemLayout(convertView, parent, columnLayoutId)
        val item = getItem(position)
        layout = bindItem(item, layout)
        return layout
    }

    /**
     * Inflates the dropdown layout and shows the column's value.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        var view = convertView
        // An out-of-range position throws IndexOutOfBoundsException here rather than returning
        // null.
        val colHeader = values[position]

        // A recycled convertView is reused as is, so it must already contain a dispName TextView.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutIds.columnDropDownLayout, parent, false)!!
        }

        val textViewName = view.findViewById<TextView>(ViewIds.dispName)
        textViewName.text = colHeader.value

        return view
    }

    /**
     * Overridden to read values directly, giving a non-null ColumnHeader for bindItem.
     */
    override fun getItem(position: Int): ColumnHeader {
        return values[position]
    }

    /**
     * Reuses the given view or inflates the item layout, which must be a ConstraintLayout.
     * @param resId
     * @param parent
     * @return
     */
    private fun inflateItemLayout(view: View?, parent: ViewGroup, resId: Int): ConstraintLayout {
        val context = parent.context
        var concreteView = view
        if (view == null) {
            // Only a missing view causes inflation; a recycled view goes straight to the cast
            // below.
            concreteView = LayoutInflater.from(context).inflate(LayoutIds.columnItemLayout, parent, false)
        }
        /*
             * The item layout is expected to be a ConstraintLayout; any other view type is reported as an error.
             */
        try {
            // A view of any other type turns the ClassCastException into an IllegalStateException,
            // so a wrong layout fails the first time a row is drawn.
            return concreteView as ConstraintLayout
        } catch (e: ClassCastException) {
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException(
                "ArrayAdapter requires the resource ID to be a TextView", e
            )
        }

    }

    private fun bindItem(item: ColumnHeader,layout: ConstraintLayout): ConstraintLayout{
        // The non-null TextView type means a layout without dispName fails with a
        // NullPointerException at this assignment.
        val textViewName: TextView = layout.findViewById(ViewIds.dispName)
        textViewName.text = item.value
        return layout
    }
}
