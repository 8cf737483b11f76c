/*
 * Hosts one fragment container and navigates by fragment class, where the marker classes Cancel
 * and Finish close the activity instead of showing a screen. goTo builds the fragment by
 * reflection, then adds it or replaces the current one on a back stack under a
 * class-name-plus-count tag; backTo pops that stack toward an earlier screen. A 500 ms latch in
 * isNavigationBlocked drops repeated requests. The activity also forces the flow's language into
 * its configuration, styles system bars from the flow's resources, and during an NFC flow toggles
 * foreground dispatch and warns on new tag intents.
 */
package com.pelmelin.core.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionInflater
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.res.R
import ids.FragmentIds
import ids.LayoutIds
import app.resources.ids.PageTypeStrings
import app.ui.ScreenshotGuard
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.fragments.Cancel
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.utils.LogUtils
import java.util.Locale

@Keep
abstract class BaseActivity : AppCompatActivity() {
	/**
	 * At most one dialog is tracked; onDestroy clears it through hideDialog.
	 */
	private var alertDialog: AlertDialog? = null
	/**
	 * Main-looper handler that releases the navigation latch.
	 */
	private val handler = Handler(Looper.getMainLooper())
	/**
	 * True for 500 ms after a navigation request is accepted.
	 */
	private var navigationBlocked = false

	private fun configureSystemBars(window: Window, flow: Flow?) {
		// Without a flow or its UI resources the window keeps its default bar styling.
		val uiResources = flow?.uiResources ?: return

		window.statusBarColor = uiResources.get(
			this,
			UIResources.ReadIDColor.OS_STATUS_BAR_COLOR
		)

		window.navigationBarColor = uiResources.get(
			this,
			UIResources.ReadIDColor.OS_NAVIGATION_BAR_COLOR
		)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			window.navigationBarDividerColor = uiResources.get(
				this,
				UIResources.ReadIDColor.OS_NAVIGATION_BAR_DIVIDER_COLOR
			)
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			window.decorView.windowInsetsController?.let { windowInsetsController ->
				if (uiResources.get(this, UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_STATUS_BAR)) {
					windowInsetsController.setSystemBarsAppearance(
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
					)
				} else {
					// A zero value with the light-status mask clears that flag, so a dark setting
					// undoes an earlier light one.
					windowInsetsController.setSystemBarsAppearance(
						0,
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
					)
				}

				if (uiResources.get(this, UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_NAVIGATION_BAR)) {
					windowInsetsController.setSystemBarsAppearance(
						WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
						WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
					)
				} else {
					windowInsetsController.setSystemBarsAppearance(
						0,
						WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
					)
				}
			}
		} else {
			// Before API 30 flags are only ORed onto the current value, so a false setting leaves
			// an existing light flag set.
			var systemUiVisibility = window.decorView.systemUiVisibility
			if (uiResources.get(this, UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_STATUS_BAR)) {
				// The light status bar flag needs API 23, the light navigation bar flag API 26.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					systemUiVisibility =
						systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				}
			}

			if (uiResources.get(this, UIResources.ReadIDBoolean.OS_WINDOW_LIGHT_NAVIGATION_BAR)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					systemUiVisibility =
						systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
				}
			}

			window.decorView.systemUiVisibility = systemUiVisibility
		}
	}

	private fun getFragment(fragmentClass: Class<out Fragment>?, bundle: Bundle?): Fragment? {
		fragmentClass ?: return null

		return try {
			// Needs a public no-argument constructor; on failure null is returned and goTo shows
			// nothing.
			val fragment = fragmentClass.getConstructor().newInstance()
			fragment.arguments = bundle
			fragment
		} catch (ex: Exception) {
			LogUtils.e("BaseActivity", "getFragment: ${ex.message}")
			null
		}
	}

	private fun hideDialog() {
		alertDialog?.let {
			// A showing dialog is dismissed, and the reference is dropped either way.
			if (it.isShowing) {
				it.dismiss()
			}
		}

		alertDialog = null
	}

	private fun setLocale(context: Context?, configuration: Configuration?): Configuration? {
		val language = ReadIDData.getFlow()?.language
		val currentConfig = context?.resources?.configuration

		// Returns null when the context, its configuration or the flow language is missing, so
		// callers keep their configuration unchanged.
		if (context == null ||
			currentConfig == null ||
			language == null
		) {
			return null
		}

		val existingConfig = context.resources.configuration
		val locale = language.locale

		LogUtils.i(
			"BaseActivity",
			"Overriding user set language with ${locale.displayLanguage}"
		)
		// Also changes the process default locale, which affects formatting outside this activity.
		Locale.setDefault(locale)

		// A passed configuration is first overwritten with the context's current one; without one,
		// the context's own configuration object is modified in place.
		return (configuration?.apply { setTo(existingConfig) } ?: existingConfig).apply {
			setLocale(locale)
		}
	}

	private fun showRemoveDocumentDialog() {
		// Repeated tag intents reuse the visible dialog instead of stacking new ones.
		if (alertDialog?.isShowing == true) {
			return
		}

		alertDialog = AlertDialog.Builder(this@BaseActivity)
			.setMessage(PageTypeStrings.removeDocumentMessage)
			.setPositiveButton(PageTypeStrings.removeDocumentButton, null)
			.show()
	}

	override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
		// On API 25 and lower the incoming override configuration is patched with the locale as
		// well.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			setLocale(baseContext, overrideConfiguration)
		}

		super.applyOverrideConfiguration(overrideConfiguration)
	}

	override fun attachBaseContext(newBase: Context) {
		// The locale goes into the base context before attachment, so resources load in the flow's
		// language.
		val newConfiguration = setLocale(newBase, null)

		super.attachBaseContext(
			if (newConfiguration != null) newBase.createConfigurationContext(newConfiguration)
			else newBase
		)
	}

	fun backTo(fragmentClass: Class<out Fragment>?) {
		if (fragmentClass == null || isDestroyed || isFinishing) {
			return
		}

		// Marker classes are handled before the latch, so closing through backTo is never
		// throttled.
		if (fragmentClass == Cancel::class.java) {
			cancel()
			return
		}

		if (fragmentClass == Finish::class.java) {
			setResult(RESULT_OK)
			finish(true)
			return
		}

		if (isNavigationBlocked()) {
			return
		}

		// Backstack fragments
		if (supportFragmentManager.backStackEntryCount > 0) {
			// Current fragment is the last one added, if any
			val currentFragment =
				supportFragmentManager.fragments.lastOrNull()

			// Pop entries from the top until an earlier instance of the requested fragment is found
			for (i in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
				val entry = supportFragmentManager.getBackStackEntryAt(i)
				val fragment =
					supportFragmentManager.findFragmentByTag(entry.name)

				// The loop walks the stack from the top. With stack [A0, B0, C0] showing C and a
				// request for A, C0 and B0 are popped inclusively, then A0 matches and stops the
				// loop with A on top. With no earlier match every entry is popped.
				if (fragment != null && fragment.javaClass == fragmentClass && fragment !== currentFragment) {
					return
				}

				// Entries whose fragment has already saved its state are left in place, since the
				// fragment manager rejects pops after state saving.
				if (fragment == null || !fragment.isStateSaved) {
					supportFragmentManager.popBackStack(
						entry.name,
						FragmentManager.POP_BACK_STACK_INCLUSIVE
					)
				}
			}
		} else {
			// With an empty back stack, going back leaves the activity.
			cancel()
		}
	}

	protected fun cancel() {
		LogUtils.i("BaseActivity", "Cancel")
		// Finishing without the forward transition, then applying the back animations.
		finish(false)
		overridePendingTransition(
			R.anim.readid_back_in,
			R.anim.readid_back_out
		)
	}

	override fun finish() {
		// Routing the plain finish through finish(false) makes every close run subclass overrides.
		finish(false)
	}

	@JvmOverloads
	protected fun goTo(
		fragmentClass: Class<out Fragment>?,
		isAdd: Boolean,
		bundle: Bundle?,
		transitionSharedElement: View? = null
	) {
		// The latch is taken here before the marker checks, so Cancel and Finish through goTo are
		// throttled too.
		if (fragmentClass == null || isNavigationBlocked() || isDestroyed || isFinishing) {
			return
		}

		if (fragmentClass == Cancel::class.java) {
			cancel()
			return
		}

		if (fragmentClass == Finish::class.java) {
			setResult(RESULT_OK)
			finish(true)
			return
		}

		getFragment(fragmentClass, bundle)?.let { frag ->
			supportFragmentManager.beginTransaction().apply {
				if (!isAdd) {
					// A shared element needs a transition name; otherwise slide animations are
					// set, with back variants for pops.
					if (transitionSharedElement != null
						&& transitionSharedElement.transitionName != null
					) {
						frag.sharedElementEnterTransition =
							TransitionInflater.from(this@BaseActivity)
								.inflateTransition(android.R.transition.move)

						addSharedElement(
							transitionSharedElement,
							TRANSITION_NAME_IMAGE
						)
					} else {
						setCustomAnimations(
							R.anim.readid_forward_in,
							R.anim.readid_forward_out,
							R.anim.readid_back_in,
							R.anim.readid_back_out
						)
					}

					// canonicalName is null for anonymous or local classes, and then the entry
					// gets no tag.
					val fragmentTag = fragmentClass.canonicalName
					val fragmentCount =
						supportFragmentManager.backStackEntryCount

					// Counts entries whose name contains this tag as a substring: after "x.Foo0"
					// and "x.Foo1" the new tag is "x.Foo2". Entries of a class whose name starts
					// with this one also count.
					val fragmentId =
						(0 until fragmentCount).count {
							val name =
								supportFragmentManager.getBackStackEntryAt(
									it
								).name
							name != null && fragmentTag != null && name.contains(
								fragmentTag
							)
						}

					addToBackStack(
						if (fragmentTag != null)
							fragmentTag + fragmentId
						else null
					)

					replace(
						FragmentIds.containerId,
						frag,
						if (fragmentTag != null)
							fragmentTag + fragmentId
						else null
					)
				} else {
					// An added fragment stays off the back stack and is tagged with the bare class
					// name.
					add(
						FragmentIds.containerId,
						frag,
						fragmentClass.canonicalName
					)
				}

				setReorderingAllowed(true)
				commit()
			}
		}
	}

	/**
	 * Accepts the first request and then refuses every call for 500 ms: a tap at 0 ms proceeds,
	 * one at 300 ms is dropped, and one at 600 ms proceeds.
	 */
	fun isNavigationBlocked(): Boolean {
		return if (navigationBlocked) {
			true
		} else {
			navigationBlocked = true
			handler.postDelayed({ navigationBlocked = false }, 500)
			false
		}
	}

	fun nextTo(fragmentClass: Class<out Fragment>?, bundle: Bundle?) {
		goTo(fragmentClass, false, bundle)
	}

	fun nextTo(
		fragmentClass: Class<out Fragment>?,
		bundle: Bundle?,
		transitionSharedElement: View
	) {
		goTo(fragmentClass, false, bundle, transitionSharedElement)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		val flow = ReadIDData.getFlow()

		window?.let {
			// The screenshot guard runs on the window before super.onCreate and before any content
			// is set.
			ScreenshotGuard.applySecureFlag(it, flow)
		}

		super.onCreate(savedInstanceState)

		setContentView(LayoutIds.activityLayout)

		window?.let {
			configureSystemBars(it, flow)
		}
	}

	override fun onDestroy() {
		super.onDestroy()

		hideDialog()
	}

	override fun onNewIntent(intent: Intent?) {
		LogUtils.i("BaseActivity", "On new intent")

		super.onNewIntent(intent)

		// The warning appears only when it is not suppressed, the flow is an NFC flow and the
		// intent reports a discovered tag.
		if (!ReadIDData.shouldPreventRemoveDocumentDialog() &&
			ReadIDData.getFlow() is NFCFlowInterface
			&& intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED
		) {
			showRemoveDocumentDialog()
		}
	}

	override fun onPause() {
		// Foreground dispatch is enabled only between onResume and onPause: it is disabled before
		// super.onPause and enabled after super.onResume.
		if (ReadIDData.getFlow() is NFCFlowInterface) {
			ReadIDUI.disableForegroundDispatcher(this)
		}

		super.onPause()
	}

	override fun onResume() {
		super.onResume()

		if (ReadIDData.getFlow() is NFCFlowInterface) {
			ReadIDUI.enableForegroundDispatcher(this)
		}
	}

	protected fun trackEvent(event: ReadIDEvent) {
		// Without a flow or tracker the event is dropped.
		ReadIDData.getFlow()?.readIDTracker?.trackEvent(event)
	}

	protected open fun finish(withTransition: Boolean) {
		LogUtils.i("BaseActivity", "Finish")

		super.finish()

		if (withTransition) {
			// Applied right after super.finish so that the animation replaces the closing
			// transition.
			overridePendingTransition(
				R.anim.readid_forward_in,
				R.anim.readid_forward_out
			)
		}
	}

	protected companion object {
		/**
		 * Target transition name for shared-element moves in goTo.
		 */
		const val TRANSITION_NAME_IMAGE = "transition_name_image"
	}
}
