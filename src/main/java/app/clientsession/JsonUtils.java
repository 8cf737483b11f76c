/*
 * Reads and writes org.json values with null-aware rules. Readers return null for keys that are
 * missing or JSON null, and writers skip null values and reject empty labels. parseDate rewrites a
 * timestamp into one fixed pattern before parsing, parseDataGroups filters strings into DGsEnum
 * values, and decodeCertificate turns a Base64 field into an X.509 certificate. The put methods
 * return their target so calls can be chained, and the IfNotEmpty variants first consult
 * isEmptyArray or isEmptyJson. Some helpers are static and others need the instance field.
 */
package app.clientsession;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jmrtd.Util;

import nl.galtatia.mrtd.model.DGsEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads or writes values of JSON attributes. Behaves like {@link org.json.JSONObject} get* and
 * opt* methods, except for:
 *
 * <ul>
 * <li>dates</li>
 * <li>objects, stored as their String form</li>
 * <li>certificates</li>
 * <li>collection of objects, stored as JSONArray with null elements ignored</li>
 * <li>nullable primitives, null is stored as an absent value</li>
 * </ul>
 */
public final class JsonUtils {
    /**
     * Needed to call the non-static helpers, such as decodeCertificate, toJsonArray and the put
     * methods.
     */
    public static final JsonUtils instance = new JsonUtils();

    private JsonUtils() { }

    public static String optString(JSONObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(key, "key");
        String string = null;
        // isNull is true both for an absent key and for JSON null, so both cases return null. Any
        // other value, even a number, comes back as its string form.
        if (!jsonObject.isNull(key)) {
            string = jsonObject.optString(key);
        }
        return string;
    }

    public static Integer optInteger(JSONObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(key, "key");
        Integer value = null;
        if (!jsonObject.isNull(key)) {
            // A present value that cannot be read as a number yields 0 from optInt, not null, and
            // a fractional number is truncated, so 3.7 gives 3.
            value = jsonObject.optInt(key);
        }
        return value;
    }

    public static Date parseDate(JSONObject json, String fieldName) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(fieldName, "fieldName");
        String dateString = json.optString(fieldName);
        Date date;
        // optString gives "" for a missing key, so absent, JSON null and empty values all return
        // null without any parsing.
        if (!json.isNull(fieldName) && dateString.length() != 0) {
            // The pattern letter Z expects a numeric offset such as +0000, so a literal Z suffix
            // is rewritten first.
            dateString = StringsKt.replace(dateString, "Z", "+0000", false);
            String ms = ".";
            if (!StringsKt.contains(dateString, ms, false)) {
                try {
                    int sz = 19;
                    String time = "000";

                    // The first 19 characters are the date and time down to seconds, in the form
                    // yyyy-MM-ddTHH:mm:ss, and ".000" is inserted right after them. For example, a
                    // value ending in ":ss+0000" becomes ":ss.000+0000". A string shorter than 19
                    // characters throws here and is reported as a JSONException.
                    String ds = dateString.substring(0, sz); // Insert ms if not present
                    String dateResidue = dateString.substring(sz);

                    dateString = ds + ms + time + dateResidue; // Insert ms if not present
                } catch (IndexOutOfBoundsException e) {
                    throw new JSONException("Unable to parse date " + dateString);
                }
            }

            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                throw new JSONException("Unable to parse date " + dateString);
            }
        }
        else {
            date = null;
        }

        return date;
    }

    public static Set<DGsEnum> parseDataGroups(JSONObject json, String fieldName) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(fieldName, "fieldName");
        // getJSONArray throws JSONException when the field is missing or is not an array, so
        // callers get an exception rather than an empty set.
        JSONArray dgs = json.getJSONArray(fieldName);
        Set<DGsEnum> dgList = new HashSet<>();

        for (int i = 0, sz = dgs.length(); i < sz; i++) {
            String entry = dgs.getString(i);
            if (entry == null) {
                Log.i("JSONUtils", "Ignoring DG filter entry: null");
            } else {
                Locale locale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                // Entries are upper-cased before matching, so "dg1" and "DG1" give the same
                // constant, and duplicates collapse in the HashSet.
                String upperCased = entry.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(upperCased, "this as java.lang.String).toUpperCase(locale)");

                String str = upperCased;
                String dataGroup = "DG";
                // Entries that do not start with DG, and DG names with no matching constant, are
                // logged and skipped instead of failing the whole list.
                if (!StringsKt.startsWith(str, dataGroup, false)) {
                    Log.i("JSONUtils", "Ignoring DG filter entry: " + str);
                } else {
                    try {
                        Intrinsics.checkNotNullExpressionValue(str, "dgString");
                        dgList.add(DGsEnum.valueOf(str));
                    } catch (IllegalArgumentException e) {
                        Log.i("JSONUtils", "Ignoring DG entry: " + str, e);
                    }
                }
            }
        }

        return dgList;
    }

    public Certificate decodeCertificate(JSONObject json, String fieldName) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(fieldName, "fieldName");
        Certificate key = null;

        try {
            if (!json.isNull(fieldName)) {
                // The field must hold the Base64 text of an encoded certificate, and flag 0
                // selects the default Base64 mode. A missing or JSON null field returns null
                // without any logging.
                key = Util.getCertificateFactory("X509")
                        .generateCertificate(new ByteArrayInputStream(Base64.decode(json.getString(fieldName), 0)));
            }
        } catch (JSONException e) {
            // Read and parse failures are logged and yield null, so callers see the same result as
            // for an absent field.
            Log.i("JSONUtils", "No public key present in configuration", e);
        } catch (GeneralSecurityException e) {
            Log.i("JSONUtils", "Could not parse public key in configuration", e);
        }

        return key;
    }

    public <T> JSONArray toJsonArray(Collection<? extends T> collection) {
        // Null input gives null rather than an empty array. Null elements are dropped, and the
        // rest keep the collection's iteration order.
        if (collection == null) return null;

        JSONArray array = new JSONArray();

        for (T e : collection) {
            if (e != null) {
                array.put(e);
            }
        }

        return array;
    }

    /**
     * The same pattern holds for each typed put method below. A null target is returned as null
     * before the label is checked. An empty label throws IllegalArgumentException. A null value
     * leaves the object untouched, and the object is still returned.
     */
    public JSONObject putBoolean(JSONObject jsonObject, String label, Boolean b) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (b != null) {
                jsonObject.put(label, b);
            }

            return jsonObject;
        }
    }

    public JSONObject putInt(JSONObject jsonObject, String label, Integer i) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (i != null) {
                jsonObject.put(label, i);
            }

            return jsonObject;
        }
    }

    public JSONObject putLong(JSONObject jsonObject, String label, Long l) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (l != null) {
                jsonObject.put(label, l);
            }

            return jsonObject;
        }
    }

    public <T> JSONObject putStringified(JSONObject jsonObject, String label, T t) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        // Unlike the other put methods, a null target or a null value returns null rather than the
        // target, and the label is checked only when both are present.
        if (jsonObject != null && t != null) {
            if (!(label.length() > 0)) {
                String detail = "Label is empty";
                throw new IllegalArgumentException(detail.toString());
            }
            // Stores the value's toString(), so a number or an enum is written as a JSON string.
            return jsonObject.put(label, t.toString());
        }
        return null;
    }

    public JSONObject putString(JSONObject jsonObject, String label, String str) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (str != null) {
                jsonObject.put(label, str);
            }

            return jsonObject;
        }
    }

    public JSONObject putArray(JSONObject jsonObject, String label, JSONArray a) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (a != null) {
                jsonObject.put(label, a);
            }

            return jsonObject;
        }
    }

    public JSONObject putJsonObject(JSONObject jsonObject, String label, JSONObject o) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        if (jsonObject == null) return jsonObject;

        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            if (o != null) {
                jsonObject.put(label, o);
            }

            return jsonObject;
        }
    }

    public boolean isEmptyJson(JSONObject jsonObject) {
        // A null object counts as empty, as does one whose keys all hold JSON null: {"a":null} is
        // empty, {"a":0} is not.
        if (jsonObject == null) return true;

        Iterator<String> keys = jsonObject.keys();

        while(keys.hasNext()) {
            if (!jsonObject.isNull(keys.next())) {
                return false;
            }
        }

        return true;
    }

    public boolean isEmptyArray(JSONArray jsonArray) {
        boolean empty = (jsonArray == null || jsonArray.length() == 0);
        return empty;
    }

    public JSONObject putArrayIfNotEmpty(JSONObject jsonObject, String label, JSONArray a) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        // An empty or null array returns the target unchanged without checking the label.
        // Otherwise putArray applies its own checks.
        return !isEmptyArray(a) ? putArray(jsonObject, label, a) : jsonObject;
    }

    public JSONObject putJsonObjectIfNotEmpty(JSONObject jsonObject, String label, JSONObject o) throws JSONException {
        Intrinsics.checkNotNullParameter(label, "label");
        // Here the label is checked before emptiness, so an empty label throws even when o is
        // empty.
        if (!(label.length() > 0)) {
            String detail = "Label is empty";
            throw new IllegalArgumentException(detail.toString());
        } else {
            // A null target with a non-empty o returns null, and an empty o returns the target as
            // given.
            return !isEmptyJson(o) ? (jsonObject != null ? jsonObject.put(label, o) : null) : jsonObject;
        }
    }
}
