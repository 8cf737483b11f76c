/*
 * Builds a log record for a reading session and posts it in the background. create first gets the
 * LogMessage kept in the session's internal state, or stores a new one there. It then fills app,
 * device and mobile-country details into that message and, when a session is set, into the
 * session's own models. Each fill step catches its own exceptions and reports them through
 * logThrowable, so a failure in one step does not stop the later ones. send hands the message to a
 * thread pool, which posts it with LogPoster and, for a ClientSession, also logs it there.
 */
package nl.galtatia.logging.android

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.Keep
import app.session.ClientSession
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import nl.galtatia.logging.BaseLogger
import nl.galtatia.logging.data.AppInfo
import nl.galtatia.logging.data.DeviceInfo2
import nl.galtatia.logging.data.LibConfiguration
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import analytics.LogMessageHolder
import analytics.LogPoster

@Keep
class RemoteLogger internal constructor(
    session: ReadIDSession?, logMessage: LogMessage,
    private val threadPool: ExecutorService,
    private val logPoster: LogPoster
) : BaseLogger(logMessage, session) {
    /**
     * Kept beside the base class copy so the fill steps and send can reach the session;
     * setReadIDSession updates both.
     */
    private var readIDSession: ReadIDSession? = null

    /**
     * Runs after the base constructor holds the LogMessage, so the session id can be written into
     * that message as its identifier.
     */
    init {
        setReadIDSession(session)
    }

    /**
     * Used by create; each logger made this way gets its own cached thread pool and a new
     * LogPoster.
     */
    private constructor(session: ReadIDSession?, logMessage: LogMessage) :
        this(session, logMessage, Executors.newCachedThreadPool(), LogPoster())

    private fun logApp(context: Context?): RemoteLogger {
        try {
            if (context != null) {
                val pm: PackageManager? = context.packageManager
                val pn: String? = context.packageName
                if (pm != null && pn != null) {
                    val packageInfo = pm.getPackageInfo(pn, 0)
                    val applicationInfo = pm.getApplicationInfo(pn, 0)
                    // getApplicationLabel returns a CharSequence, taken as its text.
                    val appInfo = pm.getApplicationLabel(applicationInfo).toString()

                    // An AppInfo already on the message is reused, so fields set on it earlier and
                    // not overwritten below are kept.
                    var app: AppInfo? = logMessage.app
                    if (app == null) {
                        app = AppInfo()
                    }
                    app.packageName = pn
                    app.appVersion = packageInfo.versionName
                    app.customerName = appInfo
                    log(app)

                    // The session has its own App model, which gets the same package name, version
                    // and label as the AppInfo above.
                    if (readIDSession != null) {
                        var app: App? = readIDSession!!.app
                        if (app == null) {
                            app = App()
                        }
                        app.packageName = pn
                        app.appVersion = packageInfo.versionName
                        app.customerName = appInfo
                        log(app)
                    }
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logApp", e)
        }
        return this
    }

    private fun logDeviceInfo(context: Context?): RemoteLogger {
        try {
            val brand = Build.BRAND
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val osVersion = Build.VERSION.RELEASE
            val platform = "android"
            val supportsNfc = if (context == null) null else NfcAdapter.getDefaultAdapter(context) != null

            var deviceInfo2: DeviceInfo2? = logMessage.deviceInfo
            if (deviceInfo2 == null) deviceInfo2 = DeviceInfo2()
            deviceInfo2.brand = brand
            deviceInfo2.manufacturer = manufacturer
            deviceInfo2.model = model
            deviceInfo2.osVersion = osVersion
            deviceInfo2.platform = platform
            if (supportsNfc != null) deviceInfo2.nfcSupported = supportsNfc
            log(deviceInfo2)

            if (readIDSession != null) {
                var deviceInfo: DeviceInfo? = readIDSession!!.deviceInfo
                if (deviceInfo == null) {
                    deviceInfo = DeviceInfo()
                }
                deviceInfo.brand = brand
                deviceInfo.manufacturer = manufacturer
                deviceInfo.model = model
                deviceInfo.setOSVersion(osVersion)
                deviceInfo.platform = platform
                log(deviceInfo)
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logDeviceInfo", e)
        }
        return this
    }

    private fun logMobileCountryCode(context: Context?): RemoteLogger {
        try {
            if (context != null) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                if (telephonyManager != null) {
                    var mobileCountryCode: String? = null

                    // networkCountryIso gives the ISO country code of the registered network,
                    // which can be empty when no network is available.
                    @Suppress("DEPRECATION")
                    mobileCountryCode = telephonyManager.networkCountryIso

                    var lib: LibConfiguration? = logMessage.lib
                    if (lib == null) {
                        lib = LibConfiguration()
                    }
                    lib.setMobileCountryCode(mobileCountryCode)
                    log(lib)

                    if (readIDSession != null) {
                        var lib: Lib? = null
                        lib = readIDSession!!.lib
                        if (lib == null) {
                            lib = Lib()
                        }
                        lib.setMobileCountryCode(mobileCountryCode)
                        log(lib)
                    }
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.logMobileCountryCode", e)
        }
        return this
    }

    /**
     * Writes the tag and message to the system log and records the throwable on the message at
     * WARNING level; a null throwable is ignored.
     */
    private fun logThrowable(tag: String, e: Throwable?) {
        if (e != null) {
            Log.w(TAG, tag + ": " + e.message)
            log(Level.WARNING, e)
        }
    }

    @Keep
    fun send() {
        // With no message there is nothing to post, so no task is queued.
        val lm = logMessage ?: return

        try {
            // The session is read inside the task when it runs, so a session set after send but
            // before the task starts is the one that gets the log. A task refused by the pool is
            // caught below and logged.
            threadPool.execute {
                logPoster.sendAnalytics(lm)
                val rs = readIDSession
                if (rs is ClientSession) {
                    (rs as ClientSession).log(lm)
                }
            }
        } catch (e: Exception) {
            logThrowable("RemoteLogger.send", e)
        }
    }

    override fun setReadIDSession(readIDSession: ReadIDSession?) {
        super.setReadIDSession(readIDSession)
        this.readIDSession = readIDSession
        // The identifier is replaced only when the session id parses as a UUID. An id such as
        // "abc" makes fromString throw, which is swallowed, so the previous identifier stays.
        if (readIDSession != null && readIDSession.getSessionId() != null) {
            try {
                logMessage.setIdentifier(UUID.fromString(readIDSession.getSessionId()))
            } catch (e: RuntimeException) {
            }
        }
    }

    @Keep
    companion object {
        private const val TAG = "RemoteLogger"
        /**
         * Key for the holder in the session's internal state, so every logger created for the same
         * session shares one LogMessage.
         */
        private const val LOG_MESSAGE_KEY = "LogMessage"

        private fun getLogMessageFromReadIDSession(readIDSession: ReadIDSession?): LogMessage {
            if (readIDSession == null) return LogMessage()
            val value: Any? = ReadIDSessionInternalStateProxy.getInternalState(readIDSession, LOG_MESSAGE_KEY)
            // A missing value, a value of another type, or a holder whose message is null each
            // lead to a new LogMessage, stored under the key for the next logger.
            return if (value is LogMessageHolder && value.logMessage != null) value.logMessage
            else LogMessage().also { ReadIDSessionInternalStateProxy.setInternalState(readIDSession, LOG_MESSAGE_KEY, LogMessageHolder(it)) }
        }

        @Keep
        @JvmStatic
        fun create(context: Context?, readIDSession: ReadIDSession?): RemoteLogger {
            // The three fill steps run in this order, and each returns this, so the chain yields
            // the new logger.
            return RemoteLogger(readIDSession, getLogMessageFromReadIDSession(readIDSession))
                .logApp(context)
                .logDeviceInfo(context)
                .logMobileCountryCode(context)
        }
    }
}
