package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Gives view models the app's strings without holding an Activity.
 */
@Keep
class ResourcesRepository(private val context: Context) {

    fun getString(@StringRes resId: Int): String = context.getString(resId)
}
