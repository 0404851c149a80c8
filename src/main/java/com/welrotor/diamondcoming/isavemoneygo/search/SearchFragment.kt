/*
 * Runs a search screen: the user types a keyword, sees matching recent searches, and submits the
 * keyword to a dashboard activity. onCreateView binds the views, then onViewCreated wires the
 * listeners and the list and loads the recents. Each keystroke reloads the recents from
 * LocalSearchDataBase and filters them by the current text. Submitting updates or adds an entry in
 * the shared `searches` list, saves it, and starts the dashboard for a result. Each onResume first
 * checks the Firestore user document and may run a legacy scan, keeping the progress layout up
 * until that finishes.
 */
package com.welrotor.diamondcoming.isavemoneygo.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.gone
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.visible
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead
import com.welrotor.diamondcoming.isavemoneygo.models.User
import com.welrotor.diamondcoming.isavemoneygo.search.legacy.LegacyStorageCall
import com.welrotor.diamondcoming.isavemoneygo.search.legacy.OnScanComplete
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.LocalSearchDataBase
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.MySearches
import com.welrotor.diamondcoming.isavemoneygo.trash.TrashAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.firestore.FirebaseFirestore

import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents

import java.util.Date

class SearchFragment : BaseFragment() {
    lateinit var searchItem: EditText
    private var fragmentView: View? = null
    var rootView: View? = null
    lateinit var progressLayout: RelativeLayout
    lateinit var textSync: TextView
    private val tag = "SearchFragment"
    override fun getTagText() = tag
    private val logger = TaggedLogger(tag)
    /**
     * In-memory copy of the recent searches. getAllSearches replaces its contents from
     * localDatabase, while recordSearch, removeItem and search change it and then write the whole
     * list back.
     */
    private val searches: ArrayList<MySearches> = arrayListOf()

    /**
     * Lazy, so requireActivity is first called in onViewCreated through getAllSearches, when the
     * fragment is attached.
     */
    private val localDatabase: LocalSearchDataBase by lazy {
        LocalSearchDataBase(requireActivity())
    }
    private val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    private val preferences: MyPreferences by lazy {
        MyPreferences(requireContext())
    }
    private val searchAdapter = SearchAdapter(this, arrayListOf())

    fun getAdapter() = searchAdapter

    private val trashAdapter = TrashAdapter(this, arrayListOf())

    fun getMAdapter() = trashAdapter

    /**
     * Matches on trimmed text, ignoring case, so typing "Milk " when "milk" is stored refreshes
     * the stored entry's timestamp instead of adding a duplicate. The loop doesn't stop at the
     * first hit, so every matching entry is bumped.
     */
    private fun recordSearch() {
        var existed = false
        searches.forEach {
            if (it.searchText.equals(searchItem.text.toString().trim(), true)) {
                it.updatedOn = Date().time
                existed = true
            }
        }
        if (!existed) {
            searches.add(
                MySearches(
                    searchItem.text.toString().trim(),
                    Date().time
                )
            )
        }
        searchAdapter.notifyDataSetChanged()
        localDatabase.putRecants(searches)
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun saveSearches(searches: ArrayList<MySearches>) {
        localDatabase.putRecants(searches)
    }

    /**
     * An empty query keeps every entry. Otherwise a null searchText becomes "", so that entry
     * drops out. For example, "mi" keeps "Milk" and "Almond milk".
     */
    private fun filterSearches(searchText: String) {
        val filteredSearches = if (searchText.isNotEmpty()) {
            searches.filter { search ->
                val content = search.searchText ?: ""
                content.contains(searchText, ignoreCase = true)
            }
        } else {
            searches
        }

        // Sort the filtered list, most recently used first
        val sortedSearches = filteredSearches.sortedByDescending {
            it.updatedOn
        }

        searchAdapter.refreshData(sortedSearches)
    }

    /**
     * Uses `view`, so it must run after onCreateView has returned the layout, as it does from
     * onViewCreated.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext())
        view?.findViewById<RecyclerView>(R.id.rvSearch)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.rvSearch)?.adapter = searchAdapter
    }

    private fun showKeyboard() {
        searchItem.requestFocus()
        // Puts the caret at the end so typing appends to any text already there.
        searchItem.setSelection(searchItem.text.length)
        val imm =
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * The scan runs only when the user document has legacyDataSynced false; the `!!` throws if
     * that field is null. After a successful scan the flag is set and written back, so later
     * resumes skip the scan. A failed scan leaves the flag alone, so the scan runs again on the
     * next resume. Every branch hides the progress layout and shows the keyboard.
     */
    private fun syncLegacyData() {
        progressLayout.visible()
        val fbUser = FbUser(firestore)
        fbUser.get(preferences.getUserIdentifier(), object : OnDocRead<User> {
            override fun onError(e: ISAError?) {
                progressLayout.gone()
                showKeyboard()
            }

            override fun onRead(user: User) {
                if (!user.legacyDataSynced!!) {
                    LegacyStorageCall().doScan(object : OnScanComplete {
                        override fun error(value: Int) {
                            progressLayout.gone()
                            showKeyboard()
                        }

                        override fun isSync(success: Boolean) {
                            if (success) {
                                user.legacyDataSynced = true
                                fbUser.update(user)
                                progressLayout.gone()
                                showKeyboard()
                            } else {
                                showKeyboard()
                                progressLayout.gone()
                            }
                        }
                    })
                } else {
                    progressLayout.gone()
                    showKeyboard()
                }
            }
        })
    }

    /**
     * Discards any unsaved in-memory changes by reloading from localDatabase. The adapter first
     * gets the full list, then filterSearches replaces it with the filtered, newest-first list for
     * the current text.
     */
    fun getAllSearches() {
        searches.clear()
        searches.addAll(localDatabase.recent)
        searchAdapter.refreshData(searches)
        filterSearches(searchItem.text.toString().trim())
    }

    fun goToSearch(s: String?) {
        // Setting the text fires the TextWatcher, which reloads and filters the recents before the
        // dashboard opens.
        searchItem.setText(s)
        val dashboardIntent =
            Intent().setClassName(requireActivity(), "com.welrotor.diamondcoming.isavemoneygo.dashboard.DashboardActivity")
        // 5102 opens the search results page of the dashboard
        dashboardIntent.putExtra(
            "PAGE_TO_OPEN",
            5102
        )
        dashboardIntent.putExtra("SEARCH_RESULTS_KEYWORD", s)
        // 1010 is the request code handled in onActivityResult
        startActivityForResult(
            dashboardIntent,
            1010
        )
    }

    /**
     * Needs the lateinit searchItem, so it must run after onCreateView.
     */
    fun listeners() {
        view?.findViewById<ImageButton>(R.id.pressedSearch)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                recordSearch()
                goToSearch(searchItem.text.toString().trim())
            }
        })

        searchItem.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The search button is shown only while the trimmed text is non-blank, so a click
                // always records a non-empty keyword.
                if (searchItem.text.toString().trim().isNotEmpty()) {
                    view?.findViewById<ImageButton>(R.id.pressedSearch)?.visible()

                } else {
                    view?.findViewById<ImageButton>(R.id.pressedSearch)?.gone()

                }
                getAllSearches()
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        searchItem.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // DONE and NEXT both submit. Blank text still returns true, so the action is
                // consumed and nothing else happens.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT
                ) {
                    if (searchItem.text.toString().trim().isNotEmpty()) {
                        recordSearch()
                        goToSearch(searchItem.text.toString().trim())
                    }

                    return true
                }
                return false
            }

        })
        view?.findViewById<ImageView>(R.id.backPress)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                requireActivity().onBackPressed()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the result code, because recordSearch and search saved new timestamps
        // before the dashboard opened.
        if (requestCode == 1010) {
            getAllSearches()
        }

    }

    /**
     * Closes the keyboard and returns true on every call.
     */
    override fun onBackPressed(): Boolean {
        logThis("onBackPressed()")
        closeKeyboard()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the items already in the menu, so this screen shows no option items.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binds the lateinit views here because onViewCreated and onResume use them right after.
        fragmentView = inflater.inflate(R.layout.activity_search, container, false)
        searchItem = fragmentView!!.findViewById(R.id.searchItem)
        progressLayout = fragmentView!!.findViewById(R.id.progressLayout)
        textSync = fragmentView!!.findViewById(R.id.textSync)
        setHasOptionsMenu(true)

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Hides the keyboard before the fragment leaves the foreground, using the field's window
        // token.
        hideKeyboard(searchItem)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen does a Firestore read and may show
        // the progress layout again.
        syncLegacyData()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("DashboardActivity", tag, requireContext())
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("DashboardActivity", tag, requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: listeners and the RecyclerView adapter are set before getAllSearches
        // pushes data into the list.
        hostActivityInterface.setTitleForFragment(getStr(R.string.search), true)
        listeners()
        setupRecyclerView()
        getAllSearches()
    }

    /**
     * Matches by updatedOn timestamp, not by text. If several entries share a timestamp, only the
     * last matching index is removed. A null entry or no match removes nothing, but the list is
     * still saved and reloaded.
     */
    fun removeItem(entry: MySearches?) {
        var indexToBeDeleted = -1
        searches.forEachIndexed { index, recentSearch ->
            val date = recentSearch.updatedOn
            if (entry != null && date == entry.updatedOn) {
                indexToBeDeleted = index
            }
        }
        if (indexToBeDeleted != -1) {
            searches.removeAt(indexToBeDeleted)
        }
        saveSearches(searches)
        getAllSearches()
    }

    fun search(entry: MySearches?) {
        searches.forEach {
            // Exact, case-sensitive comparison, unlike recordSearch. A null entry matches entries
            // whose searchText is null and then navigates with an empty keyword.
            if (it.searchText == entry?.searchText) {
                it.updatedOn = Date().time
            }
        }
        saveSearches(searches)
        goToSearch(entry?.searchText ?: "")
    }

    companion object {
        /**
         * The bundle, which may be null, becomes the fragment's arguments as given.
         */
        fun newInstance(bundle: Bundle?): SearchFragment {
            val fragment = SearchFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
