/*
 * Gives access to stored sections through the shared AppDatabase DAO. getAllSections returns the
 * LiveData built once in the constructor. insert replaces everything stored with one section: a
 * background task deletes all rows, and only when it finishes does a second task insert the new
 * section.
 */
package com.pelrivel.helpcenter.database;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.pelrivel.helpcenter.dao.SectionDao;
import com.pelrivel.helpcenter.model.Section;

import java.util.List;

public class SectionRepository {

	private LiveData<List<Section>> allSections;
	private SectionDao dao;
	public SectionRepository(Application application) {
		AppDatabase db = AppDatabase.getInstance(application);
		dao = db.getDao();
		allSections = dao.getAllSections();
	}

	public LiveData<List<Section>> getAllSections() {
		return allSections;
	}

	public void insert(Section section) {
		new ClearAndInsertTask(dao, section).execute();
	}

	private static class InsertTask extends AsyncTask<Section, Void, Void> {

		private SectionDao dao;

		InsertTask(SectionDao dao) {
			this.dao = dao;
		}

		@Override
		protected Void doInBackground(Section... params) {
			dao.insert(params[0]);
			return null;
		}
	}

	private static class ClearAndInsertTask extends AsyncTask<Void, Void, Void> {
		private SectionDao dao;
		private Section item;

		ClearAndInsertTask(SectionDao dao, Section item) {
			this.dao = dao;
			this.item = item;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			dao.deleteAll();
			return null;
		}

		/**
		 * Runs on the main thread once the delete has completed, which is what orders the insert
		 * after it.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			new InsertTask(dao).execute(item);
		}
	}
}
