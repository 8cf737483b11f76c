/*
 * Asynchronous source of a T, observed by subscribing success and error handlers.
 */
package nl.galtatia.mrtd.util;

import common.AsyncBase;
import common.ErrorHandler;
import common.SuccessHandler;

public interface Completable<T> extends AsyncBase {
   void subscribe(SuccessHandler<T> onSuccess, ErrorHandler onError);
}
