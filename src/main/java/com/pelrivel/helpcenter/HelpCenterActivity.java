/*
 * Hosts the help center: a toolbar with an up arrow and a search action, and one fragment
 * container holding either the section list or a search fragment. The section list is shown on
 * create and again whenever the search action view collapses. Tapping the search icon puts a fresh
 * search fragment in its place, and each change to the query text is forwarded to that fragment.
 * Every start also asks a SectionUpdater to refresh if stale.
 */
package com.pelrivel.helpcenter;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelrivel.helpcenter.database.PreferencesHelper;
import com.pelrivel.helpcenter.ui.SearchFragment2;
import com.pelrivel.helpcenter.ui.SectionListFragment;
import com.pelrivel.helpcenter.utils.SectionUpdater;

public class HelpCenterActivity extends AppCompatActivity {
	/**
	 * Set only when the search icon is tapped; until then it is null, so query changes are
	 * dropped.
	 */
	private SearchFragment2 searchFragment;

	/**
	 * Finishes explicitly after the default back handling, so back and the toolbar up arrow both
	 * close this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityHelpCenter);
		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(DrawableRes.upIndicator);
		replaceFragment(IdRes.fragmentContainer, new SectionListFragment(), "Fr_Main", "Fr_Main");

		// Initialising here matters because onCreate always precedes onStart, where the stale
		// check runs.
		PreferencesHelper.init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v("menuCalled", "Fragment 3");
		getMenuInflater().inflate(MenuRes.mainMenu, menu);

		MenuItem searchItem = menu.findItem(IdRes.actionSearch);

		SearchView searchView = (SearchView) searchItem.getActionView();
		EditText txtSearch = searchView
				.findViewById(IdRes.searchEditText);

		// Query changes go only to the current search fragment; returning false leaves the
		// SearchView's default handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {
				if (query != null) {
					if (searchFragment != null) {
						searchFragment.onQueryChanged(query);
					}
				}
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting just drops focus from the field, since results already follow each
				// text change.
				searchView.clearFocus();
				return false;
			}
		});

		// Expanding is allowed unchanged; collapsing swaps a new section list fragment back into
		// the container.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				replaceFragment(IdRes.fragmentContainer, new SectionListFragment(), "Fr_Main", "Fr_Main");
				return true; // Return true to collapse action view
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap creates a new search fragment and keeps it in searchFragment, so later
				// text changes reach it.
				searchFragment = new SearchFragment2();
				replaceFragment(IdRes.fragmentContainer, searchFragment, "Fr_Search", "Fr_Search");
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, after onCreate has set up PreferencesHelper.
		new SectionUpdater(this).refreshIfStale();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Commits without adding a back stack entry, so back leaves the activity rather than returning
	 * to the previous fragment.
	 */
	protected void replaceFragment(int containerId, Fragment fragment, String tag, String backStackTag) {
		// Swap the fragment shown in the container under the given tag
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
	}
}
