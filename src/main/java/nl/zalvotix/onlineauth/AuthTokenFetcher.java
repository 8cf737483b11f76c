package nl.zalvotix.onlineauth;

import json.InvalidJsonException;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import app.scan.DocumentListener;

import nl.zalvotix.onlineauth.model.SessionTokenResult;

public class AuthTokenFetcher {

    void deleteAuthContent(Context context, Uri contentUri) {
        WeakReference<Context> reference = new WeakReference<>(context);

        final Uri uri = contentUri;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = reference.get();

                if (context == null) {
                    return;
                }

                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (IllegalArgumentException ex) {
                    // ignore
                }
            }
        });

        thread.start();
    }

    void dispatchFailure(int reason, DocumentListener listener, Handler handler, Context context,
                         Uri contentUri) {
        WeakReference<Context> contextReference = new WeakReference<>(context);
        WeakReference<DocumentListener> listenerReference = new WeakReference<>(listener);

        final int code = reason;
        final Uri uri = contentUri;

        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = contextReference.get();
                DocumentListener listener = listenerReference.get();

                if (context == null || listener == null) {
                    return;
                }

                listener.onDocumentPage(code, context, uri);
            }
        });
    }

    void dispatchSuccess(String sessionToken, DocumentListener listener, Handler handler,
                         Context context, Uri contentUri) {
        WeakReference<Context> contextReference = new WeakReference<>(context);
        WeakReference<DocumentListener> listenerReference = new WeakReference<>(listener);

        final String token = sessionToken;
        final Uri uri = contentUri;

        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = contextReference.get();
                DocumentListener listener = listenerReference.get();

                if (context == null || listener == null) {
                    return;
                }

                listener.onDocumentField(token, context, uri);
            }
        });
    }

    void queryAuthResult(String contentProvider, String uuid, Context context,
                         DocumentListener callback, Handler handler) {
        WeakReference<Context> reference1 = new WeakReference<>(context);
        WeakReference<DocumentListener> reference2 = new WeakReference<>(callback);
        WeakReference<Handler> reference3 = new WeakReference<>(handler);

        final String authority = contentProvider;
        final String sessionUuid = uuid;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = reference1.get();
                DocumentListener listener = reference2.get();
                Handler handler = reference3.get();

                if (context == null || listener == null || handler == null) {
                    return;
                }

                String scheme = "content://" + authority + "/authenticate/";

                Uri contentUri = Uri.parse(scheme + sessionUuid);

                readSessionToken(sessionUuid, context, listener, handler, contentUri);
            }
        });

        thread.start();
    }

    void readSessionToken(String uuid, Context context, DocumentListener listener, Handler handler,
                          Uri uri) {
        if (TextUtils.isEmpty(uuid)) {
            dispatchFailure(OnlineAuthProvider.INVALID_ARGUMENTS, listener, handler, context, uri);
            return;
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (SecurityException ex) {
            dispatchFailure(OnlineAuthProvider.INVALID_APP_SIGNATURE, listener, handler, context,
                    uri);
            return;
        }

        if (cursor == null) {
            dispatchFailure(OnlineAuthProvider.SESSION_TOKEN_NO_QUERY_RESULT, listener, handler,
                    context, uri);
            return;
        }

        String discoveryResultJson = null;

        while (cursor.moveToNext()) {
            discoveryResultJson = cursor.getString(2);
            if (!TextUtils.isEmpty(discoveryResultJson)) {
                break;
            }
        }

        cursor.close();

        if (TextUtils.isEmpty(discoveryResultJson)) {
            dispatchFailure(OnlineAuthProvider.SESSION_TOKEN_RESULT_NOT_FOUND, listener, handler,
                    context, uri);
            return;
        }

        try {
            SessionTokenResult result = SessionTokenResult.fromJson(discoveryResultJson);

            String sessionToken = result.getSessionToken();

            if (TextUtils.isEmpty(sessionToken)) {
                dispatchFailure(OnlineAuthProvider.SESSION_TOKEN_NOT_FOUND, listener, handler,
                        context, uri);
                return;
            }

            dispatchSuccess(sessionToken, listener, handler, context, uri);
        } catch (InvalidJsonException exception) {
            dispatchFailure(OnlineAuthProvider.SESSION_TOKEN_RESULT_INVALID_JSON, listener, handler,
                    context, uri);
        }
    }

}
