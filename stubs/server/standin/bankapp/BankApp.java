package standin.bankapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

/**
 * Stand-in for the bank app that the login button hands off to (intent action
 * nl.bankieren.bankierenplus.AUTHENTICATE). Under Robolectric a run installs its content provider
 * and then lets it answer the intent the app started: the user has logged on, so it keeps the
 * session token under a fresh authentication UUID and broadcasts nl.zalvotix.onlineauth.UUID with
 * RESULT_CODE, CONTENT_PROVIDER and AUTHENTICATION_UUID. The provider answers
 * content://AUTHORITY/authenticate/UUID with one row whose third column is {"sessionToken":...},
 * and forgets it on delete.
 */
public class BankApp extends ContentProvider {
    public static final String ACTION_AUTHENTICATE = "nl.bankieren.bankierenplus.AUTHENTICATE";
    public static final String ACTION_RESULT = "nl.zalvotix.onlineauth.UUID";
    public static final String AUTHORITY = "nl.zalvotix.bankierenplus.AUTHENTICATE";

    private static final Map<String, String> RESULTS = new ConcurrentHashMap<>();

    /** Registers the bank app's content provider with the Robolectric content resolver. */
    public static void install() {
        Robolectric.setupContentProvider(BankApp.class, AUTHORITY);
    }

    /** Answers an authenticate intent as the bank app does after the user logged on. */
    public static void logOn(Context context, Intent authenticate, String sessionToken) {
        if (authenticate == null || !ACTION_AUTHENTICATE.equals(authenticate.getAction())) {
            throw new IllegalArgumentException("not an authenticate intent: " + authenticate);
        }
        String uuid = UUID.randomUUID().toString();
        RESULTS.put(uuid, "{\"sessionToken\":\"" + sessionToken + "\"}");
        Intent result = new Intent(ACTION_RESULT);
        result.putExtra("RESULT_CODE", Activity.RESULT_OK);
        result.putExtra("CONTENT_PROVIDER", AUTHORITY);
        result.putExtra("AUTHENTICATION_UUID", uuid);
        context.sendBroadcast(result);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "uuid", "result"});
        String uuid = uri.getLastPathSegment();
        String json = RESULTS.get(uuid);
        if (json != null) {
            cursor.addRow(new Object[] {1, uuid, json});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return RESULTS.remove(uri.getLastPathSegment()) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
