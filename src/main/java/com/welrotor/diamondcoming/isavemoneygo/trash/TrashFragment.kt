/*
 * Shows trashed items in a list where each row can be deleted for good or restored after a
 * confirmation dialog. onCreateView builds a GetTrashManager, and onViewCreated attaches the
 * shared adapter and the swipe handling. onStart subscribes through getTrashData, so each change
 * refills the adapter and toggles the empty-state text; onStop calls stopListeners. Row taps are
 * routed by the id of the tapped view, and a pending swipe dismiss is committed after a confirmed
 * delete or restore, or undone when a delete is declined.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import app.ui.helpers.ColorHelper.showSnackbar
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.domaines.TrashObject
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter

class TrashFragment : BaseFragment() {

    private var rootView: View? = null

    /**
     * Set in onCreateView; the safe calls on it skip manager work while it is null.
     */
    var getTrashManager: GetTrashManager? = null
    override fun getTagText(): String = "TrashFragment"
    var appLogger: TaggedLogger = TaggedLogger(tagText)
    /**
     * Created with the fragment itself, so the same adapter and list outlive view recreation,
     * while the manager is rebuilt on each onCreateView.
     */
    val mAdapter: TrashAdapter = TrashAdapter(this, ArrayList())


    /**
     * A swipe here only marks a row as pending, because onDismiss is empty. The row is resolved
     * later when a dialog callback calls processPendingDismisses or undoPendingDismiss.
     */
    private fun setupSwipeDismiss(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)

        val swipeListener =
            SwipeToDismissTouchListener(RecyclerViewAdapter(recyclerView),
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                    // Allows a swipe only on positions inside the current adapter range, for
                    // example 0 through 4 when there are five items.
                    override fun canDismiss(position: Int): Boolean {
                        return position in 0 until mAdapter.itemCount
                    }

                    override fun onDismiss(
                        view: RecyclerViewAdapter,
                        position: Int
                    ) {
                    }
                })
        // One listener handles both raw touches and scrolling; the cast assumes makeScrollListener
        // returns a RecyclerView.OnScrollListener and throws if it does not.
        recyclerView.setOnTouchListener(swipeListener)
        recyclerView.addOnScrollListener(swipeListener.makeScrollListener() as RecyclerView.OnScrollListener)
        recyclerView.addOnItemTouchListener(
            SwipeableItemClickListener(activity,
                object : OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Guards getItemAt, which would throw for a position left stale after the
                        // list changed.
                        if (position in 0 until mAdapter.itemCount) {
                            when (view.id) {

                                // The item is read before the dialog opens, so the confirmation
                                // acts on that object even if a refresh changes the list while the
                                // dialog is showing.
                                R.id.txt_delete -> {
                                    val trashObject = mAdapter.getItemAt(position)

                                    val alertDialogBuilder = AlertDialog.Builder(requireActivity())

                                    val deleteMessage = getString(R.string.delete_confirm_trash)

                                    alertDialogBuilder.setMessage(deleteMessage)
                                        .setPositiveButton(getStr(R.string.delete_transaction_yes)) { dialog, id ->
                                            getTrashManager?.deleteItem(trashObject.gid, trashObject.type)
                                            // The pending dismiss is committed only after the
                                            // manager call, so the swiped row stays until the user
                                            // confirms.
                                            swipeListener.processPendingDismisses()
                                            showSnackbar(view,
                                                getString(R.string.item_deleted),
                                                getString(R.string.button_ok)
                                            ) {}
                                        }

                                        .setNegativeButton(getStr(R.string.no)) { dialog, id ->
                                            swipeListener.undoPendingDismiss()
                                        }

                                    alertDialogBuilder.create().show()
                                }
                                // Brings back the row that is currently swiped, without involving
                                // the manager.
                                R.id.txt_undo -> {
                                    swipeListener.undoPendingDismiss()
                                }
                                // Restore passes the whole TrashObject, while delete passes only
                                // gid and type. Declining a restore leaves any pending dismiss as
                                // it is.
                                R.id.txtRestore -> {
                                    val trashObject = mAdapter.getItemAt(position)

                                    val alertDialogBuilder = AlertDialog.Builder(requireActivity())

                                    val deleteMessage = getString(R.string.restore_trash)

                                    alertDialogBuilder.setMessage(deleteMessage)
                                        .setPositiveButton(getStr(R.string.yes)) { dialog, id ->
                                            getTrashManager?.restoreItem(trashObject)
                                            swipeListener.processPendingDismisses()
                                            showSnackbar(view,
                                                getString(R.string.item_restored_text),
                                                getString(R.string.button_ok)
                                            ) {}
                                        }

                                        .setNegativeButton(getStr(R.string.no)) { dialog, id -> }

                                    alertDialogBuilder.create().show()
                                }
                            }
                        }
                    }
                }
            )
        )
    }

    private fun deleteItemAt(position: Int) {
        val trashObject = mAdapter.getItemAt(position)
        getTrashManager?.deleteItem(trashObject.gid, trashObject.type)
    }

    private fun restoreItemAt(position: Int) {
        val trashObject = mAdapter.getItemAt(position)
        getTrashManager?.restoreItem(trashObject)
    }

    // ** Back button pressed.
    override fun onBackPressed(): Boolean {
        logThis("onBackPressed()")
        closeKeyboard()
        return true
    }

    // ** Options Menu.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu before calling super removes items that are already present, so this
        // screen adds none of its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }


    //view creation
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.trash_fragment, container, false)
        // A new manager is built for each created view, replacing any earlier one.
        getTrashManager = GetTrashManager(requireContext())
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onDestroyView() = super.onDestroyView()


    /**
     * The subscription made here pairs with stopListeners in onStop, so every start opens a fresh
     * listener through the current manager.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("DashboardActivity", "TrashFragment", requireContext())

        getTrashManager?.getTrashData(object : TrashListener {
            override fun onChanges(budgetItems: ArrayList<TrashObject>) {
                mAdapter.refreshList(budgetItems)
                // Uses view?, so a callback that arrives after the view is gone updates only the
                // adapter.
                if (budgetItems.isEmpty()) {
                    view?.findViewById<TextView>(R.id.noDataFound)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<TextView>(R.id.noDataFound)?.visibility = View.GONE
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("DashboardActivity", "TrashFragment", requireContext())
        getTrashManager?.stopListeners()

    }


    //view created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivityInterface.setTitleForFragment(getStr(R.string.trash), false)
        // The empty-state text starts visible until the first onChanges call with items hides it.
        view.findViewById<TextView>(R.id.noDataFound)?.visibility = View.VISIBLE

        view.findViewById<RecyclerView>(R.id.trashRv)?.adapter = mAdapter
        // The adapter is set before the swipe listeners are added, so canDismiss and the tap
        // handler read a live itemCount.
        setupSwipeDismiss(view.findViewById(R.id.trashRv))
    }

    companion object {
        /**
         * Passes the bundle through as arguments unchanged; a null bundle leaves the fragment
         * without arguments.
         */
        fun newInstance(bundle: Bundle?) = TrashFragment().apply {
            arguments = bundle
        }
    }
}
