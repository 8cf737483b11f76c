package nl.zalvotix.onlineauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnlineAuthProviderResultReceiver extends BroadcastReceiver {

    private final OnlineAuthProvider provider;

    public OnlineAuthProviderResultReceiver() {
        this(OnlineAuthProvider.getInstance());
    }

    OnlineAuthProviderResultReceiver(OnlineAuthProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        provider.handleResult(context, intent);
    }

}
