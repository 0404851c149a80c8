/*
 * Feeds a RecyclerView with a list of BudgetEditor rows, one contributor_item layout per editor.
 * onCreateViewHolder inflates a row and caches its four views in ViewHolder, and onBindViewHolder
 * fills them from the editor at that position, comparing each editor with the owner id given at
 * construction. The caller keeps the list current through reset and reads the editor behind a
 * tapped row with the get operator, which uses the same index as the bound rows.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.models.BudgetEditor

/**
 * The editors of a budget: name (or email when there is no name), email, an owner mark on the
 * owner's row, and a remove button on the rows the user may remove (canDelete).
 */
class ContributorsAdapter(
        private var contributors: ArrayList<BudgetEditor>,
        context: Context?,
        private val budgetOwner: String?,
        database: FirebaseFirestore?
) : RecyclerView.Adapter<ContributorsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.editor_name)
        val emailView: TextView = view.findViewById(R.id.editor_email)
        val ownerView: TextView = view.findViewById(R.id.editor_owner)
        val removeButton: ImageView = view.findViewById(R.id.remove_editor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.contributor_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val editor = contributors[position]
        // isNullOrEmpty treats only null or "" as missing, so a name of spaces is still shown
        // instead of the email.
        holder.nameView.text = if (editor.user_name.isNullOrEmpty()) editor.user_email else editor.user_name
        holder.emailView.text = editor.user_email
        // Kotlin == calls equals, so a null budgetOwner marks only a row whose userGid is null
        // too.
        holder.ownerView.visibility = if (editor.userGid == budgetOwner) View.VISIBLE else View.GONE
        holder.removeButton.visibility = if (editor.canDelete) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = contributors.size

    /**
     * Lets callers write adapter[position] to reach the editor shown at that row.
     */
    operator fun get(position: Int): BudgetEditor = contributors[position]

    fun reset(list: ArrayList<BudgetEditor>) {
        // The adapter now holds the caller's list itself, so later changes the caller makes to it
        // show up at the next bind.
        contributors = list
        // Rebinds every row without item animations, since the whole list may differ.
        notifyDataSetChanged()
    }
}
