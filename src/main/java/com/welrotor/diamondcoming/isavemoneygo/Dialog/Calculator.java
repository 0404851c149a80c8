/*
 * Runs a calculator dialog that edits an arithmetic expression in an EditText, evaluates it with
 * EvalEx and, on the continue button, sends the number back through the fragment interaction
 * listener. Each pad key's handler animates the key and then calls addText, which inserts text at
 * the cursor or replaces a selection. The equal key and the continue button call listenerEqual or
 * listenerEqualApply, which replace the text with the evaluated value. The expression field,
 * freshInput and lastOperator are shared by these steps: freshInput decides whether edits first
 * reread the display, and lastOperator '=' makes the next typed value replace a shown result.
 * Division goes through PrecisionDivider or PrecisionDividerAlt, which round to the precision
 * field, so onCreateDialog sets precision before any key can be pressed.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;

import java.math.BigDecimal;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.udojava.evalex.Expression;
import com.welrotor.diamondcoming.isavemoneygo.views.PadView;

import app.crash.CrashReporter;

public class Calculator extends BaseForm {

    double initialValue = 0.0;
    boolean decimalEntered = false;
    /**
     * While true, addText and the delete key work from the expression field alone instead of
     * rereading the display, so the next typed value replaces what is shown. A zero starting
     * value, reset and listenerEqualApply leave it true.
     */
    boolean freshInput = true;
    String currentNumber = "";
    /**
     * Last known text of the expression, brought in line with the display after each edit; the
     * operator keys check its final character.
     */
    String expression = "";
    Integer pendingCount = 0;
    Float displayValue = 0.0f;
    Float multiplier = 1.0f;
    Float divisor = 1.0f;
    int step = 1;
    /**
     * Cursor offset read from the display by addText and the delete key just before they edit.
     */
    int cursorPosition;
    int cursorOffset = 0;

    /**
     * Significant digits kept by the division operators; set from precisionSetting in
     * onCreateDialog.
     */
    int precision;
    private static int defaultPrecision = 10;
    int bracketDepth = 0;
    /**
     * Set to '+', '-', '*' or '/' by the operator keys, to '=' after an evaluation, and to ' ' by
     * reset or once addText has handled a shown result. Its default char value falls into the same
     * branch as '+' in addText.
     */
    char lastOperator;
    int operatorCount;
    /**
     * Copied from the arguments into the result bundle unchanged.
     */
    private int action;
    private int position;


    /**
     * Parsed into precision in onCreateDialog; text that isn't an integer falls back to
     * defaultPrecision with a toast.
     */
    private String precisionSetting = "10";

    EditText display;

    PadView zeroButton;
    PadView oneButton;
    PadView twoButton;
    PadView threeButton;
    PadView fourButton;
    PadView fiveButton;
    PadView sixButton;
    PadView sevenButton;
    PadView eightButton;
    PadView nineButton;
    PadView plusButton;
    PadView minusButton;
    PadView multiplyButton;
    PadView divideButton;
    PadView pointButton;
    PadView resetButton;
    PadView equalButton;
    PadView deleteButton;

    /**
     * Callers put "action", "position" and "value" in the bundle, and onCreateDialog reads them
     * back from the arguments.
     */
    public static Calculator newInstance(Bundle extras) {
        Calculator dialog = new Calculator();
        dialog.setArguments(extras);
        return dialog;
    }

    /**
     * Inserts textString at the cursor, or in place of a selected range, and puts the cursor just
     * after the inserted text. With bracketLeft a ")" follows the text and the cursor sits before
     * it; bracketRight only matters while a result is shown. Example: "12" with the cursor at the
     * end plus "3" gives "123", cursor 3.
     */
    public void addText(String textString, Boolean bracketLeft, Boolean bracketRight) {
        int lengthString = textString.length();

        //if the input value should be added to the existing expression, get the current state
        if (!freshInput) {
            expression = display.getText().toString();
        }

        // From here on, later keys edit the display text rather than replace it.
        freshInput = false;

        // An empty expression means the text replaces whatever the display shows; for example, the
        // "0.0" shown after reset becomes "5".
        if (expression.length() == 0) {
            if (!bracketLeft) {
                textString = expression + textString;
            } else {
                textString = expression + textString + ")";
            }

            expression = textString;
            display.setText(expression);
            display.setSelection(lengthString);
            return;
        }

        // Every operator case runs the same insertion; only '=' differs, because a result is on
        // screen.
        switch (lastOperator) {

            // The default label covers ' ' and the unset char value, so ordinary typing takes this
            // path.
            default:
            case '+':
                // A selected range is replaced by the new text, and the cursor lands after it.
                if (display.getSelectionStart() != display.getSelectionEnd()) {
                    int startSelection = display.getSelectionStart();
                    int endSelection = display.getSelectionEnd();

                    if (!bracketLeft) {
                        expression = expression.substring(0, startSelection) + textString + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    } else {
                        expression = expression.substring(0, startSelection) + textString + ")" + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    }
                } else {
                    cursorPosition = display.getSelectionStart();

                    if (!bracketLeft) {
                        expression = expression.substring(0, cursorPosition) + textString + expression.substring(cursorPosition);
                        display.setText(expression);

                        // Example: "12" with the cursor at 2 plus "3" gives "123". Since 2 equals
                        // 3 - 1, the cursor goes to the end, 3; for one character both branches
                        // give cursorPosition + 1.
                        if (cursorPosition != display.getText().length() - 1) {
                            display.setSelection(cursorPosition + lengthString);
                        } else {
                            display.setSelection(display.getText().length());
                        }
                    } else {
                        expression = expression.substring(0, cursorPosition) + textString + ")" + expression.substring(cursorPosition);
                        display.setText(expression);
                        display.setSelection(cursorPosition + lengthString);
                    }
                }
                break;

            // Same steps as the '+' case; the multiplication and division cases below repeat them
            // line for line.
            case '-':
                if (display.getSelectionStart() != display.getSelectionEnd()) {
                    int startSelection = display.getSelectionStart();
                    int endSelection = display.getSelectionEnd();

                    if (!bracketLeft) {
                        expression = expression.substring(0, startSelection) + textString + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    } else {
                        expression = expression.substring(0, startSelection) + textString + ")" + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    }
                } else {
                    cursorPosition = display.getSelectionStart();

                    if (!bracketLeft) {
                        expression = expression.substring(0, cursorPosition) + textString + expression.substring(cursorPosition);
                        display.setText(expression);

                        if (cursorPosition != display.getText().length() - 1) {
                            display.setSelection(cursorPosition + lengthString);
                        } else {
                            display.setSelection(display.getText().length());
                        }
                    } else {
                        expression = expression.substring(0, cursorPosition) + textString + ")" + expression.substring(cursorPosition);
                        display.setText(expression);
                        display.setSelection(cursorPosition + lengthString);
                    }
                }

                break;

            case '*':
                if (display.getSelectionStart() != display.getSelectionEnd()) {
                    int startSelection = display.getSelectionStart();
                    int endSelection = display.getSelectionEnd();

                    if (!bracketLeft) {
                        expression = expression.substring(0, startSelection) + textString + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    } else {
                        expression = expression.substring(0, startSelection) + textString + ")" + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    }
                } else {
                    cursorPosition = display.getSelectionStart();

                    if (!bracketLeft) {
                        expression = expression.substring(0, cursorPosition) + textString + expression.substring(cursorPosition);
                        display.setText(expression);

                        if (cursorPosition != display.getText().length() - 1) {
                            display.setSelection(cursorPosition + lengthString);
                        } else {
                            display.setSelection(display.getText().length());
                        }
                    } else {
                        expression = expression.substring(0, cursorPosition) + textString + ")" + expression.substring(cursorPosition);
                        display.setText(expression);
                        display.setSelection(cursorPosition + lengthString);
                    }
                }

                break;

            case '/':
                if (display.getSelectionStart() != display.getSelectionEnd()) {
                    int startSelection = display.getSelectionStart();
                    int endSelection = display.getSelectionEnd();

                    if (!bracketLeft) {
                        expression = expression.substring(0, startSelection) + textString + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    } else {
                        expression = expression.substring(0, startSelection) + textString + ")" + expression.substring(endSelection);
                        display.setText(expression);
                        display.setSelection(startSelection + lengthString);
                    }
                } else {
                    cursorPosition = display.getSelectionStart();

                    if (!bracketLeft) {
                        expression = expression.substring(0, cursorPosition) + textString + expression.substring(cursorPosition);
                        display.setText(expression);

                        if (cursorPosition != display.getText().length() - 1) {
                            display.setSelection(cursorPosition + lengthString);
                        } else {
                            display.setSelection(display.getText().length());
                        }
                    } else {
                        expression = expression.substring(0, cursorPosition) + textString + ")" + expression.substring(cursorPosition);
                        display.setText(expression);
                        display.setSelection(cursorPosition + lengthString);
                    }
                }

                break;

            // Reached only by the first addText after an evaluation, because this branch resets
            // lastOperator to ' '.
            case '=':
                lastOperator = ' ';
                cursorPosition = display.getSelectionStart();

                // If the cursor was moved into the result or part of it is selected, the text is
                // inserted or replaces the selection as usual. Otherwise the result is treated as
                // a whole.
                if (!(cursorPosition == expression.length() && display.getSelectionStart() == display.getSelectionEnd())) {
                    if (display.getSelectionStart() != display.getSelectionEnd()) {
                        int startSelection = display.getSelectionStart();
                        int endSelection = display.getSelectionEnd();

                        if (!bracketLeft) {
                            expression = expression.substring(0, startSelection) + textString + expression.substring(endSelection);
                            display.setText(expression);
                            display.setSelection(startSelection + lengthString);
                        } else {
                            expression = expression.substring(0, startSelection) + textString + ")" + expression.substring(endSelection);
                            display.setText(expression);
                            display.setSelection(startSelection + lengthString);
                        }
                    } else {
                        cursorPosition = display.getSelectionStart();

                        if (!bracketLeft) {
                            expression = expression.substring(0, cursorPosition) + textString + expression.substring(cursorPosition);
                            display.setText(expression);

                            if (cursorPosition != display.getText().length() - 1) {
                                display.setSelection(cursorPosition + lengthString);
                            } else {
                                display.setSelection(display.getText().length());
                            }
                        } else {
                            expression = expression.substring(0, cursorPosition) + textString + ")" + expression.substring(cursorPosition);
                            display.setText(expression);
                            display.setSelection(cursorPosition + lengthString);
                        }
                    }
                } else if (bracketLeft) {
                    int lengthBeforeEdit = expression.length();

                    expression = textString + expression + ")";
                    display.setText(expression);
                    display.setSelection(lengthString + lengthBeforeEdit);
                    return;
                } else if (bracketRight) {
                    expression = expression + textString;
                    display.setText(expression);
                    display.setSelection(expression.length());
                    return;
                } else {
                    // a plain value typed after a result replaces the result
                    expression = textString;
                    display.setText(expression);
                    display.setSelection(lengthString);
                    return;
                }

                break;
        }
    }

    /**
     * Evaluates the display text and shows the value in place; toPlainString writes no exponent,
     * so 1E+3 is shown as "1000". freshInput stays false and lastOperator becomes '=', which tells
     * addText that a result is shown. Any failure, such as a syntax error or a zero divisor,
     * leaves the display unchanged and shows an invalid-operation toast.
     */
    public void listenerEqual() {
        expression = display.getText().toString();

        try {
            // Precision 0 gives the expression an unlimited MathContext, so addition, subtraction
            // and multiplication keep every digit.
            Expression exp = new Expression(expression).setPrecision(0);

            // Replaces the built-in "/" with one that rounds to precision digits. At 10 digits,
            // 1/3 gives 0.3333333333 instead of failing on a non-terminating decimal; 30 and true
            // are the operator's precedence and left associativity.
            exp.addOperator(new PrecisionDivider(this, exp, "/", 30, true));

            expression = exp.eval().toPlainString();
            display.setText(expression);
            // Reads the value back so the expression field matches the display exactly.
            expression = display.getText().toString();
            freshInput = false;
            lastOperator = '=';
            // With the cursor at the end, a digit typed next takes the replace path in addText's
            // '=' case.
            display.setSelection(display.getText().length());
        } catch (Exception ex) {
            Toast.makeText(getGlobalApplication(), getGlobalApplication().getString(R.string.invalid_operation), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Same evaluation as listenerEqual, used by the continue button. It returns whether evaluation
     * succeeded, so the caller can skip sending a result.
     */
    public boolean listenerEqualApply() {
        expression = display.getText().toString();

        try {
            Expression exp = new Expression(expression).setPrecision(0);

            exp.addOperator(new PrecisionDividerAlt(this, exp, "/", 30, true));

            expression = exp.eval().toPlainString();
            display.setText(expression);
            expression = display.getText().toString();
            freshInput = true;
            lastOperator = '=';
            display.setSelection(display.getText().length());
        } catch (Exception ex) {
            Toast.makeText(getGlobalApplication(), getGlobalApplication().getString(R.string.invalid_operation), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Action and position are copied unchanged into the result; position defaults to 0.
        action = getArguments().getInt("action");
        position = getArguments().getInt("position", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogBlack);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.calculator, null);
        builder.setView(view)
                .setPositiveButton(R.string.edit_budget_item_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A failed evaluation sends nothing back; its toast has already been
                        // shown.
                        if (!listenerEqualApply()) {
                            return;
                        }

                        Bundle result = new Bundle();
                        result.putInt("action", action);
                        result.putInt("position", position);

                        // The evaluated text is sent as a string, and "0.0" is sent instead if it
                        // doesn't parse as a double.
                        try {
                            String newValue = display.getText().toString();
                            double check = Double.parseDouble(newValue);
                            result.putString("value", newValue);
                        } catch (NumberFormatException nfe) {
                            result.putString("value", "0.0");
                        }
                        // The listener receives one bundle holding action, position and value.
                        interactionListener.onFragmentInteraction(result);
                    }
                })
                .setNegativeButton(R.string.edit_budget_item_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without sending a value.
                        getDialog().cancel();
                    }
                });

        // Runs before setClickListner, so every division sees a set precision; "10" gives 10
        // significant digits.
        try {
            precision = Integer.parseInt(precisionSetting);
        } catch (Exception ex) {
            precision = defaultPrecision;
            Toast.makeText(getGlobalApplication(), "The specified precision is not a integer, change this in the settings.", Toast.LENGTH_SHORT).show();
        }

        display = view.findViewById(R.id.editText1);

        if (getArguments() != null) {
            // A missing "value" starts the calculator from 0.0.
            initialValue = getArguments().getDouble("value", 0.0);

            if ((initialValue != 0.0) && (initialValue != 0))   //a non-zero starting value is kept for editing
            {
                // With a non-zero start, the first key edits the shown value: 12.5 followed by 3
                // gives "12.53". With 0, the shown "0.0" is replaced, and 3 gives "3".
                freshInput = false;
            }
        }

        zeroButton = view.findViewById(R.id.button0);
        oneButton = view.findViewById(R.id.button1);
        twoButton = view.findViewById(R.id.button2);
        threeButton = view.findViewById(R.id.button3);
        fourButton = view.findViewById(R.id.button4);
        fiveButton = view.findViewById(R.id.button5);
        sixButton = view.findViewById(R.id.button6);
        sevenButton = view.findViewById(R.id.button7);
        eightButton = view.findViewById(R.id.button8);
        nineButton = view.findViewById(R.id.button9);
        plusButton = view.findViewById(R.id.buttonPlus);
        minusButton = view.findViewById(R.id.buttonMinus);
        multiplyButton = view.findViewById(R.id.buttonMultiply);
        divideButton = view.findViewById(R.id.buttonDivide);
        pointButton = view.findViewById(R.id.buttonPoint);
        equalButton = view.findViewById(R.id.buttonEqual);
        resetButton = view.findViewById(R.id.buttonReset);
        deleteButton = view.findViewById(R.id.button_del);

        // The value is shown in plain notation at double precision, and a value like 1.0 is shown
        // as "1.0".
        displayValue = (float) initialValue;
        // Example: a double of 1.0E7 is shown as "10000000" rather than in exponent form.
        display.setText(BigDecimal.valueOf(initialValue).toPlainString());

        EditText input = (EditText) view.findViewById(R.id.editText1);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Avenir-Roman.otf");
        display.setTypeface(font);
        // The system keyboard stays hidden, so the pad keys are the only input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The cursor starts at the end, so a first key on a non-zero value appends to it.
        display.setSelection(display.getText().length());

        // Must follow the view lookups above, because the handlers use the button and display
        // fields.
        setClickListner();
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Attaches a handler to each pad key, and every handler starts the color animation on its own
     * key before acting. The digit each key inserts is fixed here; the character passed to
     * addThisChar is only logged.
     */
    public void setClickListner() {
        zeroButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(zeroButton);
                set.start();

                addText("0", false, false);
            }
        });

        oneButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(oneButton);
                set.start();

                addText("1", false, false);
            }
        });

        twoButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(twoButton);
                set.start();

                addText("2", false, false);
            }
        });

        threeButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(threeButton);
                set.start();

                addText("3", false, false);
            }
        });

        fourButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(fourButton);
                set.start();

                addText("4", false, false);
            }
        });

        fiveButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(fiveButton);
                set.start();

                addText("5", false, false);
            }
        });

        sixButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(sixButton);
                set.start();

                addText("6", false, false);
            }
        });

        sevenButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(sevenButton);
                set.start();

                addText("7", false, false);
            }
        });

        eightButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(eightButton);
                set.start();

                addText("8", false, false);
            }
        });

        nineButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(nineButton);
                set.start();

                addText("9", false, false);
            }
        });

        minusButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(minusButton);
                set.start();

                // Ignores the key when the expression ends in a point or an operator, so "5." or
                // "5+" can't be followed by "-". The check looks at the end of the string, not at
                // the cursor.
                if (expression.length() > 0) {
                    String substring = expression.substring(expression.length() - 1);

                    if (substring.equals("."))
                    {
                        return;
                    } else if (substring.equals("+") || substring.equals("*") || substring.equals("-") || substring.equals("/")) {
                        return;
                    }
                }

                // Set before addText so the insertion branch runs: after a result "12", this key
                // gives "12-" rather than replacing the result.
                lastOperator = '-';
                addText("-", false, true);
            }
        });

        multiplyButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(multiplyButton);
                set.start();

                // Same end-of-expression guard as the minus key.
                if (expression.length() > 0) {
                    String substring = expression.substring(expression.length() - 1);

                    if (substring.equals("."))
                    {
                        return;
                    } else if (substring.equals("+") || substring.equals("*") || substring.equals("-") || substring.equals("/")) {
                        return;
                    }
                }

                // Set first, for the same reason as the minus key: a shown result is kept as the
                // left operand.
                lastOperator = '*';
                addText("*", false, true);
            }
        });

        divideButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(divideButton);
                set.start();

                // Same end-of-expression guard as the minus key.
                if (expression.length() > 0) {
                    String substring = expression.substring(expression.length() - 1);

                    if (substring.equals("."))
                    {
                        return;
                    } else if (substring.equals("+") || substring.equals("*") || substring.equals("-") || substring.equals("/")) {
                        return;
                    }
                }

                lastOperator = '/';
                addText("/", false, true);
            }
        });

        pointButton.setCustomEventListener(new PadView.OnCustomEventListener() {

            @Override
            public void addThisChar(String c) {

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(pointButton);
                set.start();

                // Reads the display directly, unlike the operator keys, which check the stored
                // expression.
                expression = display.getText().toString();

                // Nothing happens on the "0.0" shown at start or after reset.
                if (expression.equals("0.0"))
                {
                    return;
                }

                if (expression.length() > 0) {
                    int length = expression.length() - 1;
                    boolean valid = true;
                    boolean validOp = false;

                    // Scans back from the end until an operator is passed: a point in the last
                    // number blocks the key, but points in earlier numbers don't. For example,
                    // "1.5+2" allows a point and "3+1.5" doesn't. Index 0 is not checked.
                    for (int i = length; i > 0; i--) {
                        if ((expression.charAt(i) == '+') || (expression.charAt(i) == '-') || (expression.charAt(i) == '*') || (expression.charAt(i) == '/')) {
                            validOp = true;
                        }

                        if (expression.charAt(i) == '.' && validOp == false) {
                            valid = false;
                        }
                    }
                    if (!valid) {
                        return;
                    }
                }

                String add = ".";

                if (expression.length() > 0) {
                    String substring = expression.substring(expression.length() - 1);

                    if (substring.equals(".")) {
                        return;
                    } else if (substring.equals("+") || substring.equals("*") || substring.equals("-") || substring.equals("/")) {
                        // After an operator a leading zero is added, so "3+" becomes "3+0.".
                        add = "0.";
                    }
                }

                boolean valid = true;
                if (currentNumber != null) {
                    for (int i = 0; i < currentNumber.length(); i++) {
                        if (currentNumber.charAt(i) == '.') {
                            valid = false;
                            Toast.makeText(getGlobalApplication(), "Only one point allowed.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }

                if (valid) {
                    if (currentNumber == null) {
                        expression += "0.1";
                    } else {
                        addText(add, false, false);
                    }
                }
            }
        });

        plusButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(plusButton);
                set.start();

                // Same end-of-expression guard as the minus key.
                if (expression.length() > 0) {
                    String substring = expression.substring(expression.length() - 1);

                    if (substring.equals("."))
                    {
                        return;
                    } else if (substring.equals("+") || substring.equals("*") || substring.equals("-") || substring.equals("/")) {
                        return;
                    }
                }

                lastOperator = '+';
                addText("+", false, true);
            }
        });

        resetButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(resetButton);
                set.start();

                // Clears the calculation state and shows "0.0", the way Float 0.0 prints. With
                // freshInput true and the expression empty, the next key replaces that text, and
                // lastOperator ' ' sends it down addText's default path.
                currentNumber = "";
                pendingCount = 0;
                displayValue = 0.0f;
                multiplier = 1.0f;
                divisor = multiplier;
                lastOperator = ' ';
                operatorCount = 0;
                display.setText(displayValue.toString());
                display.setSelection(display.getText().length());
                freshInput = true;
                expression = "";
            }
        });

        equalButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(equalButton);
                set.start();
                // Shows the value in place; unlike the continue button, it neither closes the
                // dialog nor sends a value.
                listenerEqual();
            }
        });

        deleteButton.setCustomEventListener(new PadView.OnCustomEventListener() {
            @Override
            public void addThisChar(String c) {

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getGlobalApplication(), R.animator.property_color_animator);
                set.setTarget(deleteButton);
                set.start();

                // Rereads the display only once typing has started. While freshInput is true the
                // expression is "", and the key clears the display, for example the "0.0" left by
                // reset.
                if (!freshInput) {
                    expression = display.getText().toString();
                }

                // Does nothing when the cursor is at 0 with no selection, since no character
                // precedes it. The | evaluates both sides but gives the same result as ||.
                if ((display.getSelectionStart() > 0) | (display.getSelectionEnd() > 0)) {

                    if (display.getSelectionStart() == (display.getSelectionEnd())) {
                        if (expression.length() == 0) {
                            display.setText(expression);
                            return;
                        }
                        try {
                            cursorPosition = display.getSelectionStart();
                            // Removes the character before the cursor: "123" with the cursor at 2
                            // becomes "13", cursor 1.
                            expression = expression.substring(0, (cursorPosition - 1)) + expression.substring(cursorPosition);
                            display.setText(expression);

                            //check cursor placement

                            if (cursorPosition == (display.getText().length() + 1)) {
                                display.setSelection(display.getText().length());
                            } else {
                                display.setSelection(cursorPosition - 1);
                            }
                        } catch (Exception ex) {
                            // substring throws if the cursor lies beyond the stored expression.
                            // The expression, cursor and display text are reported, and the key is
                            // ignored.
                            Exception details = new Exception("Value for crash: calc " + expression + " / cursor " + cursorPosition + " / editText" + display.getText());
                            CrashReporter.logException(details);
                            CrashReporter.logException(ex);
                            return;
                        }
                    } else {
                        try {
                            int beginSelection = display.getSelectionStart();
                            int endSelection = display.getSelectionEnd();

                            // A selected range is removed, and the cursor goes to its start.
                            expression = expression.substring(0, beginSelection) + expression.substring(endSelection);
                            display.setText(expression);
                            display.setSelection(beginSelection);
                        } catch (Exception ex) {
                            Exception details = new Exception("Value for crash: calc " + expression + " / begin " + display.getSelectionStart() + " / editText" + display.getText());
                            CrashReporter.logException(details);
                            CrashReporter.logException(ex);
                            return;
                        }
                    }
                }
            }
        });

        // Tapping the field still moves the cursor, but the keyboard the tap would open is hidden
        // again.
        display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(display.getWindowToken(), 0);
            }
        });
    }
}
