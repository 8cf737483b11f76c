/*
 * Lazily loads a face image over HTTP instead of holding pixel data in memory. The superclass gets
 * null for its last argument, and the URL and connector configuration kept here are used only when
 * a caller subscribes to the Completable returned by getImage. BitmapLoader sends the request, and
 * its static deliverBitmap checks the loader's cancelled flag and the response part type before
 * calling the caller's handlers.
 */
package app.clientsession;

import android.graphics.Bitmap;

import app.session.ConnectorConfiguration;

import java.io.IOException;
import java.net.URL;

import net.syvevex.BitmapPart;
import net.syvevex.MimePart;

import app.http.HttpRequest;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.util.Completable;

import common.ErrorHandler;
import common.SuccessHandler;

public final class ConnectorFaceImage extends FaceImage {
    /**
     * Passed together with dataSource to every HttpRequest. Both are checked non-null in the
     * constructor and never change afterwards.
     */
    private final ConnectorConfiguration connectorConfiguration;
    private final URL dataSource;

    public ConnectorFaceImage(ConnectorConfiguration connectorConfiguration, int width, int height, String mimeType, Image.ImageColorSpace cs, FaceImage.SourceType srcType, URL dataSource) {
        super(width, height, mimeType, cs, srcType, null);
        Intrinsics.checkNotNullParameter(connectorConfiguration, "connectorConfiguration");
        Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        this.connectorConfiguration = connectorConfiguration;
        this.dataSource = dataSource;
    }

    @Override
    public <T> Completable<T> getImage(Class<T> clazz) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Completable<T> obj = null;
        // Only Bitmap gets a loader. Any other class makes this method return null, so callers
        // must check the result before subscribing.
        if (Intrinsics.areEqual(clazz, Bitmap.class)) {
            obj = new BitmapLoader<>(clazz);
        }
        return obj;
    }

    private final class BitmapLoader<T> implements Completable<T> {
        private final Class<T> clazz;
        /**
         * Set by cancel and read only when a response part arrives. It does not stop a request
         * that has already been sent.
         */
        private boolean cancelled;

        public BitmapLoader(Class<T> clazz) {
            Intrinsics.checkNotNullParameter(clazz, "clazz");
            this.clazz = clazz;
        }

        @Override
        public void subscribe(SuccessHandler<T> successHandler, ErrorHandler errorHandler) {
            Intrinsics.checkNotNullParameter(successHandler, "successHandler");
            Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
            try {
                // Every subscribe sends a new request, so subscribing twice downloads the image
                // twice. The accept list names JPEG 2000 and JPEG types. Request failures go
                // straight to errorHandler and do not consult the cancelled flag.
                new HttpRequest(dataSource, connectorConfiguration, null, new String[]{"image/jp2", "image/jpeg2000", "image/jpeg"}).execute().subscribe(mimePart -> deliverBitmap(BitmapLoader.this, successHandler, errorHandler, mimePart), errorHandler);
            } catch (IOException e) {
                // An IOException raised while building or executing the request reaches
                // errorHandler on the subscribing thread, before any response arrives.
                errorHandler.onError(e);
            }
        }

        /**
         * Delivers only when the loader was not cancelled, the part is a BitmapPart and Bitmap was
         * requested. A part that is not a BitmapPart goes to the error handler; after cancel
         * neither handler is called.
         */
        private static final void deliverBitmap(BitmapLoader bitmapLoader, SuccessHandler successHandler, ErrorHandler errorHandler, MimePart mimePart) {
            Intrinsics.checkNotNullParameter(bitmapLoader, "this$0");
            Intrinsics.checkNotNullParameter(successHandler, "$successHandler");
            if (!bitmapLoader.cancelled && (mimePart instanceof BitmapPart) && Intrinsics.areEqual(bitmapLoader.clazz, Bitmap.class)) {
                successHandler.onSuccess(((BitmapPart)mimePart).getBitmap());
            } else if (!bitmapLoader.cancelled && !(mimePart instanceof BitmapPart)) {
                errorHandler.onError(new IOException("Response is not a decodable image"));
            }
        }

        @Override
        public void cancel() {
            this.cancelled = true;
        }
    }
}
