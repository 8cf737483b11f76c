package app.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.util.Size
import android.util.TypedValue
import android.view.MotionEvent
import android.view.Surface

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import app.overlay.TouchToFocusOverlayView
import extensions.DisplayUtilsKt.isOrientationSwapped

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * Lifecycle aware manager used to provide the interfaces necessary to present a preview of the
 * camera and monitor frames provided.
 */
class CameraPreview(
        private val previewView: PreviewView,
        private val focusOverlay: TouchToFocusOverlayView,
        private val callback: CameraController.CameraEventListener) :
        CameraController {

    /**
     * The application context, not the view's own, is used for the camera service, the package
     * manager, display metrics and the permission check, so this controller holds no reference to
     * the view's context.
     */
    private val context = previewView.context.applicationContext
    /**
     * The frame analyzer and releaseResources both run on this single thread, so a release queued
     * by startCamera runs after any frame task already queued. releaseResources calls pause on it
     * and bindLifecycle calls resume before binding again.
     */
    private val executor = PausableExecutor(Executors.newSingleThreadExecutor())
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The provider future is first requested in bindLifecycle and reused by every later bind and
     * by initCamera.
     */
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy {
        ProcessCameraProvider.getInstance(context)
    }
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * These hold the last frame size after the orientation swap in updateRotation. They start at
     * 0, so the first frame reports onPreviewSize unless its size is 0x0.
     */
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * The raw frame size as delivered, before any swap.
     */
    private var sourceWidth = 0
    private var sourceHeight = 0

    /**
     * Stored by bindLifecycle. While null, bindUseCases builds the use cases but binds nothing and
     * camera stays null.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private var camera: Camera? = null
    /**
     * tapToFocusEnabled is written only by setTorch and gates the tap handler. torchEnabled
     * mirrors the last value setPaused sent to a camera.
     */
    private var tapToFocusEnabled = false
    private var torchEnabled = false

    init {
        // PERFORMANCE mode lets PreviewView use a SurfaceView-based surface where the device
        // supports it.
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE)

        // The listener is installed before any camera exists. The ACTION_UP branch checks camera
        // itself, so an early tap does nothing.
        setupTouchListener()
    }

    // Gets a list of the available output sizes for the camera to provide. This uses the primary
    // rear-facing camera to calculate the supported sizes.
    private val yuvSizes: Array<Size>
        get() {
            // This is queried again on every access. The !! throws NullPointerException when the
            // stream configuration map is absent, and a CameraAccessException propagates to
            // resolution.
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(findBackCameraId())
            val map =
                    cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            return map.getOutputSizes(ImageFormat.YUV_420_888)
        }

    // This will choose the best resolution based on the currently available configurations.
    private val resolution: Size
        get() =
                try {
                    // The size comes from the back camera's YUV_420_888 output sizes, narrowed by
                    // pickBestSize.
                    pickBestSize(yuvSizes)
                } catch (exception: CameraAccessException) {
                    Log.e(TAG, "Encountered camera access exception: ", exception)
                    // A reason missing from this list produces no callback. Every caught exception
                    // still falls back to DEFAULT_RES.
                    when (exception.reason) {
                        CameraAccessException.CAMERA_DISABLED ->
                                callback.onError(
                                        CameraController.CameraError.CAMERA_ACCESS_ERROR_DISABLED,
                                        exception.message
                                )
                        CameraAccessException.CAMERA_DISCONNECTED ->
                                callback.onError(
                                        CameraController.CameraError.CAMERA_ACCESS_ERROR_DISCONNECTED,
                                        exception.message
                                )
                        CameraAccessException.CAMERA_ERROR ->
                                callback.onError(
                                        CameraController.CameraError.CAMERA_ACCESS_ERROR,
                                        exception.message
                                )
                        CameraAccessException.CAMERA_IN_USE ->
                                callback.onError(
                                        CameraController.CameraError.CAMERA_ACCESS_ERROR_IN_USE,
                                        exception.message
                                )
                        CameraAccessException.MAX_CAMERAS_IN_USE ->
                                callback.onError(
                                        CameraController.CameraError.CAMERA_ACCESS_ERROR_MAX_IN_USE,
                                        exception.message
                                )
                    }
                    DEFAULT_RES
                }

    // Picks the largest size within the dimension limit, preferring the default resolution when
    // it is available.
    private fun pickBestSize(sizes: Array<Size>): Size {
        // Example: 4032x3024, 1920x1080 and 1280x720 filter down to [1920x1080, 1280x720], which
        // already holds DEFAULT_RES, so it is returned. For 1600x1200 and 1280x720 the largest,
        // 1600x1200, is returned.
        val candidates = sizes
                .filter { it.width <= MAX_DIMENSION && it.height <= MAX_DIMENSION }
                .sortedWith(AreaComparator())

        // When no size passes the filter, DEFAULT_RES is returned even though the camera did not
        // list it.
        return if (!candidates.contains(DEFAULT_RES) && candidates.isNotEmpty()) candidates.first()
        else DEFAULT_RES
    }

    /**
     * Stops the active camera: unbinds all use cases and releases resources on the executor.
     */
    @Synchronized
    override fun startCamera() {
        // The guard makes repeated calls no-ops. Clearing bound also makes onImage drop any frames
        // still arriving.
        if (!bound) {
            return
        }
        bound = false

        // The provider is null if binding never started, and then nothing is unbound.
        cameraProvider?.unbindAll()

        // Unbinding happens on the calling thread, while the release callback and the pause run
        // later on the executor thread.
        executor.execute(this::releaseResources)
    }

    private fun releaseResources() {
        // The callback runs before the pause, on the executor thread rather than the main thread.
        callback.onCameraReleased()
        executor.pause()
    }

    /**
     * Turns the torch on or off when the camera has a flash unit.
     *
     * @param running `true` to turn the torch on; `false` to turn it off.
     */
    override fun setPaused(running: Boolean) {
        // isRunning reports flash availability, so the torch request is ignored on devices without
        // a flash unit.
        if (!isRunning()) {
            return
        }

        // torchEnabled changes only when a bound camera exists, so isTorchOn reflects only
        // requests that reached a camera.
        camera?.cameraControl?.let {
            torchEnabled = running

            it.enableTorch(running)
        }
    }

    /**
     * This is 0 until the first analyzed frame arrives.
     */
    override fun getRotation(): Int = targetHeight

    override fun getOrientation(): Int = targetWidth

    override fun isRunning(): Boolean {
        // A bound camera's own flash info takes priority. Before binding, the system flash feature
        // is used instead.
        return camera?.cameraInfo?.hasFlashUnit()
                ?: context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    override fun isTorchOn(): Boolean = torchEnabled

    override fun setTorch(enabled: Boolean) {
        // This stores only the flag the tap handler reads. The torch itself changes only through
        // setPaused.
        tapToFocusEnabled = enabled
    }

    /**
     * Provides a [LifecycleOwner] for the controller to bind use cases and
     * plug directly into. This allows for the capture process to become lifecycle aware.
     *
     * @param lifecycleOwner the lifecycle owner used to bind components.
     */
    @Synchronized
    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // The executor is resumed first so analyzer frames can run after an earlier startCamera
        // paused it.
        executor.resume()
        this.lifecycleOwner = lifecycleOwner

        // If permission is denied, the owner is still stored but no listener is added and nothing
        // binds.
        val permissionStatus = checkCameraPermission()

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // initCamera runs on the main thread once the provider is ready. Repeated calls add
            // more listeners, and the bound check in onProviderReady turns the later ones into
            // no-ops.
            cameraProviderFuture.addListener(
                    ::initCamera, ContextCompat.getMainExecutor(context)
            )
        } else {
            callback.onError(
                    CameraController.CameraError.NO_CAMERA_PERMISSION,
                    "No camera permission was granted."
            )
        }
    }

    private fun initCamera() {
        try {
            // get does not block here, because the listener fires only after the future has
            // completed.
            onProviderReady(cameraProviderFuture.get())
        } catch (exception: ExecutionException) {
            callback.onError(CameraController.CameraError.CONCURRENCY_ERROR, exception.message)
        } catch (exception: InterruptedException) {
            callback.onError(CameraController.CameraError.CONCURRENCY_ERROR, exception.message)
        }
    }

    private val imageAnalyzer: ImageAnalysis.Analyzer by lazy {
        // Created once and reused for every rebind of the analysis use case.
        ImageAnalyzerAdapter(this)
    }

    // Handles taps on the preview to focus the camera and show a focus ring.
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        previewView.setOnTouchListener { _, event ->
            when (event.action) {
                // Consuming ACTION_DOWN is needed for the view to receive the ACTION_UP of the
                // same gesture.
                MotionEvent.ACTION_DOWN -> {
                    // Report whether the event has been handled.
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    camera ?: return@setOnTouchListener true

                    if (!tapToFocusEnabled) {
                        return@setOnTouchListener true
                    }

                    // The factory maps view coordinates to camera coordinates, following the
                    // preview's current transform.
                    val factory = previewView.meteringPointFactory
                    val point = factory.createPoint(event.x, event.y)
                    val action = FocusMeteringAction.Builder(point).build()
                    camera?.cameraControl?.startFocusAndMetering(action)

                    // This converts 25dp into pixels. At density 3.0 it is 75px, so a tap at (400,
                    // 600) draws the ring with left 325, right 475, top 525 and bottom 675.
                    val dp = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            25f,
                            context.resources.displayMetrics
                    )

                    showFocusRing(
                            event.x - dp,
                            event.x + dp,
                            event.y - dp,
                            event.y + dp,
                            Color.GREEN
                    )

                    // The ring is cleared DETECTION_DELAY (700 ms) later, whether or not focusing
                    // has finished.
                    mainHandler.postDelayed(this::hideFocusRing, DETECTION_DELAY)

                    return@setOnTouchListener true
                }
            }

            // Other actions are not handled.
            return@setOnTouchListener false
        }
    }

    /**
     * Set in onProviderReady. Until then, startCamera's unbindAll is skipped.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    // This specifies the screen area to currently focus (in screen space).
    private fun showFocusRing(
            left: Float,
            right: Float,
            top: Float,
            bottom: Float,
            color: Int
    ) {
        // RectF takes left, top, right, bottom, an order that differs from this method's
        // parameters.
        val rect = RectF(left, top, right, bottom)

        focusOverlay.drawFocusRect(rect, color)
    }

    private fun hideFocusRing() {
        focusOverlay.clear()
    }

    /**
     * The first back-facing camera in list order is returned. If none is found, or listing throws,
     * the id "0" is used.
     */
    private fun findBackCameraId(): String {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var cameraId: String? = null

        try {
            for (id in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)

                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

                if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                    cameraId = id
                    break
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        return cameraId ?: "0"
    }

    private fun checkCameraPermission(): Int {
        // Runtime permission checks exist only from API 23. Older versions grant the permission at
        // install.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            context.checkSelfPermission(Manifest.permission.CAMERA)
        } else {
            PackageManager.PERMISSION_GRANTED
        }
    }

    private var bound = false

    @SuppressLint("UnsafeOptInUsageError")
    @Synchronized
    private fun onProviderReady(cameraProvider: ProcessCameraProvider) {
        // This stops a second provider listener from binding again while the camera is already
        // bound.
        if (bound) {
            return
        }

        this.cameraProvider = cameraProvider

        val hasCamera = cameraProvider.hasCamera(cameraSelector)

        if (hasCamera) {
            try {
                // bound is set only after binding succeeds. Any exception, including the
                // IllegalArgumentException rethrown by bindUseCases, is logged and leaves bound
                // false, so a later bindLifecycle can retry.
                bindUseCases(resolution)

                bound = true
            } catch (exception: Exception) {
                Log.e(TAG, "Use case binding failed", exception)
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError", "RestrictedApi")
    private fun bindUseCases(resolution: Size) {
        val provider = cameraProvider

        if (provider == null) {
            callback.onError(
                    CameraController.CameraError.CAMERA_PROVIDER_ERROR,
                    "Camera provider has not been initialized yet."
            )
            return
        }

        // display is null while the view is detached, and the resulting exception is caught and
        // logged by onProviderReady.
        val rotation = previewView.display.rotation

        // Earlier bindings are cleared so this binding replaces them rather than adding to them.
        cameraProvider?.unbindAll()

        // When isOrientationSwapped is false, width and height are exchanged, so 1920x1080 becomes
        // 1080x1920.
        val targetResolution =
                if (isOrientationSwapped(previewView)) resolution
                else Size(resolution.height, resolution.width)

        val preview = Preview.Builder()
                .setTargetResolution(targetResolution)
                .setTargetRotation(Surface.ROTATION_0)
                .build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // For a 1080x1920 target the ratio is 1080/1920. With FIT, the whole frame is kept inside
        // that ratio.
        val aspectRatio = Rational(targetResolution.width, targetResolution.height)
        val viewPort = ViewPort.Builder(aspectRatio, rotation)
                .setScaleType(ViewPort.FIT)
                .build()

        // KEEP_ONLY_LATEST drops older frames while the analyzer is busy, so no backlog builds on
        // the single executor thread.
        val frameAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(targetResolution)
                .setTargetRotation(Surface.ROTATION_0)
                .build()
        frameAnalysis.setAnalyzer(executor, imageAnalyzer)

        val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(frameAnalysis)
                .setViewPort(viewPort)
                .build()

        try {
            // Bind to the lifecycle and store the bound camera.
            lifecycleOwner?.let {
                // camera stays null when no lifecycle owner has been provided.
                camera = cameraProvider?.bindToLifecycle(it, cameraSelector, useCaseGroup)
            }
        } catch (exception: IllegalArgumentException) {
            Log.e(TAG, "Caught error trying to bind use cases to lifecycle.", exception)
            callback.onError(CameraController.CameraError.CAMERA_ACCESS_ERROR, exception.message)
            // The rethrow makes onProviderReady leave bound false after reporting the error.
            throw exception
        }
    }

    private fun onImage(image: ImageProxy) {
        // Frames arriving after startCamera has cleared bound are ignored here. AnalyzerSupplier
        // still closes them.
        if (!bound) {
            return
        }

        // The size update runs first, so onPreviewSize fires before onImageCaptured for the frame
        // that changed size.
        updateRotation(image.width, image.height, image.imageInfo.rotationDegrees)

        callback.onImageCaptured(image)
    }

    private fun updateRotation(width: Int, height: Int, rotation: Int) {
        val previewViewOrientation = previewView.display?.rotation

        val trueWidth = width
        val trueHeight = height

        // A detached view has a null display, which falls into the 1 case. Example: display
        // ROTATION_0 gives 1, while frame rotation 90 gives deviceOrientation 0, so a 1920x1080
        // frame becomes a 1080x1920 target.
        val screenOrientation =
                if (previewViewOrientation == Surface.ROTATION_90 ||
                                previewViewOrientation == Surface.ROTATION_270)
                        0
                else 1

        val deviceOrientation =
                if (rotation == 90 || rotation == 270) 0 else 1

        // Flatten rotations to two possible orientations.
        val orientationsAreFlipped = screenOrientation != deviceOrientation

        val oldTarget = Size(targetWidth, targetHeight)

        sourceWidth = trueWidth
        sourceHeight = trueHeight

        if (orientationsAreFlipped) {
            targetHeight = trueWidth
            targetWidth = trueHeight
        } else {
            targetWidth = trueWidth
            targetHeight = trueHeight
        }

        // Listeners hear about the size only when it changes, not on every frame.
        if (!(oldTarget.width == targetWidth && oldTarget.height == targetHeight)) {
            callback.onPreviewSize(targetWidth, targetHeight)
        }
    }

    // Sorts sizes from the largest area to the smallest.
    private class AreaComparator : Comparator<Size> {

        /**
         * The arguments are compared in reverse to sort from the largest area down: 1920x1080
         * (2,073,600) comes before 1600x1200 (1,920,000).
         */
        override fun compare(lhs: Size, rhs: Size): Int =
                rhs.width * rhs.height compareTo lhs.width * lhs.height
    }

    /**
     * The image is closed once onImage returns, so onImageCaptured must finish using it before it
     * returns. Closing is also what lets the analysis use case deliver the next frame.
     */
    object AnalyzerSupplier {
        // Forwards each analyzed frame and closes it afterwards.
        @JvmStatic
        fun analyze(preview: CameraPreview, image: ImageProxy) {
            preview.onImage(image)
            image.close()
        }
    }

    companion object {
        private const val TAG = "VIZCameraManagerImpl"
        /**
         * MAX_DIMENSION limits each side of a candidate size. DETECTION_DELAY is the focus ring's
         * display time in milliseconds. DEFAULT_RES is both the preferred size and the fallback.
         */
        private const val MAX_DIMENSION = 2000
        private const val DETECTION_DELAY = 700L
        private val DEFAULT_RES = Size(1920, 1080)
    }
}
