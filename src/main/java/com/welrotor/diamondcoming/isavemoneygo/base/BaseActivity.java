/*
 * Shared base for the app's activities. It swaps BaseFragment screens into a container, with
 * optional slide animations and a back-stack entry each time, and shows and hides one reusable,
 * non-cancelable spinner dialog. It maps the theme number stored in MyPreferences to a style, a
 * toolbar colour and an accent colour, and forwards analytics events. Theme numbers 1 to 4 select
 * specific resources, and any other number falls back to the default ones.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import app.crash.CrashReporter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
	public ISaveMoneyApplication mISaveMoneyApplication;
	public List<Integer> imageList;
	public FirebaseAnalytics mFirebaseAnalytics;

	public ISaveMoneyApplication getGlobalContext() {
		return mISaveMoneyApplication;
	}

	/**
	 * Id of the container view that fragments are placed into.
	 * Subclasses override this; the base returns 0.
	 *
	 * @return int container view id
	 */
	protected int getLayoutResourceId() {
		return 0;

	}

	public boolean getFileAccessPerm() {
		return true;
	}

	/**
	 * Replaces whatever is in the container given by getLayoutResourceId with the fragment and
	 * records a back-stack entry named by its tag, so Back restores the previous screen. Any
	 * exception, such as a commit after the activity's state is saved, goes to CrashReporter
	 * instead of crashing the app.
	 */
	public void addFragment(BaseFragment fragment, boolean animate) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (animate) {
				ft.setCustomAnimations(
						R.anim.fragment_slide_in_left,
						R.anim.fragment_slide_out_left,
						R.anim.fragment_slide_in_right,
						R.anim.fragment_slide_out_right);
			}

			ft.replace(getLayoutResourceId(), fragment,
					fragment.getTagText());
			ft.addToBackStack(fragment.getTagText());
			ft.commit();
		} catch (Exception ex) {
			CrashReporter.logException(ex);
		}
	}

	/**
	 * One dialog is reused by every show call, so its style and non-cancelable setting are fixed
	 * when it is first created, and later calls only change the message.
	 */
	protected ProgressDialog pDialog;

	/**
	 * Shows a {link ProgressDialog} with given message
	 */
	protected void showProgressDialog(String message) {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(message);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);


		} else {
			pDialog.setMessage(message);
		}
		pDialog.show();
	}

	/**
	 * Used to dismiss the busy indicator
	 */
	protected void dismissProgressDialog() {

		// Does nothing if the dialog was never created or is already hidden.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Picks the accent colour for the stored theme; from API 23 the theme-aware getColor overload
	 * is used. On API 23 and above, themes 2 and 3 both give accent_2, while below it theme 3
	 * gives accent_3. For example, theme 4 gives accent_5 on either path and theme 0 gives accent.
	 */
	public int getRecourseAccentColor(Resources res, MyPreferences pref) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (pref.getChooseTheme() == 1)
				return res.getColor(R.color.accent_1, null);
			else if (pref.getChooseTheme() == 2 || pref.getChooseTheme() == 3)
				return res.getColor(R.color.accent_2, null);
			else if (pref.getChooseTheme() == 4)
				return res.getColor(R.color.accent_5, null);

			else
				return res.getColor(R.color.accent, null);
		} else {
			if (pref.getChooseTheme() == 1)
				return res.getColor(R.color.accent_1);
			else if (pref.getChooseTheme() == 2)
				return res.getColor(R.color.accent_2);
			else if (pref.getChooseTheme() == 3)
				return res.getColor(R.color.accent_3);
			else if (pref.getChooseTheme() == 4)
				return res.getColor(R.color.accent_5);
			else
				return res.getColor(R.color.accent);
		}
	}

	/**
	 * The chosen theme's primary colour, for a toolbar the screen colours itself.
	 */
	public int setToolbarColor(Resources res, MyPreferences pref) {
		// The nested ternary resolves a colour resource id first, e.g. theme 3 gives primary_3 and
		// theme 4 gives accent_5. ResourcesCompat then turns it into a colour int across API
		// levels.
		int color = pref.getChooseTheme() == 1 ? R.color.primary_1 : pref.getChooseTheme() == 2 ? R.color.primary_2
				: pref.getChooseTheme() == 3 ? R.color.primary_3 : pref.getChooseTheme() == 4 ? R.color.accent_5 : R.color.primary;
		return ResourcesCompat.getColor(res, color, null);
	}

	/**
	 * Logs an analytics event; the screen sets mFirebaseAnalytics first.
	 */
	public void eventLog(String name, Bundle params) {
		mFirebaseAnalytics.logEvent(name, params);
	}

	/**
	 * Applies the chosen theme, before super.onCreate; any other theme number is orange.
	 */
	public void setTheme(MyPreferences pref) {
		// The first matching number wins, e.g. 3 gives AppThemeBlue and 7 gives AppThemeOrange.
		setTheme(pref.getChooseTheme() == 1 ? R.style.AppThemeBlueGrey : pref.getChooseTheme() == 2 ? R.style.AppThemePurple
				: pref.getChooseTheme() == 3 ? R.style.AppThemeBlue : pref.getChooseTheme() == 4 ? R.style.AppThemeBlack : R.style.AppThemeOrange);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
