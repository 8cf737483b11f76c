/*
 * RenderScript calls run when it reports an error, and this handler logs the inherited message and
 * error number as a warning under a fixed tag.
 */
package app.camera;

import android.renderscript.RenderScript;
import android.util.Log;

public final class RsErrorLogger extends RenderScript.RSErrorHandler {

    @Override
    public void run(){
        Log.w("RSErrorHandlerLogger", "Renderscript error: "+mErrorMessage+" Number: "+mErrorNum);
    }

    public static final RsErrorLogger.Companion companion = new RsErrorLogger.Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
