package nl.zalvotix.onlineauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class OnlineAuthProvider {

    public static final int APP_NOT_INSTALLED = 0;

    public static final int AUTHENTICATION_CANCELLED = 1;

    public static final int INVALID_ARGUMENTS = 2;

    public static final int INVALID_APP_SIGNATURE = 3;

    public static final int SESSION_TOKEN_NO_QUERY_RESULT = 4;

    public static final int SESSION_TOKEN_RESULT_NOT_FOUND = 5;

    public static final int SESSION_TOKEN_NOT_FOUND = 6;

    public static final int SESSION_TOKEN_RESULT_INVALID_JSON = 7;

    public static final String CONTENT_PROVIDER = "CONTENT_PROVIDER";

    private final static String EXTRA_REQUESTOR = "EXTRA_REQUESTOR";

    private final static String EXTRA_AUTHENTICATE = "EXTRA_AUTHENTICATE";

    private final static String EXTRA_REQUESTOR_VALUE = "nl.zalvotix.bankieren://authenticate";

    private final static String CONTENT_PROVIDER_VALUE = "nl.zalvotix.bankierenplus.AUTHENTICATE";

    private final static String ACTION_AUTHENTICATE = "nl.bankieren.bankierenplus.AUTHENTICATE";


    private static OnlineAuthProvider instance = null;

    private static OnlineAuthProviderResultReceiver resultReceiver = new OnlineAuthProviderResultReceiver();

    private static IntentFilter resultFilter = new IntentFilter("nl.zalvotix.onlineauth.UUID");

    WeakReference<OnlineAuthProviderCompletionHandler> completionHandler;

    OnlineAuthCallback callback;

    public static void authenticate(Context context, OnlineAuthProviderCompletionHandler handler) {
        OnlineAuthProvider provider = getInstance();

        // The result comes from the bank app, another app: from Android 13 the receiver says so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, resultFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, resultFilter);
        }

        provider.completionHandler = new WeakReference<>(handler);

        provider.launchIntent(context, provider.createIntent(context));
    }

    static OnlineAuthProvider getInstance() {
        if (instance == null) {
            instance = new OnlineAuthProvider();

            instance.callback = new OnlineAuthCallback(new AuthTokenFetcher(), instance);
        }

        return instance;
    }

    Intent createIntent(Context context) {
        Intent intent = new Intent();

        intent.putExtra(EXTRA_AUTHENTICATE, EXTRA_REQUESTOR_VALUE);
        intent.putExtra(EXTRA_REQUESTOR, context.getPackageName());
        intent.setAction(ACTION_AUTHENTICATE);

        return intent;
    }

    void notifyFailure(int errorCode) {
        if (completionHandler != null && completionHandler.get() != null) {
            completionHandler.get().onFailure(errorCode);
        }
    }

    void notifySuccess(String token) {
        if (completionHandler != null && completionHandler.get() != null) {
            completionHandler.get().onSuccess(token);
        }
    }

    void launchIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            notifyFailure(APP_NOT_INSTALLED);
        }
    }

    void handleResult(Context context, Intent intent) {
        int code = intent.getIntExtra("RESULT_CODE", -1);

        if (code == Activity.RESULT_CANCELED) {
            notifyFailure(AUTHENTICATION_CANCELLED);
            return;
        }

        Bundle bundle = intent.getExtras();

        String contentProvider = CONTENT_PROVIDER_VALUE;

        String uuid = bundle.getString("AUTHENTICATION_UUID");

        callback.startAuthentication(contentProvider, uuid, context, new Handler());
    }

}
