/*
 * Sends log messages as JSON in an HTTP request to the configured URL. The Gson instance is built
 * once, when the object is constructed, and only if logging is enabled at that moment.
 * sendAnalytics serializes the message, writing byte arrays as Base64 strings through the nested
 * adapter, then passes the text to postLog. postLog writes the body and logs the server's response
 * code. Request failures are logged as warnings rather than thrown, and the connection is
 * disconnected in the finally block.
 */
package analytics

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.BufferedOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.util.ConcurrentModificationException
import nl.galtatia.logging.android.LoggerConfiguration
import nl.galtatia.logging.data.LogMessage

internal class LogPoster {
    /**
     * Evaluated only at construction, so if logging is disabled then, gson stays null and
     * sendAnalytics sends nothing even if logging is enabled later.
     */
    private val gson: Gson? = if (LoggerConfiguration.INSTANCE.isEnabled) createGson() else null
    private fun createGson(): Gson? {
        return try {
            GsonBuilder()
                .registerTypeAdapter(ByteArray::class.java, Base64Adapter())
                .create()
        } catch (e: Exception) {
            // Returning null here turns sending off for this instance instead of failing
            // construction.
            Log.w(TAG, "LogPoster.createGson: Unable to create GSON object", e)
            null
        }
    }

    fun postLog(log: String) {
        var connection: HttpURLConnection? = null
        try {
            // A missing URL throws NullPointerException from the !! operator, and a non-HTTP URL
            // throws ClassCastException from the cast; both are caught below.
            connection = LoggerConfiguration.INSTANCE.url!!.openConnection() as HttpURLConnection
            val dataOut = log.toByteArray(StandardCharsets.UTF_8)
            connection.doOutput = true
            connection.setRequestProperty("accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            // The declared length is the UTF-8 byte count, not the string length; for example, "é"
            // is one character but two bytes.
            connection.setFixedLengthStreamingMode(dataOut.size)
            BufferedOutputStream(connection.outputStream)
                .use { out ->
                    out.write(dataOut)
                    out.flush()
                }
            // Reading responseCode completes the request and waits for the server's reply.
            Log.i(TAG, "LogPoster.postLog: sent analytics, response code: " + connection.responseCode)
        } catch (e: NullPointerException) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: IOException) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: ClassCastException) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: AssertionError) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } finally {
            // Disconnect has its own try block so an error during cleanup is logged and does not
            // leave the method.
            try {
                connection?.disconnect()
            } catch (e: Exception) {
                Log.w(TAG, "LogPoster.postLog: " + e.message)
            }
        }
    }

    fun sendAnalytics(logMessage: LogMessage) {
        if (LoggerConfiguration.INSTANCE.isEnabled && gson != null) {
            try {
                // toJson reads the message's fields; a ConcurrentModificationException raised
                // while it does so is logged and the message is dropped.
                val log = gson.toJson(logMessage)
                postLog(log)
            } catch (e: ConcurrentModificationException) {
                Log.w(TAG, "LogPoster.sendAnalytics: " + e.message)
            }
        }
    }

    // Writes byte arrays as Base64 strings in JSON and reads them back.
    private class Base64Adapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {
        override fun serialize(src: ByteArray, type: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }

        override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): ByteArray {
            // NO_WRAP is used on both sides, so the encoded value is one line with no line breaks.
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }
    }

    companion object {
        private const val TAG = "LogPoster"
    }
}
