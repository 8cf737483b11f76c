/*
 * Concrete host activity: on creation it sets up the service locator, preloads the NFC location
 * through its view model and opens the starting fragment only on a fresh start. It tears the
 * locator down on every finish.
 */
package com.pelmelin.core.activities

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.fragments.RotatableFragment
import com.pelmelin.core.viewmodels.ReadIDViewModel

class ReadIDActivity : BaseActivity() {
	private val viewModel: ReadIDViewModel by viewModels()

	override fun finish(withTransition: Boolean) {
		ServiceLocator.INSTANCE.`destroy$ui_core_release`()

		super.finish(withTransition)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		// Recreates for the new configuration unless a visible RotatableFragment is showing.
		if (supportFragmentManager.fragments.none {
				it.isVisible && it is RotatableFragment
			}) {
			recreate()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The second argument is true only on a fresh start, not when restoring saved state.
		ServiceLocator.INSTANCE.`init$ui_core_release`(this@ReadIDActivity, savedInstanceState == null)

		viewModel.preloadDeviceNFCLocation()

		// On restore the fragment manager brings back its fragments, so adding the start screen
		// again would duplicate it.
		if (savedInstanceState == null) {
			goTo(viewModel.startingFragment, true, null)
		}
	}
}
