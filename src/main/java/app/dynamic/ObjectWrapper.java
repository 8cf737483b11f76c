/*
 * Binder interface for object wrappers. Stub.asInterface turns an IBinder into an ObjectWrapper,
 * and the Stub constructor registers the same descriptor with BinderStub.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import binder.BinderStub;

public interface ObjectWrapper extends IInterface {
    public static abstract class Stub extends BinderStub implements ObjectWrapper {
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // queryLocalInterface returns an in-process object only when the descriptor matches.
            // Any other result, including null, gets the binder wrapped in a new ImageLayerConfig.
            return localInterface instanceof ObjectWrapper ? (ObjectWrapper) localInterface : new ImageLayerConfig(binder);
        }

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
