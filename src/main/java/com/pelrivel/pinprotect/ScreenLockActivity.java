/*
 * Blocks the way on until the user enters the saved PIN or passes a biometric prompt.
 * onDigitPressed collects four digits and, half a second later, compares them with pref_pin_code
 * from PinPreferences. A match, or a successful biometric check, calls unlock, which finishes this
 * screen and starts a splash activity, loaded by class name, with authenticated set to true. The
 * fingerprint button ends up visible only when pref_fingerprint_lock is true, and in that case the
 * prompt opens as soon as the screen is created. Sign-out clears the PIN and the fingerprint flag,
 * then opens a sign-in activity, also loaded by class name.
 */
package com.pelrivel.pinprotect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public class ScreenLockActivity extends AppCompatActivity {
    ImageButton cancelButton;
    ImageView emptyDot1;
    ImageView filledDot1;
    ImageView emptyDot2;
    ImageView filledDot2;
    ImageView emptyDot3;
    ImageView filledDot3;
    ImageView emptyDot4;
    ImageView filledDot4;
    Button signOutButton;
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
    int numberBudget = 0;
    PinPreferences prefs;
    /**
     * The digits typed so far as text; cleared by backspace and after a wrong entry.
     */
    String enteredPin = "";
    int failedAttempts = 0;

    private Executor executor;

    /**
     * Both this and biometricPrompt are rebuilt by every setupBiometrics call, which always runs
     * right before authenticate.
     */
    protected BiometricPrompt.PromptInfo promptInfo;
    protected BiometricPrompt biometricPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies when the window and views are
        // created.
        setTheme(PinStyles.lockScreenTheme);
        super.onCreate(savedInstanceState);

        setContentView(PinLayouts.lockScreen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numberBudget = extras.getInt("numberBudget");
        }

        // The application context is enough here because only the preferences file is needed.
        prefs = new PinPreferences(getApplicationContext());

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
        signOutButton = findViewById(PinIds.signOutButton);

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
                onDigitPressed(-1);
            }
        });

        // Each tap builds a fresh prompt and callback before authenticating.
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBiometrics();
                biometricPrompt.authenticate(promptInfo);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable prefs
                prefs.putBoolean("pref_fingerprint_lock", false);
                // With the PIN set to empty, getSavedPin returns "" and no four-digit entry can
                // match it afterwards.
                prefs.putString("pref_pin_code", "");

                //navigate to signin page
                Intent intent = null;
                try {
                    // The class is loaded by name at run time. If it is not present, the exception
                    // is only printed and this screen stays open, with the PIN and fingerprint
                    // settings already cleared.
                    intent = new Intent(getApplicationContext(),
                            Class.forName("com.pelrivel.login.SignInToContinueActivity"));
                    Bundle extras = new Bundle();
                    extras.putBoolean("sign_out", true);
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                }
            }
        });

        BiometricManager biometricManager = BiometricManager.from(this);

        // Hidden first; the switch shows it only on BIOMETRIC_SUCCESS, and the
        // isFingerprintEnabled check below sets it again either way, so the stored flag decides
        // the final state.
        fingerprintButton.setVisibility(View.GONE);
        // Result codes not listed here are ignored and leave the button as it is.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                fingerprintButton.setVisibility(View.VISIBLE);
                Log.v("MY_APP_TAG", "App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.v("MY_APP_TAG", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.v("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.v("MY_APP_TAG", "The user hasn't associated " +
                        "any biometric credentials with their account.");
                break;
        }

        // When the flag is set, the biometric prompt opens immediately on launch without waiting
        // for a tap.
        if (isFingerprintEnabled()) {
            fingerprintButton.setVisibility(View.VISIBLE);
            setupBiometrics();
            biometricPrompt.authenticate(promptInfo);
        } else {
            fingerprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dots update before the length check, so the fourth dot shows during the half-second wait.
     * After four digits the saved PIN is read fresh from preferences and compared. Example: with
     * "1234" saved, pressing 1, 2, 3, 4 unlocks, while 1, 2, 3, 5 clears the entry and shows the
     * wrong-PIN message. If no PIN is saved, the empty string never equals a four-digit entry.
     */
    public void onDigitPressed(int number) {
        if (number == -1) {
            enteredPin = "";
            pinMessage.setText("");
            updateDots(enteredPin.length());
        } else {
            enteredPin += number;
            pinMessage.setText("");
            updateDots(enteredPin.length());
            if (enteredPin.length() >= 4) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // enteredPin is read when the runnable runs, so digits pressed during the
                        // delay become part of the comparison.
                        if (getSavedPin().equals(enteredPin)) {
                            unlock();
                        } else {
                            enteredPin = "";
                            pinMessage.setText(getString(PinStrings.wrongPin));
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * The main executor delivers the callbacks on the main thread, so unlock and the toasts can
     * touch the activity directly. Errors, including the user pressing the negative button, and
     * rejected attempts only show a toast. The PIN pad stays usable afterwards.
     */
    protected void setupBiometrics() {
        executor = ContextCompat.getMainExecutor(this);

        biometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(),
                        "Authentication error", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed",
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                unlock();
            }
        });

        // The negative button text is required when device credentials are not allowed; build
        // throws without it.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(PinStrings.biometricTitle))
                .setSubtitle(getText(PinStrings.biometricSubtitle))
                .setNegativeButtonText(getString(PinStrings.biometricNegative))
                .build();
    }

    /**
     * Dot n is shown filled when pins is at least n, so 0 shows four empty dots and 4 or more
     * shows four filled dots.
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

    /**
     * Returns "" when no PIN has been stored or after sign-out cleared it.
     */
    public String getSavedPin() {
        return prefs.getString("pref_pin_code", "");
    }

    /**
     * Defaults to false, which keeps the fingerprint button hidden and the prompt from opening on
     * launch.
     */
    public boolean isFingerprintEnabled() {
        return prefs.getBoolean("pref_fingerprint_lock", false);
    }

    /**
     * Only finishes; no result is set and no activity is started.
     */
    void closeScreen() {
        finish();
    }

    /**
     * finish takes effect only after this method returns, so startActivity below still runs. If
     * the class cannot be loaded, the lock screen closes anyway because finish was already called.
     */
    void unlock() {
        Intent intent = null;
        try {
            finish();
            intent = new Intent(getApplicationContext(),
                    Class.forName("com.welrotor.diamondcoming.isavemoneygo.SplashActivity"));
            intent.putExtra("authenticated", true);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
