/*
 * Lets the user choose a four-digit PIN by entering it twice. Each digit button calls
 * onDigitPressed, which appends to currentPin. On the first four-digit entry, half a second later,
 * the digits move to firstPin and the prompt changes to a confirmation. A matching second entry is
 * written through PinPreferences under pref_pin_code, and the activity finishes with RESULT_OK. A
 * mismatch clears both entries so the user starts over, and updateDots mirrors the entry length in
 * four pairs of empty and filled dots.
 */
package com.pelrivel.pinprotect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EnablePinActivity extends AppCompatActivity {
    ImageButton cancelButton;
    ImageView emptyDot1;
    ImageView filledDot1;
    ImageView emptyDot2;
    ImageView filledDot2;
    ImageView emptyDot3;
    ImageView filledDot3;
    ImageView emptyDot4;
    ImageView filledDot4;
    TextView statusText;
    TextView pinMessage;
    Button digitButton0;
    Button digitButton1;
    Button digitButton2;
    Button digitButton3;
    Button digitButton4;
    Button digitButton5;
    Button digitButton6;
    Button digitButton7;
    Button digitButton8;
    Button digitButton9;
    ImageButton backspaceButton;
    Button fingerprintButton;

    /**
     * The digits typed so far, kept as text, for example "123".
     */
    String currentPin = "";
    /**
     * Empty until the first entry is accepted; whether it is empty decides whether onDigitPressed
     * is setting or confirming.
     */
    String firstPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PinLayouts.enablePin);

        // Every view looked up here must exist in the layout, or the listener setup below throws
        // NullPointerException.
        digitButton0 = findViewById(PinIds.digitButton0);
        digitButton1 = findViewById(PinIds.digitButton1);
        digitButton2 = findViewById(PinIds.digitButton2);
        digitButton3 = findViewById(PinIds.digitButton3);
        digitButton4 = findViewById(PinIds.digitButton4);
        digitButton5 = findViewById(PinIds.digitButton5);
        digitButton6 = findViewById(PinIds.digitButton6);
        digitButton7 = findViewById(PinIds.digitButton7);
        digitButton8 = findViewById(PinIds.digitButton8);
        digitButton9 = findViewById(PinIds.digitButton9);
        backspaceButton = findViewById(PinIds.backspaceButton);
        pinMessage = findViewById(PinIds.pinMessage);
        fingerprintButton = findViewById(PinIds.fingerprintButton);
        cancelButton = findViewById(PinIds.cancelButton);

        emptyDot1 = findViewById(PinIds.emptyDot1);
        filledDot1 = findViewById(PinIds.filledDot1);
        emptyDot2 = findViewById(PinIds.emptyDot2);
        filledDot2 = findViewById(PinIds.filledDot2);
        emptyDot3 = findViewById(PinIds.emptyDot3);
        filledDot3 = findViewById(PinIds.filledDot3);
        emptyDot4 = findViewById(PinIds.emptyDot4);
        filledDot4 = findViewById(PinIds.filledDot4);

        statusText = findViewById(PinIds.statusText);

        // Each digit button passes its own value.
        digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(0);
            }
        });

        digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(1);
            }
        });

        digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(2);
            }
        });

        digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(3);
            }
        });

        digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(4);
            }
        });

        digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(5);
            }
        });

        digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(6);
            }
        });

        digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(7);
            }
        });

        digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(8);
            }
        });

        digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigitPressed(9);
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the sentinel onDigitPressed treats as clearing the whole entry, not a
                // single digit.
                onDigitPressed(-1);
            }
        });

        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
                EnablePinActivity.this.finish();
            }
        });
    }

    /**
     * Example: pressing 1, 2, 3, 4 gives currentPin "1234" with firstPin empty, so the first
     * branch runs. After 500 ms firstPin is "1234" and currentPin is "". Pressing 1, 2, 3, 4 again
     * matches and saves, while 1, 2, 3, 5 clears both fields and shows the mismatch message.
     */
    public void onDigitPressed(int number) {
        if (number == -1) { //backspace clears the entry
            currentPin = "";
            pinMessage.setText("");
            updateDots(currentPin.length());
            return;
        }
        // Appending an int to a String adds its decimal digit, so "12" plus 3 gives "123".
        currentPin += number;
        pinMessage.setText("");
        if (currentPin.length() >= 4 && firstPin.equals("")) { //setpin
            // The runnable reads currentPin when it runs, not when it is posted, and the delay
            // leaves the fourth dot on screen for half a second before the reset.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    firstPin = currentPin;
                    currentPin = "";
                    statusText.setText(getString(PinStrings.confirmPin));
                    updateDots(currentPin.length());
                }
            }, 500);
        } else if (currentPin.length() >= 4 && firstPin.length() >= 4
                && currentPin.equals(firstPin)) { //confirmpin


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent returnIntent = new Intent();
                    // Same preferences key that ScreenLockActivity.getSavedPin reads, so the lock
                    // screen checks against this value.
                    PinPreferences prefs = new PinPreferences(getApplicationContext());
                    prefs.putString("pref_pin_code", currentPin);
                    // The result carries an empty Intent; only the result code tells the caller
                    // the PIN was set.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }, 500);
        } else if (currentPin.length() >= 4 && firstPin.length() >= 4
                && !currentPin.equals(firstPin)) { //confirmpin failed
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    firstPin = "";
                    currentPin = "";
                    statusText.setText(getString(PinStrings.pinsDoNotMatch));
                }
            }, 500);
        }
        // Runs at once for every press, before any delayed step, so the dots show all four digits
        // during the pause.
        updateDots(currentPin.length());
    }

    /**
     * Dot n is shown filled when pins is at least n. Values above 4 fill all four dots, and 0 or
     * less empties them; for example, 2 fills dots 1 and 2 and leaves 3 and 4 empty.
     */
    void updateDots(int pins) {
        if (pins > 0) {
            emptyDot1.setVisibility(View.GONE);
            filledDot1.setVisibility(View.VISIBLE);
        } else {
            emptyDot1.setVisibility(View.VISIBLE);
            filledDot1.setVisibility(View.GONE);
        }

        if (pins > 1) {
            emptyDot2.setVisibility(View.GONE);
            filledDot2.setVisibility(View.VISIBLE);
        } else {
            emptyDot2.setVisibility(View.VISIBLE);
            filledDot2.setVisibility(View.GONE);
        }

        if (pins > 2) {
            emptyDot3.setVisibility(View.GONE);
            filledDot3.setVisibility(View.VISIBLE);
        } else {
            emptyDot3.setVisibility(View.VISIBLE);
            filledDot3.setVisibility(View.GONE);
        }

        if (pins > 3) {
            emptyDot4.setVisibility(View.GONE);
            filledDot4.setVisibility(View.VISIBLE);
        } else {
            emptyDot4.setVisibility(View.VISIBLE);
            filledDot4.setVisibility(View.GONE);
        }
    }
}
