package com.app.ocusafe

import android.graphics.drawable.Drawable

// Data class to hold app information
data class InstalledAppInfo(
    val appName: String,
    val packageName: String,
    val appIcon: Drawable
)
