/*
 * Fragment screen where a budget's owner invites collaborators and where the people who can edit
 * the budget are listed. Arguments supply the budget gid, owner and name. onCreateView binds the
 * views and shows the sharing box only to the owner. onActivityCreated wires up the contributor
 * list, the email autocomplete and both buttons. onResume starts a Firestore listener that fills
 * mBudgetEditors and redraws the sorted list until onStop removes it. Sharing a link and inviting
 * by email both first build a short Firebase Dynamic Link in createInviteLink and carry on inside
 * a GetUri callback.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.BudgetEditor
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.CustomAutoCompleteView
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

import app.log.analytics.AnalyticsEvents

class InviteOrShareFragment : BaseFragment() {
    private val tag: String = "InviteOrShareFragment"
    private val appCode = "ism344"

    var share_invite_link: Button? = null
    var inviteLink: Button? = null
    var rlProgress: RelativeLayout? = null
    var mEmailInvite: CustomAutoCompleteView? = null
    var addFromCircle: ImageButton? = null
    var budget_name: TextView? = null

    var myAdapter: PrefUserAdaptor? = null

    var mISaveMoneyApplication: ISaveMoneyApplication? = null
    private var rootView: View? = null

    var mDatabase: FirebaseFirestore? = null
    var myPreferences: MyPreferences? = null
    private var mBudgetGid: String? = null
    private var mbudgetOwner: String? = null
    private var budgetName: String? = null
    var listenerEditor: ListenerRegistration? = null

    var mAdapter: ContributorsAdapter? = null
    var mContributorList: RecyclerView? = null

    /**
     * Keyed by editor gid, so a repeated read of the same editor replaces its entry instead of
     * adding a duplicate; loadUser swaps in a fresh map each time it runs.
     */
    var mBudgetEditors = HashMap<String, BudgetEditor>()
    /**
     * Cache of editors taken from the application object in onCreateView, or an empty map if the
     * application has none; it is the only source of email suggestions.
     */
    var prefBudgetEditors = HashMap<String, BudgetEditor>()

    override fun getTagText(): String {
        return tag
    }

    /**
     * Orders editors by user_name when it is non-empty, else by user_email, else by an empty
     * string. The comparison is case-sensitive, so name "Ann" sorts before email "aaa@x" because
     * 'A' is 65 and 'a' is 97.
     */
    private object EditorComparator : Comparator<BudgetEditor> {
        override fun compare(e1: BudgetEditor, e2: BudgetEditor): Int {
            var name1 = e1.user_email ?: ""
            var name2 = e2.user_email ?: ""

            if (!e1.user_name.isNullOrEmpty())
                name1 = e1.user_name ?: ""

            if (!e2.user_name.isNullOrEmpty())
                name2 = e2.user_name ?: ""

            return name1.compareTo(name2)
        }
    }

    /**
     * Clears the adapter and the map and removes any earlier listener before registering a new
     * one, so repeated resumes don't stack listeners. mAdapter must already exist (it is created
     * in onActivityCreated), or the !! throws.
     */
    fun loadUser() {
        mAdapter!!.reset(ArrayList())
        val budget = FbBudget(mDatabase)
        mBudgetEditors = HashMap()
        listenerEditor?.remove()
        listenerEditor = budget.getBudgetEditors(mBudgetGid,
                object : OnEntryRead<BudgetEditor> {
                    override fun onRead(t: BudgetEditor) {
                        // Deletion rule: the owner's own entry is never deletable, and other
                        // entries lose the flag unless the current user is the owner. For example,
                        // owner "u1" viewing editor "u3" keeps its canDelete, but user "u2"
                        // viewing "u3" sets it to false.
                        if (mbudgetOwner != t.userGid) {
                            if (myPreferences?.userIdentifier != mbudgetOwner)
                                t.canDelete = false
                        } else
                            t.canDelete = false
                        mBudgetEditors[t.gid] = t
                        refreshContributorList()
                    }

                    // Redraws only when the removed editor was in the map, so deletes for unknown
                    // gids are ignored.
                    override fun onDelete(t: BudgetEditor) {
                        if (mBudgetEditors.containsKey(t.gid)) {
                            mBudgetEditors.remove(t.gid)
                            refreshContributorList()
                        }
                    }

                    // Errors are ignored, so the list keeps whatever it last showed.
                    override fun onError(error: ISAError) {
                    }

                }
        )
    }

    /**
     * Logs the share event, then builds an ACTION_SEND plain-text intent whose body is the budget
     * name, a newline and the link. The email field's current text is prefilled as recipient even
     * when empty, and the chooser lets the user pick the sending app.
     */
    private fun shareLinkByIntent(uri: Uri?) {
        AnalyticsEvents.logBudgetSharedLink(requireActivity().applicationContext)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mEmailInvite?.text.toString()))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_share_subject))
        sendIntent.putExtra(Intent.EXTRA_TEXT, budgetName + " \n" + uri)

        startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_share_via)))
    }

    /**
     * Builds the invite link first, then hands the email, budget gid, link and language resource
     * to ShareBudgetFunction.inviteUser. Every outcome ends in showMessageDialog, which also hides
     * the progress overlay that submitInviteEmail showed.
     */
    private fun inviteByEmail(inviteeUserEmail: String) {
        createInviteLink(object : GetUri {
            override fun onUriFount(uri: Uri?) {
                // DynamicLinkCallback passes null when link creation fails, so the invite is never
                // sent without a link.
                if (uri == null) {
                    showMessageDialog(getString(R.string.unable_to_create_url), getStr(R.string.error))
                    return
                }

                val shareBudget = ShareBudgetFunction()
                shareBudget.inviteUser(inviteeUserEmail,
                        mBudgetGid.toString(), uri.toString(),
                        getString(R.string.res_lang),
                        object : OnInviteUser {
                            override fun onInviteSuccess(message: String?) {
                                showMessageDialog(message
                                        ?: "", getStr(R.string.success))
                                // The input is cleared only on success, so after a failure the
                                // user can correct the address.
                                clearEmailInput()
                            }

                            override fun onInviteFailure(message: String?) {

                                showMessageDialog(message ?: "", getStr(R.string.error))
                            }
                        })
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        myPreferences = MyPreferences(context)
        mDatabase = FirebaseFirestore.getInstance()

        mISaveMoneyApplication = requireActivity().applicationContext as ISaveMoneyApplication
        prefBudgetEditors = mISaveMoneyApplication?.prefBudgetEditors ?: HashMap()

        // Keys match those put in by callers of newInstance; a missing key leaves the matching
        // field null.
        if (arguments != null) {
            mBudgetGid = arguments?.getString("budget_gid")
            mbudgetOwner = arguments?.getString("budget_owner")
            budgetName = arguments?.getString("budget_name")
        }

        hostActivityInterface.setTitleForFragment(getStr(R.string.invite), false)
        hostActivityInterface.setOptionButtons(intArrayOf())

        rootView = inflater.inflate(R.layout.fragment_invite_or_share, container, false)

        mContributorList = rootView?.findViewById<View>(R.id.contributor_list) as RecyclerView

        share_invite_link = rootView?.findViewById(R.id.share_invite_link)
        budget_name = rootView?.findViewById(R.id.budget_name)
        mEmailInvite = rootView?.findViewById(R.id.email_invite)
        addFromCircle = rootView?.findViewById(R.id.addFromCircle)
        inviteLink = rootView?.findViewById(R.id.inviteLink)
        rlProgress = rootView?.findViewById(R.id.rlProgress)

        val sharingBox = rootView?.findViewById<LinearLayout>(R.id.sharing_box)
        // Exact, case-sensitive match of owner against the current user; non-owners get the budget
        // editor title instead, and the box keeps its layout visibility.
        if (mbudgetOwner.equals(myPreferences!!.userIdentifier, false))
            sharingBox?.visibility = View.VISIBLE
        else
            hostActivityInterface.setTitleForFragment(getStr(R.string.budget_editor), false)

        return rootView
    }

    /**
     * The deep link carries the budget gid as its gid query parameter. The short link is built
     * asynchronously, and the callback is registered against the activity, so the Tasks API drops
     * it when that activity stops and the GetUri may then never be called.
     */
    private fun createInviteLink(uri: GetUri) {
        // The development flavour uses its own link domain
        val domainUriPrefix = if ("play" == "developement") "https://invites-dev.example"
        else "https://invites.example"

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://www.budget-app.example/?gid=$mBudgetGid"))
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(requireActivity(), DynamicLinkCallback(uri))
    }

    /**
     * Runs after onCreateView and before onResume, which matters because loadUser needs the
     * adapter created here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val contributors = ArrayList<BudgetEditor>()

        setupContributorList(mContributorList, contributors)

        budget_name?.text = "${getString(R.string.budget).capitalize()} " + budgetName

        // Suggestions are recomputed on every keystroke, and the add-from-circle button shows only
        // while the field is empty.
        mEmailInvite?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                addFromCircle?.visibility = if (mEmailInvite?.text.toString().isEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onInputTextChanged(s)
            }
        })

        // Starts with an empty list so no suggestions appear before the user types.
        myAdapter = PrefUserAdaptor(requireActivity(), android.R.layout.simple_dropdown_item_1line, ArrayList<String>())
        mEmailInvite?.setAdapter(myAdapter)

        inviteLink?.setOnClickListener {
            createInviteLink(object : GetUri {
                override fun onUriFount(uri: Uri?) {
                    if (uri == null) {
                        showMessageDialog(getString(R.string.unable_to_create_url), getStr(R.string.error))
                        return
                    }

                    shareLinkByIntent(uri)
                }
            })
        }

        share_invite_link?.setOnClickListener { submitInviteEmail() }
    }

    /**
     * Adapts the Dynamic Links task to GetUri: on success it forwards the short link, on failure
     * it logs the exception and forwards null, so the callback runs once per completion either
     * way.
     */
    private class DynamicLinkCallback(private val uriCallback: GetUri) : OnCompleteListener<ShortDynamicLink> {

        override fun onComplete(p0: Task<ShortDynamicLink>) {
            var shortLink: Uri? = null
            if (p0.isSuccessful) {
                shortLink = p0.result.shortLink
                val flowchartLink = p0.result.previewLink
            } else
                Log.e("flowchartLinkError", p0.exception?.message.toString())


            uriCallback.onUriFount(shortLink)
        }
    }

    fun onInputTextChanged(str: CharSequence?) {
        Log.d("AddEmail", str.toString())
        val names = ArrayList<String>()
        for (pref in prefBudgetEditors) {
            val user = pref.value
            Log.d("AddEmail", "Adding: ${user.user_email}")
            if (user.userGid == null || user.userGid == myPreferences!!.userIdentifier)
                continue

            if (user.user_email == null)
                continue

            // An empty input matches every remaining email, because contains("") is true.
            if (user.user_email!!.isNotEmpty() && str != null) {
                if (user.user_email!!.lowercase().contains(str.toString().lowercase())) {
                    names.add(user.user_email!!)
                    Log.d("AddEmail", "User: ${user.user_email}")
                }
            }
        }

        myAdapter = PrefUserAdaptor(requireActivity(), android.R.layout.simple_dropdown_item_1line, names)
        mEmailInvite?.setAdapter(myAdapter)
    }

    /**
     * Swipe-to-dismiss is wired but canDismiss always returns false, so rows never swipe away;
     * only taps on the remove_editor view act, after a confirmation dialog.
     */
    private fun setupContributorList(view: RecyclerView?, contributors: ArrayList<BudgetEditor>) {
        view!!.setHasFixedSize(true)
        view.layoutManager = LinearLayoutManager(activity)
        mAdapter = ContributorsAdapter(contributors, context, mbudgetOwner, mDatabase)
        view.adapter = mAdapter

        val listener = SwipeToDismissTouchListener(
                RecyclerViewAdapter(view),
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                    override fun canDismiss(position: Int): Boolean {
                        return false
                    }

                    override fun onDismiss(view: RecyclerViewAdapter, position: Int) {}
                })

        view.setOnTouchListener(listener)
        view.addOnScrollListener(listener.makeScrollListener() as RecyclerView.OnScrollListener)
        view.addOnItemTouchListener(SwipeableItemClickListener(activity,
                OnItemClickListener { clickedView, position ->
                    when (clickedView.id) {
                        R.id.remove_editor -> {
                            AlertDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.deleted))
                                    .setMessage(getString(R.string.delete_user_from_budget))
                                    .setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                                        val contributor = mAdapter!![position]
                                        // Only the Firestore document is removed here; the row
                                        // disappears when the snapshot listener's onDelete fires
                                        // and refreshContributorList runs.
                                        val mChangeBudget = FbBudget(mDatabase)
                                        mChangeBudget.removeEditor(contributor.gid)

                                    }
                                    .setNegativeButton(R.string.cancel_text, null)
                                    .create()
                                    .show()
                        }
                    }
                }))
    }

    /**
     * Rebuilds the whole list from the map and re-sorts it on every single read or delete, so
     * loading N editors triggers N full resets.
     */
    private fun refreshContributorList() {
        val contributors = ArrayList<BudgetEditor>()
        mBudgetEditors.forEach {
            contributors.add(it.value)
        }

        contributors.sortWith(EditorComparator)
        mAdapter!!.reset(contributors)
    }

    private fun clearEmailInput() {
        mEmailInvite?.setText("")
    }

    private fun submitInviteEmail() {
        var email = mEmailInvite!!.text.toString()
        email = email.lowercase().trim()
        when {
            email.isEmpty() -> Toast.makeText(requireContext().applicationContext,
                    getString(R.string.sign_in_email_empty), Toast.LENGTH_LONG).show()

            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> Toast.makeText(requireContext().applicationContext,
                    getString(R.string.invalid_email), Toast.LENGTH_LONG).show()
            else -> {
                rlProgress?.visibility = View.VISIBLE
                hideKeyboard(requireActivity())
                inviteByEmail(email)
            }
        }
    }

    /**
     * Also the single place that hides the progress overlay, so each invite path must end here to
     * leave the screen usable.
     */
    private fun showMessageDialog(message: String, title: String) {
        rlProgress?.visibility = View.GONE
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.button_ok)) { _, _ -> }
                .create()
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Paired with onStop: each return to the screen clears the list and re-reads editors through a
     * new listener.
     */
    override fun onResume() {
        super.onResume()
        loadUser()
    }

    override fun onStop() {
        super.onStop()
        // Stops Firestore updates while the screen is not visible.
        listenerEditor?.remove()
    }

    override fun onBackPressed(): Boolean {
        logThis("onBackPressed()")
        closeKeyboard()
        return true
    }

    companion object {

        /**
         * Expects a Bundle holding budget_gid, budget_owner and budget_name, which onCreateView
         * reads.
         */
        fun newInstance(b: Bundle?): InviteOrShareFragment {
            val instance = InviteOrShareFragment()
            instance.arguments = b
            return instance
        }
    }

    /**
     * Receives null when the short link could not be built.
     */
    interface GetUri {
        fun onUriFount(shortUri: Uri?)
    }

    /**
     * Success and failure both carry an optional message that is shown in a dialog, with null
     * shown as an empty string.
     */
    interface OnInviteUser {
        fun onInviteSuccess(message: String?)
        fun onInviteFailure(message: String?)
    }

}
