/*
 * Parses the server's challenge list. The companion's fromJson walks the JSON array under "value"
 * and builds one AuthChallenge per element, passing the same clock skew to each. Any JSON error
 * discards the whole list and yields null instead of throwing.
 */
package app.clientsession;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthChallenges {
    public static final Companion companion = new Companion(null);
    private final List<AuthChallenge> challenges;

    public static final class Companion {
        private Companion() {
        }

        public final AuthChallenges fromJson(JSONObject json, long clockSkew) {
            try {
                ArrayList challenges = new ArrayList();
                // Throws JSONException when "value" is missing or not an array, and getJSONObject
                // below throws for a non-object element; both cases end in the null return.
                JSONArray values = json.getJSONArray("value");
                int length = values.length();
                for (int i = 0; i < length; i++) {
                    JSONObject challengeJson = values.getJSONObject(i);
                    AuthChallenge.Companion companion = AuthChallenge.companion;
                    challenges.add(companion.fromJson(challengeJson, clockSkew));
                }
                // An empty array still produces an instance, holding an empty list, rather than
                // null.
                return new AuthChallenges(challenges, null);
            } catch (JSONException e) {
                Log.e("ActAuthChallenges", "Unable to deserialize AA challenges", e);
                return null;
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private AuthChallenges(List<AuthChallenge> challenges) {
        this.challenges = challenges;
    }

    public /* synthetic */ AuthChallenges(List challenges, DefaultConstructorMarker marker) {
        this(challenges);
    }

    public final List<AuthChallenge> getChallenges() {
        return this.challenges;
    }
}
