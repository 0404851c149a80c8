/*
 * Shows a button-driven calculator over an EditText inside an AlertDialog, evaluates the typed
 * expression with EvalEx, and returns the formatted result through a ResultListener.
 * onCreateDialog reads "action", "position" and "value" from the arguments, seeds the display and
 * wires the buttons through setClickListner. Each button handler checks the expression's last
 * character and then calls addText, which edits the expression at the caret or selection and
 * writes it back to the display. The shared flags freshInput and pendingOperator tell addText
 * whether to reread the display and whether a key pressed after a result replaces it or continues
 * it. Apply evaluates once more and, only on success, sends a Bundle to the listener set by
 * setListener.
 */
package app.calculator;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.core.calculator.R;
import app.format.PriceFormatter;
import app.format.ResourceUtils;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.util.Objects;

public class CalculatorDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    Button backspaceButton;
    /**
     * Holds the last operator button pressed, '=' after a successful evaluation, or ' ' after
     * clearing or after addText has consumed the '=' state.
     */
    char pendingOperator;
    Float result, multiplier, multiplierCopy;
    int unitValue;
    /**
     * The text being edited; each edit writes it to the display, and the operator and point
     * handlers inspect its last character.
     */
    String currentNumber, expression;
    Button digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9,
            digitButton0, plusButton, minusButton, multiplyButton, divideButton, pointButton, clearButton, equalsButton;
    ResultListener listener;
    int cursorPosition;
    /**
     * While true, addText does not reread the display, so the first key replaces the "0.0" shown
     * at start or after clear instead of appending to it.
     */
    boolean freshInput;
    EditText display;
    int operandCount, unusedCount, unusedIndex;
    double initialValue;
    boolean resetPending;
    /**
     * Significant digits for every division, parsed from precisionSetting in onCreateDialog and
     * read by ScaledDivide at evaluation time.
     */
    int precision;
    private static int defaultPrecision = 10;
    Integer integerResult;
    private String precisionSetting = "10";

    public CalculatorDialog() {
        this(null);
    }

    /**
     * The context may be null, as with the no-argument constructor; onCreateDialog then falls back
     * to the activity.
     */
    public CalculatorDialog(Context context) {
        initialValue = 0.0;
        resetPending = false;
        freshInput = true;
        currentNumber = "";
        expression = "";
        integerResult = 0;
        result = 0f;
        multiplier = 1f;
        multiplierCopy = multiplier;
        unitValue = 1;
        unusedIndex = 0;
        unusedCount = 0;
        this.context = context;
    }

    /**
     * The arguments must carry "action" and may carry "position" and "value"; onCreateDialog reads
     * all three.
     */
    public static CalculatorDialog newInstance(Bundle arguments, Context context) {
        CalculatorDialog f = new CalculatorDialog(context);
        f.setArguments(arguments);
        return f;
    }

    /**
     * Inserts sign at the caret or over the selection and moves the caret after it. When minus is
     * true, a ")" is also written after sign. The three branches cover: a result just shown ('='),
     * a non-empty expression, and an empty one.
     */
    public void addText(String sign, Boolean minus, Boolean op) {
        int length = sign.length();
        // Resyncs with the display, which EditText editing can change, unless the input is fresh
        // and the shown text should be discarded.
        if (!this.freshInput)
            this.expression = this.display.getText().toString();
        this.freshInput = false;
        if (this.expression.length() != 0) {
            // Post-result path, entered only when pendingOperator is still '='; the operator
            // buttons overwrite it before calling, so this path is taken by digits and the point.
            if (this.pendingOperator == '=') {
                if (this.pendingOperator != '=')
                    return;
                // Clears the result state so the next key goes through the ordinary insert path.
                this.pendingOperator = ' ';
                this.cursorPosition = this.display.getSelectionStart();
                // Caret at the end with no selection, which listenerEqual leaves behind.
                if (this.cursorPosition == this.expression.length() && this.display.getSelectionStart() == this.display.getSelectionEnd()) {
                    if (!minus) {
                        if (!op) {
                            // A digit typed after a result starts a new number: with "12" shown,
                            // pressing 5 gives "5" rather than "125".
                            this.expression = sign;
                            this.display.setText(this.expression);
                            this.display.setSelection(length);
                            return;
                        }
                        // An operator continues from the result, e.g. "12" becomes "12+".
                        this.expression += sign;
                        this.display.setText(this.expression);
                        this.display.setSelection(this.expression.length());
                        return;
                    }
                    // Wraps the whole result, e.g. "12" with sign "-(" would give "-(12)".
                    int left = this.expression.length();
                    this.expression = sign + this.expression + ")";
                    this.display.setText(this.expression);
                    this.display.setSelection(length + left);
                    return;
                }
                // A selection is replaced by sign, and the caret goes right after the inserted
                // text.
                if (this.display.getSelectionStart() != this.display.getSelectionEnd()) {
                    int start = this.display.getSelectionStart();
                    int end = this.display.getSelectionEnd();
                    if (!minus) {
                        this.expression = this.expression.substring(0, start) +
                                sign + this.expression.substring(end);
                        this.display.setText(this.expression);
                        this.display.setSelection(start + length);
                        return;
                    }
                    this.expression = this.expression.substring(0, start) +
                            sign + ")" + this.expression.substring(end);
                    this.display.setText(this.expression);
                    this.display.setSelection(start + length);
                    return;
                }
                // No selection and caret not at the end, so sign is spliced in at the caret.
                this.cursorPosition = this.display.getSelectionStart();
                if (!minus) {
                    this.expression = this.expression.substring(0, this.cursorPosition) + sign + this.expression.substring(this.cursorPosition);
                    this.display.setText(this.expression);
                    // Unless the caret ended up one before the new end, it sits just after the
                    // inserted sign; otherwise it goes to the end.
                    if (this.cursorPosition != this.display.getText().length() - 1) {
                        this.display.setSelection(this.cursorPosition + length);
                        return;
                    }
                    this.display.setSelection(this.display.getText().length());
                    return;
                }
                this.expression = this.expression.substring(0, this.cursorPosition) + sign
                        + ")" + this.expression.substring(this.cursorPosition);
                this.display.setText(this.expression);
                this.display.setSelection(this.cursorPosition + length);
                return;
            }
            // Ordinary editing of a non-empty expression: the same replace-selection and
            // insert-at-caret steps as above, without the result handling.
            if (this.display.getSelectionStart() != this.display.getSelectionEnd()) {
                int start = this.display.getSelectionStart();
                int end = this.display.getSelectionEnd();
                if (!minus) {
                    this.expression = this.expression.substring(0, start) + sign + this.expression.substring(end);
                    this.display.setText(this.expression);
                    this.display.setSelection(start + length);
                    return;
                }
                this.expression = this.expression.substring(0, start) + sign + ")" + this.expression.substring(end);
                this.display.setText(this.expression);
                this.display.setSelection(start + length);
                return;
            }
            this.cursorPosition = this.display.getSelectionStart();
            if (!minus) {
                this.expression = this.expression.substring(0, this.cursorPosition) + sign + this.expression.substring(this.cursorPosition);
                this.display.setText(this.expression);
                if (this.cursorPosition != this.display.getText().length() - 1) {
                    this.display.setSelection(this.cursorPosition + length);
                    return;
                }
                this.display.setSelection(this.display.getText().length());
                return;
            }
            this.expression = this.expression.substring(0, this.cursorPosition) + sign
                    + ")" + this.expression.substring(this.cursorPosition);
            this.display.setText(this.expression);
            this.display.setSelection(this.cursorPosition + length);
            return;
        }
        // Empty expression, as after clear or at start with no initial value: sign simply becomes
        // the whole text.
        if (!minus) {
            this.expression += sign;
        } else {
            this.expression += sign + ")";
        }
        this.display.setText(this.expression);
        // Because the expression was empty, length is the end of sign and, with minus, lands
        // before the ")".
        this.display.setSelection(length);
    }

    /**
     * Receives a Bundle with "action" and "position" as passed in, and "value" as the formatted
     * result string.
     */
    public interface ResultListener {
        void onResult(Bundle args);
    }

    /**
     * Evaluates the display text, shows the result and leaves the dialog in the '=' state so the
     * next key either continues from the result or replaces it.
     */
    public void listenerEqual() {
        this.expression = this.display.getText().toString();
        try {
            // Precision 0 leaves the expression's own arithmetic unrounded; only the replaced
            // division rounds.
            Expression ast = new Expression(this.expression).setPrecision(0);
            // Registering "/" swaps the built-in division for one that rounds to precision
            // significant digits, e.g. 1/3 gives 0.3333333333 with precision 10.
            ast.addOperator(new ScaledDivide(this, Objects.requireNonNull(ast), "/", 30, true));
            // Plain notation keeps exponents off the display: 10/0.01 evaluates to 1E+3, which is
            // shown as "1000".
            String newNumber = ast.eval().toPlainString();
            this.display.setText(newNumber);
            this.expression = this.display.getText().toString();
            // False makes addText reread the display, so later edits start from the shown result.
            this.freshInput = false;
            this.pendingOperator = '=';
            this.display.setSelection(this.display.getText().length());
        } catch (Exception uhoh) {
            Toast.makeText(this.context, this.context.getString(R.string.invalid_expression), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same evaluation as listenerEqual, but reports success to the Apply button and sets
     * freshInput to true.
     */
    public boolean listenerEqualApply() {
        this.expression = this.display.getText().toString();
        try {
            Expression ast = new Expression(this.expression).setPrecision(0);
            ast.addOperator(new ScaledDivideApply(this, Objects.requireNonNull(ast), "/", 30, true));
            String newNumber = ast.eval().toPlainString();
            this.display.setText(newNumber);
            this.expression = this.display.getText().toString();
            this.freshInput = true;
            this.pendingOperator = '=';
            this.display.setSelection(this.display.getText().length());
            return true;
        } catch (Exception uhoh) {
            Toast.makeText(this.context, this.context.getString(R.string.invalid_expression), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    @Override
    public void onClick(View view) {
        Button b = (Button) view;
        Log.v("TAGS_VIEW", "TAGS_VIEW: " + ((Button) view).getText());

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.anim_bottom_sheet);
        set.setTarget(view);
        set.start();
        this.addText(b.getText().toString(), false, false);
    }

    private int action;
    private int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null)
            context = getActivity();
        // Echoed back unchanged in the result Bundle so the caller can tell which request the
        // value answers.
        action = getArguments().getInt("action");
        position = getArguments().getInt("position", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout parent = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_calculator, null);
        builder.setView(parent)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing reaches the listener when evaluation fails.
                        if (!listenerEqualApply())
                            return;
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", action);
                        bundle.putInt("position", position);
                        String text = display.getText().toString();
                        // Non-numeric display text is sent as "0.0" before formatting.
                        try {
                            Double.parseDouble(text);
                        } catch (NumberFormatException er) {
                            text = "0.0";
                        }
                        text = PriceFormatter.formatPrice(text);
                        bundle.putString("value", text);
                        // The result is only delivered if setListener was called before Apply.
                        if (listener != null)
                            listener.onResult(bundle);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without evaluating or notifying the listener.
                        CalculatorDialog.this.getDialog().cancel();
                    }
                });
        // Falls back to defaultPrecision and shows a toast when the setting is not an integer.
        try {
            precision = Integer.parseInt(precisionSetting);
        } catch (Exception certainFailure) {
            precision = defaultPrecision;
            Toast.makeText(context, "The specified precision is not a integer, change this in the settings.", Toast.LENGTH_SHORT).show();
        }
        display = parent.findViewById(R.id.calculator_display);
        // A non-zero initial value clears freshInput so the first key edits the shown number
        // instead of replacing it; a zero value keeps "0.0" replaceable.
        if (getArguments() != null) {
            initialValue = getArguments().getDouble("value", 0.0);
            if (initialValue != 0.0 && initialValue != 0.0)
                freshInput = false;
        }
        digitButton1 = parent.findViewById(R.id.button_1);
        digitButton2 = parent.findViewById(R.id.button_2);
        digitButton3 = parent.findViewById(R.id.button_3);
        digitButton4 = parent.findViewById(R.id.button_4);
        digitButton5 = parent.findViewById(R.id.button_5);
        digitButton6 = parent.findViewById(R.id.button_6);
        digitButton7 = parent.findViewById(R.id.button_7);
        digitButton8 = parent.findViewById(R.id.button_8);
        digitButton9 = parent.findViewById(R.id.button_9);
        digitButton0 = parent.findViewById(R.id.button_0);
        plusButton = parent.findViewById(R.id.button_plus);
        minusButton = parent.findViewById(R.id.button_minus);
        multiplyButton = parent.findViewById(R.id.button_multiply);
        divideButton = parent.findViewById(R.id.button_divide);
        pointButton = parent.findViewById(R.id.button_point);
        equalsButton = parent.findViewById(R.id.button_equals);
        clearButton = parent.findViewById(R.id.button_clear);
        backspaceButton = parent.findViewById(R.id.button_backspace);
        // The initial value is shown in plain notation at full double precision. For example,
        // 0.1 displays as "0.1".
        result = (float) initialValue;
        display.setText(BigDecimal.valueOf(initialValue).toPlainString());
        // Keeps the expression equal to the shown initial value so operators and backspace act on
        // it.
        if (!freshInput)
            expression = display.getText().toString();
        display = parent.findViewById(R.id.calculator_display);
        // The typeface asset must be present in the app's assets, or createFromAsset fails.
        Typeface fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "Avenir-Roman.otf");
        display.setTypeface(fontRegular);
        // The keyboard stays hidden so text enters only through the calculator buttons.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        display.setSelection(display.getText().length());

        // Must run after all buttons and the display have been looked up, since it calls
        // setOnClickListener on each of them.
        this.setClickListner();
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires every button. Operator handlers refuse a second operator or an operator after ".", the
     * point handler allows one point per number, and clear, equals and backspace manage the shared
     * state.
     */
    public void setClickListner() {

        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        digitButton0.setOnClickListener(this);
        minusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(minusButton);
                set.start();

                // An operator right after ".", "+", "*", "-" or "/" is ignored, so "5+" cannot
                // become "5+*"; on an empty expression the operator is accepted.
                if (expression.length() > 0) {
                    String lastsign = expression.substring(expression.length() - 1);
                    if (lastsign.equals("."))
                        return;
                    if (lastsign.equals("+") || lastsign.equals("*") || lastsign.equals("-") || lastsign.equals("/"))
                        return;
                }
                // Setting the operator before addText means addText takes its ordinary insert
                // path, appending at the caret that evaluation left at the end.
                pendingOperator = '-';
                addText("-", false, true);
            }
        });
        multiplyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(multiplyButton);
                set.start();

                if (expression.length() > 0) {
                    String lastsign = expression.substring(expression.length() - 1);
                    if (lastsign.equals("."))
                        return;
                    if (lastsign.equals("+") || lastsign.equals("*") || lastsign.equals("-") || lastsign.equals("/"))
                        return;
                }
                // Same guard and insert as the minus button, for multiplication.
                pendingOperator = '*';
                addText("*", false, true);
            }
        });
        divideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(divideButton);
                set.start();

                if (expression.length() > 0) {
                    String lastsign = expression.substring(expression.length() - 1);
                    if (lastsign.equals("."))
                        return;
                    if (lastsign.equals("+") || lastsign.equals("*") || lastsign.equals("-") || lastsign.equals("/"))
                        return;
                }
                // Same guard and insert as the minus button, for division.
                pendingOperator = '/';
                addText("/", false, true);
            }
        });
        // Adds a decimal point, prefixed with "0" after an operator, unless the current number
        // already has one.
        pointButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(pointButton);
                set.start();

                // Reads the display directly so the checks see text edited outside addText.
                expression = display.getText().toString();
                // After start or clear the display shows "0.0"; a point is refused there until a
                // digit is typed.
                if (expression.equals("0.0")) {
                    return;
                }
                if (expression.length() > 0) {
                    boolean onepoint = false;
                    boolean onlynum = true;
                    // Scanning backwards, the first operator found ends the trailing number; a "."
                    // seen before that means the number has a point: "12.5" is refused, while
                    // "1.2+3" is allowed.
                    for (int i = expression.length() - 1; i > 0; i--) {
                        if (expression.charAt(i) == '+' || expression.charAt(i) == '-' || expression.charAt(i) == '*' || expression.charAt(i) == '/') {
                            onlynum = false;
                        }
                        if (expression.charAt(i) == '.' && onlynum) {
                            onepoint = true;
                        }
                    }
                    if (onepoint) {
                        return;
                    }
                }
                // if last digit is a period, don't add
                // if last digit is an operator, append 0.
                String appendix = ".";
                if (expression.length() > 0) {
                    String lastsign = expression.substring(expression.length() - 1);
                    if (lastsign.equals(".")) {
                        return;
                    }
                    // After an operator the point gets a leading zero, e.g. "5+" becomes "5+0.".
                    if (lastsign.equals("+") || lastsign.equals("*") || lastsign.equals("-") || lastsign.equals("/")) {
                        appendix = "0.";
                    }
                }
                if (currentNumber != null) {
                    for (int i = 0; i < currentNumber.length(); i++) {
                        if (currentNumber.charAt(i) == '.') {
                            Toast.makeText(context, "Only one point allowed.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                if (currentNumber == null) {
                    expression += "0.1";
                } else {
                    // Inserted as a non-operator, so the usual caret and result rules apply.
                    addText(appendix, false, false);
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(plusButton);
                set.start();

                if (expression.length() > 0) {
                    String lastsign = expression.substring(expression.length() - 1);
                    if (lastsign.equals("."))
                        return;
                    if (lastsign.equals("+") || lastsign.equals("*") || lastsign.equals("-") || lastsign.equals("/"))
                        return;
                }
                // Same guard and insert as the minus button, for addition.
                pendingOperator = '+';
                addText("+", false, true);
            }
        });
        // Resets the calculator to its starting state.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(clearButton);
                set.start();
                currentNumber = "";
                integerResult = 0;
                result = 0f;
                multiplier = 1f;
                multiplierCopy = multiplier;
                pendingOperator = ' ';
                operandCount = 0;
                // Shows "0.0" through Float.toString while the expression becomes empty, so the
                // first key replaces it.
                display.setText(result.toString());
                display.setSelection(display.getText().length());
                freshInput = true;
                expression = "";
            }
        });
        equalsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(equalsButton);
                set.start();
                // Evaluation does not notify the listener; only Apply does.
                listenerEqual();
            }
        });

        // Deletes the character before the caret, or the selection, and updates the caret.
        backspaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_bottom_sheet);
                set.setTarget(backspaceButton);
                set.start();
                // Nothing to delete when both selection ends are at position 0.
                boolean isValid = display.getSelectionStart() > 0;
                isValid |= display.getSelectionEnd() > 0;
                if (isValid) {
                    if (display.getSelectionStart() == display.getSelectionEnd()) {
                        // At start or after clear the expression is empty while the display shows
                        // "0.0"; backspace then just blanks the display.
                        if (expression.length() == 0) {
                            display.setText(expression);
                            return;
                        }
                        try {
                            cursorPosition = display.getSelectionStart();
                            // Edits the expression field, not the display text, e.g. "123" with
                            // the caret at 3 becomes "12", and at 1 becomes "23".
                            expression = expression.substring(0, cursorPosition - 1) + expression.substring(cursorPosition);
                            display.setText(expression);
                            // A caret that was at the old end moves to the new end; otherwise it
                            // moves back one, e.g. from 1 to 0.
                            if (cursorPosition == (display.getText().length() + 1)) {
                                display.setSelection(display.getText().length());
                            } else {
                                display.setSelection(cursorPosition - 1);
                            }
                        } catch (Exception hEx) {
                            ResourceUtils.logVerbose("Calculator", " Value for crash: calc " + expression + " / cursor " +
                                    cursorPosition + " / editText" + display.getText());
                            ResourceUtils.logVerbose("Calculator", "Exception " + hEx.getMessage());
                        }
                    } else {
                        try {
                            int selStart = display.getSelectionStart();
                            int selEnd = display.getSelectionEnd();
                            // The selection is cut out and the caret is placed where the selection
                            // began.
                            expression = expression.substring(0, selStart) + expression.substring(selEnd);
                            display.setText(expression);
                            display.setSelection(selStart);
                        } catch (Exception hEx) {
                            ResourceUtils.logVerbose("Calculator", "Value for crash: calc " + expression + " / begin " +
                                    display.getSelectionStart() + " / editText" + display.getText());
                            ResourceUtils.logVerbose("Calculator", hEx.getMessage());
                        }
                    }
                }
            }
        });

        // Tapping the display hides any keyboard that appears, keeping input on the buttons.
        display.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(display.getWindowToken(), 0);
            }
        });
    }

    /**
     * Must be called before Apply for the result to be delivered.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
