/*
 * Feeds a RecyclerView with trashed items and picks one view holder class for each item type.
 * getItemViewType returns each TrashObject's type code, and onCreateViewHolder maps the codes to
 * holders. Codes 0 through 6 become the income, expense, category, budget, account, payee and
 * payer holders, and any other code becomes an empty holder. All of them are inflated from the
 * same trash_adapter layout. onBindViewHolder then casts the item's data to the model that matches
 * the holder it was given. The backing list is the one passed to the constructor, and refreshList
 * refills it in place.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.domaines.TrashObject
import com.welrotor.diamondcoming.isavemoneygo.models.Account
import com.welrotor.diamondcoming.isavemoneygo.models.Category
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.models.Payee
import com.welrotor.diamondcoming.isavemoneygo.models.Payer
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderAccount
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderBudget
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderCategory
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderEmpty
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderExpense
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderIncome
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderPayee
import com.welrotor.diamondcoming.isavemoneygo.trash.viewholder.ViewHolderPayer

class TrashAdapter(
    private val hostFragment: Fragment,
    private val trashItems: ArrayList<TrashObject>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until itemCount, so callers check
     * the range before calling.
     */
    fun getItemAt(position: Int): TrashObject = trashItems[position]

    override fun getItemCount(): Int = trashItems.size

    /**
     * A null type becomes -1, which reaches the else branch of onCreateViewHolder and gets an
     * empty holder; a type of 3, for example, gets a ViewHolderBudget.
     */
    override fun getItemViewType(position: Int): Int = trashItems[position].type ?: -1

    /**
     * Binding is chosen by the holder's class, not by reading the type again. Each cast assumes
     * the item's data matches the type code that chose the holder, so a mismatch throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trashObject = trashItems[position]
        if (holder is ViewHolderIncome)
            holder.myData(trashObject.data as Income, position)
        if (holder is ViewHolderExpense)
            holder.myData(trashObject.data as Expense, position)
        if (holder is ViewHolderCategory)
            holder.myData(trashObject.data as Category, position)
        if (holder is ViewHolderBudget)
            holder.myData(trashObject.data as UserOwnBudget, position)
        if (holder is ViewHolderAccount)
            holder.myData(trashObject.data as Account, position)
        if (holder is ViewHolderPayee)
            holder.myData(trashObject.data as Payee, position)
        if (holder is ViewHolderPayer)
            holder.myData(trashObject.data as Payer, position)
    }


    /**
     * Every branch inflates the same layout with attachToRoot false, which leaves attaching the
     * row to the RecyclerView; only the holder class differs. requireContext throws if the host
     * fragment is not attached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Codes here must match the type values stored in TrashObject; 0 is income and 6 is
            // payer.
            0 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderIncome(view)
            }
            1 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderExpense(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderCategory(view)
            }
            3 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderBudget(view)
            }
            4 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderAccount(view)
            }
            5 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderPayee(view)
            }
            6 -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderPayer(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(hostFragment.requireContext())
                        .inflate(R.layout.trash_adapter, parent, false)
                ViewHolderEmpty(view)
            }
        }
    }

    /**
     * Copies the given items into the adapter's existing list instead of swapping references, then
     * redraws every row with no per-item animations.
     */
    fun refreshList(budgetItems: ArrayList<TrashObject>) {
        trashItems.clear()
        trashItems.addAll(budgetItems)
        notifyDataSetChanged()
    }
}
