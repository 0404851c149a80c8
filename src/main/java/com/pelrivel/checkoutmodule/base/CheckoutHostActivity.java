package com.pelrivel.checkoutmodule.base;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrivel.checkoutmodule.progress.ProgressListener;

/**
 * Activity hosting the checkout screens. Its fragments report the page to show next through
 * onProgress, with a ResultCodes state code.
 */
public abstract class CheckoutHostActivity extends AppCompatActivity implements ProgressListener {
}
