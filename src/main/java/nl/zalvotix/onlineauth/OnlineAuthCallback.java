package nl.zalvotix.onlineauth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.scan.DocumentListener;

class OnlineAuthCallback implements DocumentListener {

    private final AuthTokenFetcher helper;

    private final OnlineAuthProvider provider;

    OnlineAuthCallback(AuthTokenFetcher helper, OnlineAuthProvider provider) {
        this.helper = helper;
        this.provider = provider;
    }

    @Override
    public void onDocumentPage(int errorCode, Context context, Uri contentUri) {
        this.provider.notifyFailure(errorCode);

        helper.deleteAuthContent(context, contentUri);
    }

    @Override
    public void onDocumentField(String sessionToken, Context context, Uri contentUri) {
        this.provider.notifySuccess(sessionToken);

        helper.deleteAuthContent(context, contentUri);
    }

    public void startAuthentication(String contentProvider, String uuid, Context context, Handler handler) {
        helper.queryAuthResult(contentProvider, uuid, context, this, handler);
    }

}
