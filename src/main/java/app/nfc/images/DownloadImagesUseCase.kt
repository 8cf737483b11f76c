/*
 * Fetches the first face image and the first signature image from a ReadID session as Bitmaps,
 * running both fetches at once on the IO dispatcher and returning them together in a
 * DownloadResult. Each fetch wraps the image's callback-based getImage request in a coroutine,
 * gives null when there is no content or no image, and rethrows any failure from the request.
 */
package app.nfc.images

import android.graphics.Bitmap
import com.pelmelin.core.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ReadIDSession
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class DownloadImagesUseCase {

    suspend fun download(session: ReadIDSession?): DownloadResult {
        return withContext(Dispatchers.IO) {
            val face = async { loadImage(session, ImageType.FACE) }
            val signature = async { loadImage(session, ImageType.SIGNATURE) }
            // If either request fails, its await rethrows that failure and the scope cancels the
            // other request, so no partial result is returned.
            DownloadResult(face.await(), signature.await())
        }
    }

    private suspend fun loadImage(session: ReadIDSession?, type: ImageType): Bitmap? {
        LogUtils.i("nfc_read", "Load image: $type")

        if (session?.documentContent == null) {
            LogUtils.d("nfc_read", "No image data. Echo is disabled or the data is filtered on the server.")
            return null
        }

        // suspendCoroutine cannot be cancelled, so this waits until one of the subscribe callbacks
        // resumes it.
        return suspendCoroutine { continuation ->
            val completable = findImage(session, type)?.getImage(Bitmap::class.java)
            if (completable != null) {
                completable.subscribe(
                    { continuation.resume(it) },
                    { throwable ->
                        LogUtils.w("nfc_read", "Requesting $type image failed.", throwable)
                        continuation.resumeWithException(throwable)
                    }
                )
            } else {
                LogUtils.d("nfc_read", "$type image does not exist.")
                continuation.resume(null)
            }
        }
    }

    private fun findImage(session: ReadIDSession, type: ImageType): Image? {
        return when (type) {
            // Only index 0 is used, and an empty or missing list gives null, which loadImage
            // returns as a null Bitmap.
            ImageType.FACE -> session.documentContent?.faceImages?.getOrNull(0)
            ImageType.SIGNATURE -> session.documentContent?.signatureImages?.getOrNull(0)
        }
    }

    private enum class ImageType {
        FACE,
        SIGNATURE
    }

    class DownloadResult(
        val face: Bitmap?,
        val signature: Bitmap?
    )
}
