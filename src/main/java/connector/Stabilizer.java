/*
 * An image whose pixels are fetched over HTTP from dataSource with the connector configuration,
 * offered only as an Android Bitmap. getImage hands out a Completable whose subscribe starts a
 * fresh request each time, delivering the decoded bitmap or an error through the handlers unless
 * cancel was called first.
 */
package connector;

import android.graphics.Bitmap;

import app.http.HttpRequest;

import app.session.ConnectorConfiguration;

import java.io.IOException;
import java.net.URL;

import net.syvevex.BitmapPart;
import net.syvevex.MimePart;

import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.util.Completable;

import common.ErrorHandler;
import common.SuccessHandler;

import kotlin.jvm.internal.Intrinsics;

public final class Stabilizer extends Image {
  private final ConnectorConfiguration connectorConfiguration;
  private final URL dataSource;

  public Stabilizer(ConnectorConfiguration connectorConfiguration, int width, int height, String mimeType, URL dataSource) {
    super(width, height, mimeType);
    this.connectorConfiguration = connectorConfiguration;
    this.dataSource = dataSource;
  }

  @Override
  public <T> Completable<T> getImage(Class<T> clazz) {
    // Any class other than Bitmap yields null rather than a failing Completable.
    return Intrinsics.areEqual(clazz, Bitmap.class) ? new BitmapCompletable(clazz) : null;
  }

  private final class BitmapCompletable<T> implements Completable<T> {
    private final Class<T> clazz;
    private boolean cancelled;

    public BitmapCompletable(Class<T> clazz) {
      this.clazz = clazz;
    }

    @Override
    public void subscribe(final SuccessHandler<T> successHandler, ErrorHandler errorHandler) {
      try {
        // Each subscribe sends a new request listing JPEG 2000 and JPEG MIME types; an IOException
        // while building or starting it goes straight to errorHandler, and the response
        // subscription also forwards its errors there.
        new HttpRequest(Stabilizer.getDataSource(Stabilizer.this), Stabilizer.getConnectorConfiguration(Stabilizer.this), null, new String[] {"image/jp2", "image/jpeg2000", "image/jpeg"}).execute().subscribe(mimePart -> handleResult(this, successHandler, errorHandler, mimePart), errorHandler);
      } catch (IOException e) {
        errorHandler.onError(e);
      }
    }

    private static final void handleResult(BitmapCompletable completable, SuccessHandler successHandler, ErrorHandler errorHandler, MimePart mimePart) {
      // After cancel neither handler is called, so the caller gets no callback at all; a response
      // that is not a BitmapPart goes to the error handler.
      if (!completable.cancelled && (mimePart instanceof BitmapPart)) {
        // clazz is always Bitmap here, since getImage builds this class only for Bitmap.
        if (Intrinsics.areEqual(completable.clazz, Bitmap.class)) {
          successHandler.onSuccess(((BitmapPart) mimePart).getBitmap());
        }
      } else if (!completable.cancelled) {
        errorHandler.onError(new IOException("Response is not a bitmap"));
      }
    }

    @Override
    public void cancel() {
      this.cancelled = true;
    }
  }

  /**
   * Static accessors let the inner completable read the outer image's fields.
   */
  public static final ConnectorConfiguration getConnectorConfiguration(Stabilizer image) {
    return image.connectorConfiguration;
  }

  public static final URL getDataSource(Stabilizer image) {
    return image.dataSource;
  }
}
