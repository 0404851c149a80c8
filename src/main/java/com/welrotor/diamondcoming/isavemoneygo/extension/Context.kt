/*
 * Reports whether the device has an active network of Wi-Fi, cellular or Ethernet type. From API
 * 23 it reads the NetworkCapabilities transports, and below that the older NetworkInfo type codes.
 * A missing active network or missing capabilities returns false straight away.
 */
package com.welrotor.diamondcoming.isavemoneygo.extension

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Context.isInternetAvailable(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val isConnected: Boolean
    val APILevel = Build.VERSION.SDK_INT
    // The activeNetwork and getNetworkCapabilities calls exist only from API 23, so older devices
    // fall back to the activeNetworkInfo type.
    if (APILevel >= 23) {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        capabilities ?: return false
        isConnected = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    } else {
        val networkInfo = connectivityManager.activeNetworkInfo ?: return false
        isConnected = when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> true
            ConnectivityManager.TYPE_MOBILE -> true
            ConnectivityManager.TYPE_ETHERNET -> true
            else -> false
        }
    }
    return isConnected
}
