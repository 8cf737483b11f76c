package com.pelmelin.core.repositories

import androidx.annotation.Keep
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.utils.ReflectionUtils

/**
 * Maps a screen to its fragment class through the VIZ or NFC navigation helper. Null when that
 * module's helper is not on the class path.
 */
@Keep
class FragmentClassRepository {

    fun getFragmentClass(screen: ReflectionUtils.VIZ): Class<out BaseFragment>? =
        ReflectionUtils.getFragmentClass(screen)

    fun getFragmentClass(screen: ReflectionUtils.NFC): Class<out BaseFragment>? =
        ReflectionUtils.getFragmentClass(screen)
}
