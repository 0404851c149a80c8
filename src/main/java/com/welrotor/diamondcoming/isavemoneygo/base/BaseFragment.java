/*
 * Abstract base for the app's fragment screens. Each one names itself through getTagText, which
 * BaseActivity.addFragment also uses as its transaction and back-stack tag, and talks to its
 * activity through HostActivityInterface. onCreate binds that interface and onStart reports the
 * fragment as the selected one, so a host that doesn't implement it fails at creation. It also
 * bundles helpers for field errors, toasts, hiding the keyboard and loading drawables. It runs a
 * date-picker round trip: DatePickTool opens the dialog from a Bundle, onDateSet packs the chosen
 * date with the caller's action code, and dialogResponse receives it for subclasses to override.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

public abstract class BaseFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
	public abstract String getTagText();

	public abstract boolean onBackPressed();

	public boolean hasInitializedRootView = false;
	public HostActivityInterface hostActivityInterface;
	public List<Integer> imageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Log.v("FragsmentState", getTagText() + " Fragment onCreate");
		if (getActivity() instanceof HostActivityInterface)
			hostActivityInterface = (HostActivityInterface) getActivity();
		else
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
	}

	/**
	 * Returns an empty string instead of failing while the fragment is detached, so helpers like
	 * invalidateField still run without a context.
	 */
	public String getStr(int id) {
		if (getContext() == null)
			return "";
		else return getContext().getString(id);
	}

	public void refresh() {
	}

	public void invalidateField(EditText field) {
		field.setError(getStr(R.string.required));
	}

	public void validateField(EditText field) {
		field.setError(null);
	}

	/**
	 * Re-enables the layout before setting the error, since validateField switches error display
	 * off.
	 */
	public void invalidateField(TextInputLayout field) {
		field.setEnabled(true);
		field.setError(getStr(R.string.required));
	}

	public void validateField(TextInputLayout field) {
		field.setErrorEnabled(false);
		field.setError(null);
	}

	public void invalidateButtonField(Context context, String errorMessage) {

		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
	}

	public void logThis(String comment) {
		Log.v(getTagText(), comment);
	}

	/**
	 * Returns without effect when detached or when no view holds focus, because hiding the
	 * keyboard needs the window token of a focused view.
	 */
	public void closeKeyboard() {
		if (getActivity() == null)
			return;
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Unlike getStr, this needs an attached fragment, because getContext is used without a null
	 * check.
	 */
	public Drawable getDrawable(int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getContext().getResources().getDrawable(id, null);
		} else {
			return getContext().getResources().getDrawable(id);
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("FragsmentState", "Fragment onPause");

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("FragsmentState", "Fragment onStart");
		// Each time the fragment becomes visible, the host is told which fragment is current.
		hostActivityInterface.setSelectedFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Action code from the last DatePickTool call; onDateSet echoes it back so the receiver knows
	 * which request the date answers.
	 */
	int dialogAction;

	/**
	 * Bundle keys are action (int) and min_date, max_date and current_date (milliseconds), where a
	 * missing or zero date means unset. For example, current_date 0 opens on today, and min_date 0
	 * with max_date set limits only the upper end.
	 */
	public void DatePickTool(Bundle args) {
		this.dialogAction = args.getInt("action");

		Calendar currentCalendar = Calendar.getInstance();
		long startDateInMillis = args.getLong("min_date", 0);
		long endDateInMillis = args.getLong("max_date", 0);
		long selectedDate = args.getLong("current_date", 0);
		if (selectedDate != 0) {
			currentCalendar.setTimeInMillis(selectedDate);
		}

		// Calendar.MONTH is zero-based, so January is passed to the picker as 0.
		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
		Calendar guessedCalendar = Calendar.getInstance();

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(BaseFragment.this, year, month, day);
		datePickerDialog.setAccentColor(ContextCompat.getColor(requireContext(), R.color.accent));
		if (startDateInMillis != 0) {
			if (startDateInMillis > endDateInMillis)
				new Throwable("Min date should be less or equal to Max date");
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(startDateInMillis);
			datePickerDialog.setMinDate(startDate);
		}

		if (endDateInMillis != 0) {
			if (startDateInMillis > endDateInMillis)
				new Throwable("Min date should be less or equal to Max date");
			Calendar endDate = Calendar.getInstance();
			endDate.setTimeInMillis(endDateInMillis);
			datePickerDialog.setMaxDate(endDate);
		}

		// Action 55 also forbids dates before now, overriding any min_date supplied.
		if (this.dialogAction == 55) {
			datePickerDialog.setMinDate(Calendar.getInstance());
		}

		datePickerDialog.show(getChildFragmentManager(), "Datepickerdialog");
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int month, int day) {
		Bundle args = new Bundle();
		args.putInt("action", dialogAction);
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		dialogResponse(args);
	}

	/**
	 * Empty hook; subclasses override it to consume the picked date.
	 */
	public void dialogResponse(Bundle args) {

	}

	/**
	 * Needs an attached fragment, because getActivity is used without a null check.
	 */
	public Application getGlobalApplication() {
		return getActivity().getApplication();
	}
}
