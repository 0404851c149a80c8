package com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments

import android.view.View

// Kotlin call form (view.gone(), view.visible()) of the statics in AccDetailsFragmentKt.

fun View.gone() = AccDetailsFragmentKt.gone(this)

/**
 * Both extensions only delegate, so the visibility rules live in AccDetailsFragmentKt.
 */
fun View.visible() = AccDetailsFragmentKt.visible(this)
