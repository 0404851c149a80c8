/*
 * Hosts the app's pages as fragments swapped into one content container, and picks the first page
 * from the extras that launch() puts on the intent. onCreate reads a page code and a drawer flag.
 * Drawer codes go through openDrawerFragment, and all other codes go through openFragmentForPage
 * with the passed bundle. Both routes add the chosen fragment to the back stack. Fragments then
 * call back through the host interface to register as current, set the title and choose which
 * toolbar menu items are visible, by index into mActionButton. A back press notifies the current
 * fragment first, then pops one back-stack entry, or finishes the activity when only one page is
 * left.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.crash.CrashReporter
import app.log.TaggedLogger
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication
import com.welrotor.diamondcoming.isavemoneygo.NavigationDrawerRecyclerView
import com.welrotor.diamondcoming.isavemoneygo.accounts.AccountFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.NewPayee
import com.welrotor.diamondcoming.isavemoneygo.accounts.NewPayer
import com.welrotor.diamondcoming.isavemoneygo.accounts.PayeeFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.PayerFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.TransferFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.AccDetailsFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.NewAccount
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetSectionFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsActiveFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.ConfigureBudgetFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.CopyBudgetFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.DayBookFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.LabelsFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.NewCategory
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense
import com.welrotor.diamondcoming.isavemoneygo.budget.NewIncome
import com.welrotor.diamondcoming.isavemoneygo.budget.SplitCategoryFragment
import com.welrotor.diamondcoming.isavemoneygo.budget.TransactionsFragment
import com.welrotor.diamondcoming.isavemoneygo.charts.AnalyticsFragment
import com.welrotor.diamondcoming.isavemoneygo.collaborators.InviteOrShareFragment
import com.welrotor.diamondcoming.isavemoneygo.exportCsv.ConsolidatedReportFragment
import com.welrotor.diamondcoming.isavemoneygo.exportCsv.ExportBudgetFragment
import com.welrotor.diamondcoming.isavemoneygo.login.UserProfileFragment
import com.welrotor.diamondcoming.isavemoneygo.maintenance.BackupFilesFragment
import com.welrotor.diamondcoming.isavemoneygo.recurringtransaction.RecurringTransactionsFragment
import com.welrotor.diamondcoming.isavemoneygo.search.SearchFragment
import com.welrotor.diamondcoming.isavemoneygo.search.SearchResultsFragment
import com.welrotor.diamondcoming.isavemoneygo.support.SettingsFragment
import com.welrotor.diamondcoming.isavemoneygo.support.SupportFragment
import com.welrotor.diamondcoming.isavemoneygo.support.ToolsFragment
import com.welrotor.diamondcoming.isavemoneygo.trash.TrashFragment
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.firestore.FirebaseFirestore

class DashboardActivity : BaseActivity(), HostActivityInterface,
    BaseForm.OnFragmentInteractionListener, NavigationDrawerRecyclerView.NavigationDrawerCallbacks {
    /**
     * The fragment that last called setSelectedFragment. Back presses and dialog results are
     * forwarded to it, and it stays null until a fragment registers.
     */
    private var currentFragment: BaseFragment? = null
    private var preferences: MyPreferences? = null
    var mDatabase: FirebaseFirestore? = null
    /**
     * Set to true in onCreate only when the launch intent carries IS_DRAWER true.
     */
    var isDrawerOption = false
    lateinit var toolbar: Toolbar
    /**
     * Holds the last title given to setTitleForFragment; restoreActionBar puts it back when the
     * options menu is rebuilt.
     */
    private var title: CharSequence = ""
    /**
     * Menu item switches addressed by list position: setOptionButtons flags entries as visible,
     * and updateMenuVisibility copies each status onto the inflated menu.
     */
    var mActionButton: ArrayList<ActionButton> = ArrayList<ActionButton>()
    var appLogger = TaggedLogger("DashboardActivity")
    private fun closeScreen() {
        finish()
    }

    /**
     * Puts back the stored title only when a current fragment with a non-null tagText exists;
     * otherwise the action bar keeps whatever title it already has.
     */
    private fun restoreActionBar() {
        val actionBar = supportActionBar
        val title = title.toString()
        if (currentFragment == null || currentFragment!!.tagText == null) {
            return
        }
        actionBar!!.title = title
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * Resets every entry to hidden, so each setOptionButtons call replaces the visible set instead
     * of adding to it.
     */
    private fun clearOptionButtons() {
        for (actionButton in mActionButton) {
            actionButton.status = false
        }
    }

    /**
     * Entries whose id has no item in the inflated menu are skipped, so such an entry never throws
     * here.
     */
    private fun updateMenuVisibility(menu: Menu) {
        for (item in mActionButton) {
            val menuItem = menu.findItem(item.id)
            if (menuItem != null) {
                menuItem.isVisible = item.status
            }
        }
    }

    /**
     * The positions in this list are the indices fragments pass to setOptionButtons: for example 1
     * is save, 8 is edit, 13 is action_consume and 14 is action_upgrade. Inserting or reordering
     * entries therefore changes what every caller's index means. Settings and about start visible,
     * but onCreate's empty setOptionButtons() call hides them right away.
     */
    private fun initActionButtons() {
        mActionButton = ArrayList()
        mActionButton.add(ActionButton("settings", R.id.action_settings, true))
        mActionButton.add(ActionButton("save", R.id.action_save, false))
        mActionButton.add(ActionButton("next", R.id.action_next, false))
        mActionButton.add(ActionButton("sort", R.id.action_sort, false))
        mActionButton.add(ActionButton("swap", R.id.action_swap, false))
        mActionButton.add(ActionButton("pie", R.id.action_pie_chart, false))
        mActionButton.add(ActionButton("monthgraph", R.id.action_monthly_graph, false))
        mActionButton.add(ActionButton("about", R.id.action_about, true))
        mActionButton.add(ActionButton("edit", R.id.action_edit, false))
        mActionButton.add(ActionButton("allDone", R.id.action_all_done, false))
        mActionButton.add(ActionButton("Payees", R.id.action_payees, false))
        mActionButton.add(ActionButton("Payers", R.id.action_payers, false))
        mActionButton.add(ActionButton("Accounts", R.id.action_accounts, false))
        mActionButton.add(ActionButton("Consume", R.id.action_consume, false))
        mActionButton.add(ActionButton("Consume", R.id.action_upgrade, false))
        mActionButton.add(ActionButton("Transfer", R.id.action_transfer, false))
        mActionButton.add(ActionButton("Archive", R.id.action_archive, false))
        mActionButton.add(ActionButton("Delete", R.id.action_delete, false))
        mActionButton.add(ActionButton("person_add", R.id.action_person_add, false))
        mActionButton.add(ActionButton("more", R.id.action_more, false))
        mActionButton.add(ActionButton("monthly", R.id.action_monthly, false))
        mActionButton.add(ActionButton("biweekly", R.id.action_biweekly, false))
        mActionButton.add(ActionButton("weekly", R.id.action_weekly, false))
    }

    // Opens the page chosen from the navigation drawer; unknown codes open nothing
    private fun openDrawerFragment(page: Int) {
        var f: BaseFragment? = null
        setDrawerState(false)
        // These codes overlap those of openFragmentForPage: 4 opens BudgetsActiveFragment here but
        // NewIncome there, so the IS_DRAWER extra decides which mapping applies.
        if (page == 4) {
            f = BudgetsActiveFragment.newInstance()
        } else if (page == 223) {
            f = TransactionsFragment.newInstance()
        } else if (page == 9) {
            f = RecurringTransactionsFragment.newInstance()
        } else if (page == 10) {
            f = AnalyticsFragment.newInstance()
        } else if (page == 334) {
            f = ConsolidatedReportFragment.newInstance()
        } else if (page == 335) {
            f = LabelsFragment.newInstance()
        } else if (page == 336) {
            f = SettingsFragment.newInstance()
        } else if (page == 337) {
            f = ToolsFragment.newInstance()
        } else if (page == 338) {
            f = TrashFragment.newInstance(Bundle())
        } else if(page == 339) {
            f = SupportFragment.newInstance()
        }else if (page == 341) {
            f = UserProfileFragment.newInstance()
        } else if (page == 342) {
            f = AccountFragment.newInstance()
        } else if (page == 343) {
            f = PayeeFragment.newInstance()
        } else if (page == 344) {
            f = PayerFragment.newInstance()
        } else {
            return
        }
        // f is non-null here, because every branch that reaches this line has assigned it.
        addFragment(supportFragmentManager, f!!, R.id.main_content)
    }

    // Opens a form or detail page by its code; unknown codes open nothing
    private fun openFragmentForPage(page: Int, bundle: Bundle) {
        var f: BaseFragment? = null
        setDrawerState(false)
        // The bundle only reaches factories that take one. Codes 122, 146 and 147 ignore it, and
        // 102 always configures the "current" budget.
        if (page == 24) {
            f = NewPayee.newInstance(bundle)
        } else if (page == 25) {
            f = NewPayer.newInstance(bundle)
        } else if (page == 26) {
            f = NewAccount.newInstance(bundle)
        } else if (page == 5) {
            f = NewCategory.newInstance(bundle)
        } else if (page == 3) {
            f = NewExpense.newInstance(bundle)
        } else if (page == 4) {
            f = NewIncome.newInstance(bundle)
        } else if (page == 116) {
            f = SplitCategoryFragment.newInstance(bundle)
        } else if (page == 93) {
            f = AccDetailsFragment.newInstance(bundle)
        } else if (page == 90) {
            f = TransferFragment.newInstance(bundle)
        } else if (page == 122) {
            f = BackupFilesFragment.newInstance()
        } else if (page == 102) {
            f = ConfigureBudgetFragment.newInstance("current")
        } else if (page == 17) {
            f = BudgetSectionFragment.newInstance(bundle)
        } else if (page == 115) {
            f = DayBookFragment.newInstance(bundle)
        } else if (page == 7) {
            // Reads the current id from preferences, which onCreate assigns before any page is
            // opened from the intent.
            f = CopyBudgetFragment.newInstance(preferences!!.currentId)
        } else if (page ==  SEARCH){
            f  = SearchFragment.newInstance(Bundle())
        } else if (page ==  SEARCH_RESULTS){
            // The keyword comes from the activity's launch intent, not from the bundle argument. A
            // SEARCH_RESULTS request made later therefore reuses the original intent's keyword, or
            // null if that intent had none.
            f  = SearchResultsFragment()
            val searchBundle = Bundle()
            searchBundle.putString(SEARCH_RESULTS_KEYWORD, intent.getStringExtra(SEARCH_RESULTS_KEYWORD))
            f.arguments = searchBundle
        } else if (page == 146) {
            f = ExportBudgetFragment.newInstance()
        } else if (page == 147) {
            // Opens the same fragment as drawer code 334.
            f = ConsolidatedReportFragment.newInstance()
        }  else if (page ==  142){
            f = InviteOrShareFragment.newInstance(bundle)
        } else {
            return
        }
        addFragment(
            supportFragmentManager, f!!, R.id.main_content
        )
    }

    /**
     * Fade-animated variant used by both page routers; a null manager turns the whole chain into a
     * no-op. tagText serves as both the fragment tag and the back-stack name, and each call adds
     * one back-stack entry, which popBackStack later counts.
     */
    fun addFragment(manager: FragmentManager?, f: BaseFragment, where: Int) {
        appLogger.debug("Adding fragment " + f.tagText)
        manager?.beginTransaction()
            ?.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            ?.replace(where, f, f.tagText)
            ?.addToBackStack(f.tagText)
            ?.commit()
    }

    /**
     * Variant that fragments call directly. Slide animations are optional, and
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved. Any exception is sent to CrashReporter instead of propagating.
     */
    override fun addFragment(fragment: BaseFragment, slide: Boolean) {
        try {
            val f : BaseFragment = fragment
            val transaction = supportFragmentManager.beginTransaction()
            if (slide) {
                transaction.setCustomAnimations(
                    R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left,
                    R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right
                )
            }
            transaction.replace(R.id.main_content, f, f.tagText)
            transaction.addToBackStack(f.tagText)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception){
            CrashReporter.logException(e)
        }

    }

    override fun backToPrevious() {
    }

    override fun getAccentColor(): Int {
        // Builds a fresh MyPreferences from globalContext on every call instead of using the
        // preferences field.
        val preferences = MyPreferences(globalContext)
        return getRecourseAccentColor(resources, preferences)
    }

    override fun getActivityActionBar(): ActionBar {
        // Throws if no support action bar is set; onCreate installs the toolbar as the action bar.
        return supportActionBar!!
    }

    override fun getISaveMoneyApplication(): ISaveMoneyApplication {
        return mISaveMoneyApplication
    }

    override fun gotoFragment(fragment: Int, bundle: Bundle) {
        openFragmentForPage(fragment, bundle)   }

    override fun gotoFragment(fragment: String?, bundle: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun hideTitle() {
    }

    override fun notifyDrawer() {
    }

    override fun onBackPressed() {
        appLogger.info("Back pressed")
        // The current fragment is told about the back press before the pop, so it can react while
        // it is still the registered page.
        if (currentFragment != null) {
            currentFragment!!.onBackPressed()
        }
        popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        preferences = MyPreferences(applicationContext)
        mDatabase = FirebaseFirestore.getInstance()
        // The application context is cast to ISaveMoneyApplication, so this throws unless the app
        // runs with that Application class.
        mISaveMoneyApplication = applicationContext as ISaveMoneyApplication
        toolbar = findViewById(R.id.my_awesome_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // initActionButtons must run before setOptionButtons, which indexes the list. The empty
        // call then hides every item until a fragment asks for its own.
        initActionButtons()
        setOptionButtons()
        // -1 means no page was requested; in that case nothing is added and the container stays
        // empty.
        if (intent.getIntExtra(PAGE_TO_OPEN, -1) != -1) {
            if (intent.getBooleanExtra(IS_DRAWER, false)) {
                isDrawerOption = true
                openDrawerFragment(intent.getIntExtra(PAGE_TO_OPEN, -1))
            } else {
                var dataBundle = Bundle()
                // A missing DATA_TO_PASS extra, or an exception while reading it, falls back to an
                // empty bundle; the exception is discarded.
                try {
                    val b = intent.getBundleExtra(DATA_TO_PASS)
                    if (b != null) {
                        dataBundle = b
                    }
                } catch (e: Exception) {
                }
                openFragmentForPage(intent.getIntExtra(PAGE_TO_OPEN, -1), dataBundle)
            }
        }
    }

    /**
     * setOptionButtons calls invalidateOptionsMenu, which makes the system rebuild the menu
     * through this method, so visibility follows the latest status flags.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        restoreActionBar()
        updateMenuVisibility(menu)
        return true
    }

    override fun onFragmentInteraction(responseData: Bundle?) {
        // With no registered fragment the dialog result is dropped.
        if (currentFragment != null) {
            currentFragment!!.dialogResponse(responseData)
        }
    }

    override fun onNavigationDrawerItemSelected(fragmentId: Int, responseData: Bundle?) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        appLogger.debug("Menu selected $id")
        // The toolbar home button acts as back. Every item, home included, still goes on to the
        // superclass, whose result is returned.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun popBackStack() {
        if (supportFragmentManager == null) {
            finish()
            return
        }
        val stackSize = supportFragmentManager.backStackEntryCount
        appLogger.debug("stackSize: $stackSize")
        // Finishing at exactly one entry means the first page opened through addFragment is never
        // popped off to leave an empty container. Example: launch opens NewExpense (size 1), so
        // back finishes the activity; after one more addFragment (size 2), back pops to
        // NewExpense.
        if (stackSize == 1) {
            closeScreen()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun popBackStackToList() {
        onBackPressed()
    }

    override fun setDrawerState(lock: Boolean) {
        // Only the unlock case acts: it shows a back arrow whose clicks go through onBackPressed.
        // Passing true leaves the toolbar unchanged.
        if (!lock) {
            toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_baseline_arrow_back_custom)
            toolbar.setNavigationOnClickListener { onBackPressed() }

        }

    }

    override fun setHostTitle(s: String?) {
    }

    override fun setOptionButtons(vararg option: Int) {
        // Each vararg value is a position in mActionButton, not a menu id, so values outside 0..22
        // throw IndexOutOfBoundsException. Example: setOptionButtons(1, 8) clears all entries,
        // then shows save and edit.
        clearOptionButtons()
        Log.v("iSaveMoney", "Menu options : " + option.size)
        var x = 0
        while (x < option.size) {
            mActionButton[option[x]].status = true
            x++
        }
        invalidateOptionsMenu()
    }

    override fun setSelectedFragment(fragment: BaseFragment?) {
        currentFragment = fragment
    }

    /**
     * title must be non-null whenever an action bar exists, because the stored copy uses !!.
     * drawerHidden hides the whole action bar, not only the navigation icon.
     */
    override fun setTitleForFragment(title: String?, drawerHidden: Boolean) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = title
            actionBar.setDisplayShowHomeEnabled(true)
            this.title = title!!
            if (drawerHidden) {
                actionBar.hide()
            } else {
                actionBar.show()
            }
        }
    }
    /**
     * id must match an item in R.menu.main for status to affect anything; status decides whether
     * that item is shown.
     */
    class ActionButton(var tag: String, var id: Int, var status: Boolean)

    companion object {
        const val PAGE_TO_OPEN = "PAGE_TO_OPEN"
        const val DATA_TO_PASS = "DATA_TO_PASS"
        const val IS_DRAWER = "IS_DRAWER"
        /**
         * Page codes for openFragmentForPage, kept well apart from its other numeric codes.
         */
        const val SEARCH = 5101
        const val SEARCH_RESULTS = 5102
        const val SEARCH_RESULTS_CODE = 1010
        /**
         * Extra key for the search keyword, read from the launch intent when SEARCH_RESULTS is
         * opened.
         */
        const val SEARCH_RESULTS_KEYWORD = "SEARCH_RESULTS_KEYWORD"
        @JvmStatic
        fun launch(context: Context, data: Bundle, pageToOpen: Int, isDrawer: Boolean) {
            val intent = Intent(context, DashboardActivity::class.java)
            intent.putExtra(DATA_TO_PASS, data)
            intent.putExtra(PAGE_TO_OPEN, pageToOpen)
            intent.putExtra(IS_DRAWER, isDrawer)
            context.startActivity(intent)
        }
    }
}
