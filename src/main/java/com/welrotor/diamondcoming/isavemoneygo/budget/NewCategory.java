/*
 * Form for creating a new budget category or editing an existing one, chosen by the 'gid' argument
 * read in onCreateView. An empty gid means create; any other value means the category is loaded
 * from Firestore and later updated. onCreateView sets preferences, Firestore, the sorted sample
 * category names, the gid and the shared click animator, all before onViewCreated finds the fields
 * and wires the buttons. Typing in the title field offers up to five matching sample names, and
 * the speech, suggestion and calculator buttons fill fields through onActivityResult or
 * dialogResponse. saveSection, run from the save menu item, checks the title, copies the fields
 * into category and writes or updates it.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.Calculator;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxExtendedFragment;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.FormCategory;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.CustomArrayAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.SuggestionItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.ComboBoxComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.CustomAutoCompleteTextChangedListener;
import com.welrotor.diamondcoming.isavemoneygo.utils.CustomAutoCompleteView;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;
import app.log.analytics.AnalyticsEvents;
import app.ui.helpers.ExceptionIgnorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

public class NewCategory extends BaseFragment implements CustomAutoCompleteTextChangedListener.NoticeTextWatchListener {


    /**
     * The bundle becomes the fragment's arguments, and its 'gid' string selects edit mode.
     */
    public static NewCategory newInstance(Bundle data) {
        NewCategory ns = new NewCategory();
        ns.setArguments(data);
        return ns;
    }

    /**
     * Result of CCurrency.getCurrencyCode for the stored currency, set in onCreateView.
     */
    Locale locale;
    FirebaseFirestore firestore;
    private String tagText = "NewSection";
    private View view;
    private String sectionCode = "ism031";
    /**
     * Gid of the category being edited; empty when creating a new one.
     */
    private String categoryGid;

    private EditText categoryPicker;

    MyPreferences preferences;
    CustomAutoCompleteView titleField;
    EditText amountField;
    EditText commentField;
    /**
     * Model filled and stored by saveSection; in edit mode it is replaced by the copy read from
     * Firestore.
     */
    Category category;


    private ImageView speechButton;
    private ImageView suggestionButton;
    private ImageView clearButton;

    /**
     * Static, so all instances share one AnimatorSet. Each onCreateView loads it again, and the
     * click handlers retarget it to the tapped view before starting it.
     */
    static AnimatorSet clickAnimator;
    /**
     * Key received with an action-57 dialog result. It stays empty unless that result arrives and
     * is stored as category_root on save.
     */
    private String categoryRoot = "";

    @Override
    public String getTagText() {
        return tagText;
    }

    /**
     * Sample expense category names, sorted in onCreateView and searched by onInputTextChanged.
     */
    String[] sampleCategories;
    /**
     * Single entry the title adapter shows before any text is typed.
     */
    String[] placeholderSuggestions = new String[]{
            "Please search..."
    };

    /**
     * Replaced in onViewCreated by the global context's category suggestions, which loadTemplate
     * turns into picker items.
     */
    ArrayList<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();
    ISaveMoneyApplication app;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        category = new Category();

        // categoryGid was set in onCreateView, so it is never null here. An empty string selects
        // the 'new' title and anything else the 'update' title.
        hostActivityInterface.setTitleForFragment(getStr(categoryGid.equals("") ? R.string.new_category_title : R.string.update_category_title), false);
        // Asks the host for one option button, passed as the array {1}.
        hostActivityInterface.setOptionButtons(new int[]{1});
        suggestions = hostActivityInterface.getGlobalContext().mCategoriesSuggestionItems;

        titleField = (CustomAutoCompleteView) view.findViewById(R.id.title);
        amountField = (EditText) view.findViewById(R.id.amount);
        commentField = (EditText) view.findViewById(R.id.comment);
        calculatorButton = (ImageView) view.findViewById(R.id.calculator);


        // These views are looked up in the view field inflated by onCreateView.
        speechButton = (ImageView) this.view.findViewById(R.id.speech_item);
        suggestionButton = (ImageView) this.view.findViewById(R.id.suggestion_item);
        clearButton = (ImageView) this.view.findViewById(R.id.clear_btn);

        categoryPicker = (EditText) this.view.findViewById(R.id.pick_category);
        // The stored currency is split on '_' and must have at least two parts, as in 'en_US',
        // because both locales[0] and locales[1] are read.
        String[] locales = preferences.getCurrency().split("_");
        Currency currency = Currency.getInstance(new Locale(locales[0], locales[1]));

        // Each text change in the title field calls back into onInputTextChanged through this
        // listener.
        CustomAutoCompleteTextChangedListener myCustomAutoCompleteTextChangedListener = new CustomAutoCompleteTextChangedListener(getContext(), this);
        titleField.addTextChangedListener(myCustomAutoCompleteTextChangedListener);

        myAdapter = new CustomArrayAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line, placeholderSuggestions);

        titleField.setAdapter(myAdapter);

        Log.v("Category", "Category: " + categoryGid);
        // Only edit mode reads the stored category. Its fields arrive asynchronously and replace
        // whatever text the fields hold at that moment.
        if (!categoryGid.equals("")) {
            loadCategory();
        }


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleField.setText("");
            }
        });

        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retargets the shared animator to the tapped icon before each start.
                clickAnimator.setTarget(view);
                clickAnimator.start();
                startVoiceRecognition();
            }
        });

        suggestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAnimator.setTarget(view);
                clickAnimator.start();
                showCategoryPicker();
            }
        });

        // comboItems must exist before loadTemplate adds to it.
        comboItems = new ArrayList<>();
        loadTemplate();

        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Action 75 tags the calculator, and dialogResponse reads its result back under
                // the same code.
                bundle.putInt("action", 75);
                // An empty amount field starts the calculator at 0.0; otherwise the text is parsed
                // by Util.getDoubleFromTextEdit.
                bundle.putDouble("value", amountField.getText().toString().length() > 0 ? Util.getDoubleFromTextEdit(amountField.getText().toString()) : 0.0);

                Calculator.newInstance(bundle).show(getFragmentManager(), "calculator");
            }
        });


    }

    /**
     * Fetches the category by categoryGid. A null result or an error shows the update error toast
     * and sends the host to fragment 0 with an empty bundle.
     */
    private void loadCategory() {

        new FbCategory(firestore).get(categoryGid, new OnEntryRead<Category>() {

            @Override
            public void onRead(Category data) {


                if (data != null) {
                    // The fetched object is kept, so a later update sends back its other stored
                    // fields along with the ones saveSection sets.
                    category = data;

                    titleField.setText(data.title);
                    // Double.toString gives text such as '12.5', or '1.0E7' for ten million.
                    amountField.setText(Double.toString(data.amount));
                    commentField.setText(data.comment);

                } else {
                    Toast.makeText(getActivity(), R.string.update_income_error, Toast.LENGTH_LONG).show();
                    hostActivityInterface.gotoFragment(0, new Bundle());
                }
            }

            @Override
            public void onDelete(Category data) {

            }

            @Override
            public void onError(ISAError isaError) {
                Toast.makeText(getActivity(), R.string.update_income_error, Toast.LENGTH_LONG).show();
                hostActivityInterface.gotoFragment(0, new Bundle());
            }
        });

    }

    /**
     * Sorts comboItems with ComboBoxComparator and opens ComboBoxExtendedFragment tagged with
     * action 89, so the chosen name returns to dialogResponse and fills the title.
     */
    private void showCategoryPicker() {

        Bundle bundle = new Bundle();

        Collections.sort(comboItems, new ComboBoxComparator());

        bundle.putParcelableArrayList("listItems", comboItems);
        bundle.putInt("action", 89);
        bundle.putInt("cancelButton", R.string.cancel_text);

        ComboBoxExtendedFragment confirm = ComboBoxExtendedFragment.newInstance(bundle);
        confirm.show(getActivity().getSupportFragmentManager(), "categoryPicker");


    }


    @Override
    public void dialogResponse(Bundle bundle) {
        switch (bundle.getInt("action")) {
            case 57:
                 // Action 57 either asks for a new category, which opens FormCategory with null
                 // arguments, or returns a chosen value and key. The value is shown in
                 // categoryPicker and the key is kept as categoryRoot.
                 if (bundle.getBoolean("create", false)) {

                     FormCategory.newInstance(null).show(getActivity().getSupportFragmentManager(), "newCategory");

                 } else {
                     String  value = bundle.getString("value");
                     String  key = bundle.getString("key");

                     categoryPicker.setText(value);
                     categoryRoot = key;

                 }


                break;
            case 89:
                titleField.setText(bundle.getString("value"));
                break;
            case 75:

                // The calculator result arrives as a string and is put into the amount field
                // unchanged.
                String amount = bundle.getString("value");

                amountField.setText(amount);

                break;

        }

    }

    ArrayList<ComboBoxItem> comboItems;
    ImageView calculatorButton;

    public CustomArrayAdapter myAdapter; //Adapter for AutoCompleteTextView

    /**
     * Adds one picker item per suggestion, using its name, the key '-1' and false. Calling it
     * again would add every suggestion a second time.
     */
    public void loadTemplate() {
        for (SuggestionItem suggestion : suggestions) {

            ComboBoxItem item = new ComboBoxItem(suggestion.name, "-1", false);
            comboItems.add(item);


        }

    }

    /**
     * Uses only a successful result for request 22, and every result then passes to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("VOICE_TO_TEXT", "Fragment: " + requestCode + " : " + resultCode);
        // 22 is the speech recognition request
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {

            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry of the recognizer's result list becomes the title.
            String text = matches.get(0);
            titleField.setText(text);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the keyboard and returns true, reporting the back press as handled.
        Log.v("iSaveMoney", "New section consuming back button ");
        closeKeyboard();
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // preferences is assigned inside this expression and reused later by onViewCreated and
        // saveSection.
        locale = CCurrency.getCurrencyCode((preferences = new MyPreferences(getContext())).getCurrency());
        firestore = FirebaseFirestore.getInstance();
        sampleCategories = getResources().getStringArray(R.array.sample_expenses_category);
        app = (ISaveMoneyApplication) getGlobalApplication();
        // Sorted in natural String order, so matches in onInputTextChanged appear in that order.
        Arrays.sort(sampleCategories);

        if (getArguments() != null) {
            // A missing argument bundle and a missing 'gid' key both give an empty gid, which
            // means create mode.
            categoryGid = getArguments().getString("gid", "");
        } else {
            categoryGid = "";
        }
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_new_category, container, false);


        clickAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.property_alpha_animator);


        return view;
    }

    /**
     * Collects at most five sample names whose lowercase form contains the lowercase input,
     * keeping their sorted order, then installs a new adapter and updates button visibility. For
     * input 'ca' and the names 'Cable', 'Car' and 'Cash', all three match, and copyOfRange(items,
     * 0, 3) drops the two unused null slots.
     */
    @Override
    public void onInputTextChanged(CharSequence input, int i, int i2, int i3) {
        final String[] items = new String[5];

        int count = 0;
        for (String value : sampleCategories) {
            // Stops scanning once five matches are stored.
            if (count < 5) {
                if (input != null && value != null) {
                    try {

                        if (value.toLowerCase().contains(input.toString().toLowerCase())) {
                            items[count] = value;
                            count = count + 1;
                        }
                    } catch (NullPointerException e) {
                        Log.v("Pointernull", e.getMessage());
                    }

                }
            } else {
                break;
            }

        }


        // A NullPointerException here, such as from getActivity() while the fragment is detached,
        // is handed to ExceptionIgnorer.ignore, and the text change is otherwise dropped.
        try {
            myAdapter = new CustomArrayAdapter(getActivity().getApplicationContext(),
                    android.R.layout.simple_dropdown_item_1line, Arrays.copyOfRange(items, 0, count));
            titleField.setAdapter(myAdapter);
            this.updateButtonVisibility();
        } catch (NullPointerException e) {
            ExceptionIgnorer.ignore(e);
        }

    }

    /**
     * Launches free-form speech recognition with request code 22. If no activity can handle it, a
     * store page is opened instead and a throwable is reported through CrashReporter.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            startActivityForResult(intent, 22);
        } catch (ActivityNotFoundException a) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.googlequicksearchbox"));
            startActivity(i);
            CrashReporter.logThrowable(new Throwable("Speech Recognizer Not found"));
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The save action runs saveSection and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == R.id.action_save) {
            saveSection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Closes the keyboard and checks that the title is not empty, then fills category from the
     * fields. An empty gid writes a new category tied to the current budget and user and keeps the
     * id returned by write; otherwise the existing gid is reused for an update. The success toast
     * and the return to the list follow as soon as the call is issued, while a failure shows an
     * error toast later from the callback.
     */
    public void saveSection() {

        closeKeyboard();
        int errors = 0;
        try {
            if (titleField.getText().toString().equals("")) {
                titleField.setError(getStr(R.string.new_category_please_enter_title));
                errors = errors + 1;
            }
        } catch (Exception e) {
            CrashReporter.logThrowable(new Throwable("(NewExpenseCategory)Error while checking " + amountField.getText().toString() + " / " + titleField.getText().toString()));
            errors = errors + 1;
        }

        if (errors > 0) {

            Toast.makeText(getActivity(), getStr(R.string.new_category_correct_error_please), Toast.LENGTH_LONG).show();
            return;
        }

        MyPreferences p = new MyPreferences(getContext());
        FbCategory dataBase = new FbCategory(firestore);
        category.category_root = categoryRoot;
        category.title = titleField.getText().toString();
        category.amount = Util.getDoubleFromTextEdit(amountField.getText().toString());
        // originalAmount is set equal to amount on every save, updates included.
        category.originalAmount = category.amount;
        category.comment = commentField.getText().toString();

        if (categoryGid.equals("")) {
            // A new category belongs to the budget the application currently holds.
            category.budget_gid = app.getCurrentBudget().mBudget.gid;
            category.user_gid = p.getUserIdentifier();
            category.gid = dataBase.write(category, new OnEntryRead<Category>() {
                @Override
                public void onRead(Category category) {

                }

                @Override
                public void onDelete(Category category) {

                }

                @Override
                public void onError(ISAError error) {

                    Toast.makeText(getContext(), R.string.alert_error_save, Toast.LENGTH_SHORT).show();

                }
            });
            AnalyticsEvents.logCreateCategorySaved(getContext());
        } else {
            category.gid = categoryGid;
            dataBase.update(category, new OnEntryRead<Category>() {
                @Override
                public void onRead(Category category) {

                }

                @Override
                public void onDelete(Category category) {

                }

                @Override
                public void onError(ISAError error) {

                    Toast.makeText(getContext(), R.string.alert_error_save, Toast.LENGTH_SHORT).show();

                }
            });

        }

        Toast.makeText(getContext(), R.string.alert_save_success, Toast.LENGTH_SHORT).show();

        hostActivityInterface.popBackStackToList();

    }


    /**
     * Hides the speech and suggestion icons and shows the clear icon when the title has any text;
     * an empty or null title reverses this. onInputTextChanged calls it after each change.
     */
    void updateButtonVisibility() {
        if (titleField != null && titleField.getText() != null && titleField.getText().toString().length() > 0) {
            speechButton.setVisibility(View.GONE);
            suggestionButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            speechButton.setVisibility(View.VISIBLE);
            suggestionButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
    }

}
