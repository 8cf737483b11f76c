/*
 * Forwards the caller's Context and completion handler to OnlineAuthProvider.authenticate, so the
 * result arrives through that handler.
 */
package passport;

import android.content.Context;

import nl.zalvotix.onlineauth.OnlineAuthProvider;
import nl.zalvotix.onlineauth.OnlineAuthProviderCompletionHandler;

public class OnlineAuthLauncher {

    public static void authenticate(Context context,
                                    OnlineAuthProviderCompletionHandler completionHandler) {
        OnlineAuthProvider.authenticate(context, completionHandler);
    }

}
