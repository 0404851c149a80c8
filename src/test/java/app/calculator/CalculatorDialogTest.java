/*
 * Robolectric tests open CalculatorDialog on a bare FragmentActivity and press its keys by view
 * id. They check the display text, the bundle passed to the listener, and the toast shown for a
 * bad expression.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.core.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorDialogTest {
    private AlertDialog dialog;
    private Bundle result;

    @Before
    public void openCalculator() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // The action value is an arbitrary marker that the dialog must hand back unchanged in its
        // result bundle.
        args.putInt("action", 64);
        CalculatorDialog calculator = CalculatorDialog.newInstance(args, activity);
        calculator.setListener(bundle -> result = bundle);
        calculator.show(activity.getSupportFragmentManager(), "calculator");
        // Runs the show transaction now so that getDialog returns the created dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog = (AlertDialog) calculator.getDialog();
    }

    private void press(int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    private String display() {
        return ((EditText) dialog.findViewById(R.id.calculator_display)).getText().toString();
    }

    @Test
    public void typedExpressionShowsItsResultAndApplySendsIt() {
        press(R.id.button_1, R.id.button_2, R.id.button_plus, R.id.button_3, R.id.button_0,
                R.id.button_divide, R.id.button_4);
        assertEquals("12+30/4", display());

        press(R.id.button_equals);
        // Division goes first: 30/4 = 7.5, then 12 + 7.5 = 19.5.
        assertEquals("19.5", display());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread tasks so the listener has set result before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The applied value carries two decimals, while the display shows "19.5".
        assertEquals("19.50", result.getString("value"));
        assertEquals(64, result.getInt("action"));
    }

    @Test
    public void secondOperatorInARowIsRefused() {
        press(R.id.button_5, R.id.button_plus, R.id.button_multiply);
        // The multiply key after plus is ignored, so 5+2 later gives 7.
        assertEquals("5+", display());

        press(R.id.button_2, R.id.button_equals);
        assertEquals("7", display());
    }

    @Test
    public void divisionByZeroKeepsTheExpressionAndWarns() {
        press(R.id.button_8, R.id.button_divide, R.id.button_0, R.id.button_equals);

        // Dividing by zero leaves "8/0" on the display and shows a toast.
        assertEquals("8/0", display());
        assertEquals("Invalid expression", ShadowToast.getTextOfLatestToast());
    }
}
