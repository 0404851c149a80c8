/*
 * Declares the main activity, which adds nothing to FlutterHostActivity.
 */
package com.example.isavemoneygo;

import flutter.FlutterHostActivity;

public final class MainActivity extends FlutterHostActivity {
}
