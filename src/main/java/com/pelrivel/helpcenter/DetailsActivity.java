/*
 * Shows a detail screen whose toolbar title and subtitle line come from the launching intent's
 * "title" and "subtitle" extras. Below them is a vertical list fed from the shared
 * ContentStore.contentItems rather than from the intent.
 */
package com.pelrivel.helpcenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.adapter.ContentAdapter;
import com.pelrivel.helpcenter.utils.ContentStore;

public class DetailsActivity extends AppCompatActivity {
	private RecyclerView recyclerView;
	private TextView subtitleView;

	/**
	 * Must run after onCreate has looked up recyclerView, since it uses that field. Nested
	 * scrolling is switched off so the list does not take part in nested scrolling with an
	 * enclosing scroll container.
	 */
	private void setUpRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setNestedScrollingEnabled(false);
		ContentAdapter adapter = new ContentAdapter(this, ContentStore.contentItems);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityDetails);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String subtitle = intent.getStringExtra("subtitle");
		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(DrawableRes.upIndicator);
		getSupportActionBar().setTitle(title);
		// The view lookups follow setContentView, and setUpRecyclerView is called last because it
		// needs recyclerView already set.
		recyclerView = findViewById(IdRes.recyclerView);
		subtitleView = findViewById(IdRes.subtitleText);
		subtitleView.setText(subtitle);
		setUpRecyclerView();
	}

	/**
	 * Treats the toolbar's up arrow as a back press; returning true reports the navigation as
	 * handled.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
