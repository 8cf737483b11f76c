package com.tealium.library;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tealium analytics library, which no reachable registry serves. It sends
 * nothing: every tracked event and view is logged and kept, in order, in {@link #tracked}.
 */
public class Tealium {
    private static final String TAG = "Tealium";
    private static final Map<String, Tealium> instances = new HashMap<>();

    /** One tracked call: its kind ("event" or "view"), its name and the data given with it. */
    public static final class Tracked {
        public final String kind;
        public final String name;
        public final Map<String, ?> data;

        Tracked(String kind, String name, Map<String, ?> data) {
            this.kind = kind;
            this.name = name;
            this.data = data == null ? Collections.emptyMap() : new HashMap<>(data);
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + data;
        }
    }

    public static final class Config {
        final String account;
        final String profile;
        final String environment;

        private Config(String account, String profile, String environment) {
            this.account = account;
            this.profile = profile;
            this.environment = environment;
        }

        public static Config create(Application application, String account, String profile, String environment) {
            return new Config(account, profile, environment);
        }
    }

    public final List<Tracked> tracked = Collections.synchronizedList(new ArrayList<>());
    private final String name;
    private final Config config;

    private Tealium(String name, Config config) {
        this.name = name;
        this.config = config;
    }

    public static synchronized Tealium createInstance(String name, Config config) {
        Tealium tealium = new Tealium(name, config);
        instances.put(name, tealium);
        Log.i(TAG, "instance " + name + " for " + config.account + "/" + config.profile + "/" + config.environment);
        return tealium;
    }

    public static synchronized Tealium getInstance(String name) {
        return instances.get(name);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        keep(new Tracked("event", eventName, data));
    }

    public void trackView(String viewName, Map<String, ?> data) {
        keep(new Tracked("view", viewName, data));
    }

    private void keep(Tracked call) {
        tracked.add(call);
        Log.i(TAG, name + ": " + call);
    }
}
