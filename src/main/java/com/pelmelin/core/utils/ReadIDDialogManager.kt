/*
 * Shows and hides one alert dialog at a time for an activity, keeping the last shown dialog in a
 * field. showDialog moves onto the activity's UI thread and closes any previous dialog through
 * hideDialog. It then builds a themed dialog with only the buttons whose resource ids are nonzero,
 * and stores the result so isDialogShowing and hideDialog can reach it.
 */
package com.pelmelin.core.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.resources.ids.StyleIds

@Keep
class ReadIDDialogManager {

    /**
     * Latest dialog returned by showDialog; null before any show and after hideDialog.
     */
    private var alertDialog: AlertDialog? = null

    fun hideDialog(activityRef: Activity?) {
        // A showing dialog is dismissed. The reference is cleared either way, so a later
        // isDialogShowing reports false.
        if (alertDialog?.isShowing == true && activityRef != null) {
            alertDialog?.dismiss()
        }
        alertDialog = null
    }

    fun isDialogShowing(): Boolean = alertDialog?.isShowing == true

    fun showDialog(
        activityRef: Activity?,
        title: String?,
        message: String?,
        @StringRes buttonResId: Int,
        buttonListener: DialogInterface.OnClickListener?,
        @StringRes neutralButtonResId: Int = 0,
        neutralButtonListener: DialogInterface.OnClickListener? = null,
        @StringRes negativeButtonResId: Int = 0,
        negativeButtonListener: DialogInterface.OnClickListener? = null,
        isCancelable: Boolean = false,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        // With a null activity nothing runs, so no dialog is shown and any old one stays.
        activityRef?.runOnUiThread {
            // do not show a dialog if the given activity is finishing or already destroyed
            if (activityRef.isFinishing || activityRef.isDestroyed) {
                return@runOnUiThread
            }

            // first hide the old one
            hideDialog(activityRef)

            val builder = AlertDialog.Builder(activityRef, StyleIds.styleId)
            with(builder) {
                setTitle(title)
                setMessage(message)

                // A resource id of 0, the default for the optional buttons, means that button is
                // left out.
                if (buttonResId != 0) {
                    setPositiveButton(buttonResId, buttonListener)
                }

                if (negativeButtonResId != 0) {
                    setNegativeButton(negativeButtonResId, negativeButtonListener)
                }

                if (neutralButtonResId != 0) {
                    setNeutralButton(neutralButtonResId, neutralButtonListener)
                }

                setCancelable(isCancelable)
                // The cancel listener is attached only to cancelable dialogs; otherwise it is
                // ignored.
                if (isCancelable) {
                    setOnCancelListener(cancelListener)
                }
            }

            alertDialog = builder.show()
        }
    }
}
