package com.pelmelin.core.utils;

import androidx.annotation.Keep;

import com.pelmelin.core.fragments.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class to store all reflection related calls.
 */
@Keep
public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";

    /**
     * Looked up by name at runtime, so a module that is not on the classpath only makes the lookup
     * return null. Renaming a target class breaks the lookup without a compile error.
     */
    public static final String CLASS_TRUSTED_CERT_STORE = "nl.galtatia.cert.TrustedCertStore";
    public static final String CLASS_GSON = "com.google.gson.Gson";

    public static final String CLASS_CERT_UTIL = "nl.galtatia.cert.CertUtil";
    public static final String CLASS_NFC_LOCATION_MANAGER = "nl.galtatia.nfclocation.NFCLocationManager";
    public static final String CLASS_MRTD_SESSION_MANAGER = "app.clientsession.SessionManager";
    public static final String CLASS_BARCODE_SCANNER = "com.google.mlkit.vision.barcode.BarcodeScanner";
    public static final String CLASS_FACE_DETECTION = "com.google.mlkit.vision.face.FaceDetection";
    public static final String CLASS_VIZ_NAVIGATION_HELPER = "com.pelmelin.mrz.fragments.VIZNavigationHelper";
    public static final String CLASS_NFC_NAVIGATION_HELPER = "com.pelmelin.nfc.fragments.NFCNavigationHelper";
    public static final String CLASS_VIZ_CAPTURE_VIEW = "nl.galtatia.ocr.vizcapture.api.VIZCaptureView";

    public static final String METHOD_CERT_UTIL_GET_TRUSTED_CERT_STORE_FROM_MASTER_LIST = "getTrustedCertStoreFromMasterList";
    public static final String METHOD_VIZ_CAPTURE_VIEW_INIT_ENGINE = "initEngine";
    /**
     * Both navigation helpers expose a static method with this same name.
     */
    public static final String METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass";
    public static final String METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass";

    /**
     * The constants are passed as the argument to the helper's getFragmentClass. Its parameter
     * type is taken from getClass(), so a constant given its own body would report a subclass, and
     * the method lookup would fail.
     */
    @Keep
    public enum VIZ {
        DOCUMENT_SELECTION,
        VIZ_ANIMATION,
        VIZ,
        VIZ_MANUAL_INPUT,
        VIZ_CONFIRMATION,
        VIZ_RESULT,
    }

    @Keep
    public enum NFC {
        NFC,
        NFC_RESULT,
    }

    /**
     * Attempts to get a class by its name.
     *
     * @param className The class name
     * @param logError  Indicates whether an error could be logged
     * @return A class with the given {@code className}, {@code null} on any error
     */
    public static Class<?> getClassByName(String className, boolean logError) {
        // A null name returns null without logging.
        if (className != null) {
            try {
                // Class.forName also initializes the class, which runs its static initializers.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                if (logError) {
                    LogUtils.e(TAG, "Could not get class \"" + className + "\" by reflection: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Attempts to get a static method and invoke it.
     *
     * @param className  The class name of the static method to invoke
     * @param methodName The method name
     * @param returnType The return type
     * @param argTypes   Null only if the method does not require arguments
     * @param logError   Indicates whether an error could be logged
     * @return The value, {@code null} on any error
     */
    public static <T> T invokeStaticMethod(String className,
                                           String methodName,
                                           Class<T> returnType,
                                           Class<?>[] argTypes,
                                           Object[] argValues,
                                           boolean logError)
            throws InvocationTargetException {
        // getDeclaredMethod finds only methods declared on that exact class, and argTypes must
        // match the parameters exactly. A null argTypes means no parameters.
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, argTypes);
            // Exceptions thrown inside the invoked method arrive wrapped in
            // InvocationTargetException and are passed on to the caller instead of being logged.
            Object value = method.invoke(null, argValues);
            // A null result or one of the wrong type also yields null, without logging.
            if (value != null && returnType.isInstance(value)) {
                return returnType.cast(value);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            if (logError) {
                LogUtils.e(TAG, "Could not invoke method \"" + className + "." + methodName + "\" by reflection: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Gets the fragment class for the given VIZ screen.
     *
     * @param documentSelection The VIZ screen to retrieve the class for
     * @return The fragment class for the VIZ screen
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.VIZ documentSelection) {
        // Class.class gives a raw Class. It is returned unchecked as a BaseFragment subclass, with
        // no check that it really is one.
        try {
            return invokeStaticMethod(CLASS_VIZ_NAVIGATION_HELPER,
                    METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS,
                    Class.class,
                    new Class[]{documentSelection.getClass()},
                    new Object[]{documentSelection},
                    true);
        } catch (InvocationTargetException e) {
            // Only the message is kept. Lookup failures return null, while failures inside the
            // helper become unchecked here.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Gets the fragment class for the given NFC screen.
     *
     * @param documentSelection The NFC screen to retrieve the class for
     * @return The fragment class for the NFC screen
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.NFC documentSelection) {
        try {
            return invokeStaticMethod(CLASS_NFC_NAVIGATION_HELPER,
                    METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS,
                    Class.class,
                    new Class[]{documentSelection.getClass()},
                    new Object[]{documentSelection},
                    true);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
