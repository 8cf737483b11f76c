/*
 * Android Application subclass that is both the process-wide store for one onboarding flow and the
 * app's ReadIDTracker. The constructor publishes the instance for getInstance. onCreate creates
 * the static Tealium instance that every tracking method uses. Flow fields are set through
 * beginFlow, configureDocuments and setSession, and cleared through resetState,
 * clearDocumentSettings and endSession. Each ReadIDEvent received by trackEvent first goes to
 * every registered tracker. Selected events are then turned into Tealium events, or into page
 * views through trackScreen and trackPageView; these tag each view with values derived from the
 * current flow type by applicationId and segment.
 */
package nl.galtatia.onboarding;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.events.NFCReadProcessFinished;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.events.ScreenPresented;
import com.pelmelin.core.events.VIZSecondCaptureReason;
import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;
import com.pelmelin.nfc.flows.NFCWithVIZFallbackFlow;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.clientsession.ClientServerSession;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ReadIDSession;

import passport.AppLogger;

public class OnboardingApplication extends Application implements ReadIDTracker {


    /**
     * Secondary trackers that trackEvent forwards each event to, in order of registration.
     */
    private List<ReadIDTracker> trackers = new ArrayList<>();
    private WebView webView;
    /**
     * Assigned in the constructor; getInstance returns null until the platform has constructed the
     * Application.
     */
    private static OnboardingApplication instance;
    private static final String TAG = OnboardingApplication.class.getCanonicalName();
    /**
     * Static and null until onCreate runs; every track method calls it without a null check, so
     * tracking before onCreate throws NullPointerException.
     */
    private static Tealium tealium;
    private String reference;
    private String identifier;
    private String product;
    private String flowType;
    private String opaqueId;
    private String label;
    private int attemptCount;
    /**
     * Set to true by onCreate and resetState, and to false by beginFlow, so it is false only while
     * a flow has begun and not yet been reset.
     */
    private boolean ready;
    private boolean personalNumberInvalid;
    private boolean raboLogin;
    private List<DocumentType> documentTypes;
    private List<String> nationalities;
    private ClientServerSession session;
    /**
     * Wall-clock milliseconds; zero means not started, and at zero the matching expiry check is
     * skipped.
     */
    private long sessionStart = 0;
    private long lastActivity = 0;

    // Expired one hour after the start or 30 minutes after the last activity
    public boolean isSessionExpired()
    {
        // The product is computed in int (3,600,000 fits) and then widened to long when added.
        // Example: a session started at time T reports expired from T + 3,600,001 ms onward,
        // whatever lastActivity is.
        if (sessionStart > 0
            && (System.currentTimeMillis() > sessionStart + 60 * 60 * 1000))
        {
            return true;
        }
        // With both times zero, as after updateSessionTimes(false), this never reports expiry.
        return lastActivity > 0 && System.currentTimeMillis() > lastActivity + 30 * 60 * 1000;
    }

    /**
     * true starts the one-hour window and the idle window at the current time; false zeroes both,
     * which turns expiry checking off. recordActivity moves only the idle window.
     */
    public void updateSessionTimes(boolean activate)
    {
        if (activate)
        {
            sessionStart = System.currentTimeMillis();
            lastActivity = System.currentTimeMillis();
        }
        else
        {
            sessionStart = 0;
            lastActivity = 0;
        }
    }

    public OnboardingApplication() {
        // Android creates the Application once per process, so this field then holds the single
        // instance.
        instance = this;
    }

    private void clearWebViewCache()
    {
        if( webView != null )
        {
            // true also deletes the disk cache, not only the in-memory one.
            webView.clearCache(true);
        }
    }

    /**
     * Gives the category placed before the event name in the Tealium event action. Example:
     * "nfc_started" produces the action "read_document - nfc_started". Any name not listed,
     * including ones that are plainly not network related, falls into "networking".
     */
    private String categorize( String action )
    {
        String category;
        switch( action )
        {
            case "welcome_screen_button_click":
                category = "start";
                break;
            case "document_selected":
            case "document_rejected":
            case "optical_validation_started":
            case "optical_validation_failed":
            case "optical_validation_succeeded":
            case "optical_dropout":
            case "nfc_started":
            case "nfc_tag_found":
            case "viz_started":
            case "viz_finished":
            case "viz_second_capture_started":
            case "nfc_disabled":
            case "nfc_skip_clicked":
            case "nfc_read_process_started":
            case "nfc_read_process_finished":
            case "nfc_finished":
                category = "read_document";
                break;
            case "login_becoming_18_started":
            case "login_becoming_18_canceled":
            case "login_becoming_18_succeeded":
            case "login_becoming_18_failed":
            case "webview_started":
            case "webview_canceled":
            case "webview_succeeded":
                category = "identification";
                break;
            case "face_started":
            case "face_succeeded":
            case "face_canceled":
            case "face_failed":
                category = "facial";
                break;
            default:
                category = "networking";
                break;
        }
        return category;
    }


    /**
     * Converts the current flow type into the application_id value for page views. A null flow
     * type becomes "" and so gets the same id as "online-identification-becoming-18"; an unlisted
     * flow type gives "unknown".
     */
    private String applicationId()
    {
        String applicationID;
        String flowType = getInstance().getFlowType();
        switch( flowType != null ? flowType : "" )
        {
            case "ono-single-account":
                applicationID = "onboarding-organisations";
                break;
            case "single-account":
                applicationID = "nieuwe klant - betaalrekening aanvragen";
                break;
            case "joint-account-requester":
                applicationID = "nieuwe klant - gezamenlijke rekening aanvrager";
                break;
            case "joint-account-invitee":
                applicationID = "nieuwe klant – gezamenlijke rekening genodigde";
                break;
            case "mortgage-single-account":
                applicationID = "nieuwe klant - betaalrekening aanvragen - hypotheek";
                break;
            case "mortgage-requester":
                applicationID = "nieuwe klant - gezamenlijke rekening aanvrager - hypotheek";
                break;
            case "travel-insurance":
                applicationID = "nieuwe klant – reisverzekering";
                break;
            case "online-identification-party-flow":
                applicationID = "online-identification-party-flow";
                break;
            case "online-identification-employee-flow":
                applicationID = "online-identification-employee-flow";
                break;
            case "":
            case "online-identification-becoming-18":
                applicationID = "online-identification-becoming-18";
                break;
            default:
                applicationID = "unknown";
                break;
        }
        return applicationID;
    }

    /**
     * Only "online-identification-party-flow" and "ono-single-account" give "zakelijk"; the other
     * listed cases fall through to the default, so every other value, null included, gives
     * "particulieren".
     */
    private String segment()
    {
        String segment;
        String flowType = getInstance().getFlowType();
        switch( flowType != null ? flowType : "" )
        {
            case "online-identification-party-flow":
            case "ono-single-account":
                segment = "zakelijk";
                break;
            case "travel-insurance":
            case "single-account":
            case "joint-account-requester":
            case "joint-account-invitee":
            case "mortgage-single-account":
            case "mortgage-requester":
            case "":
            case "online-identification-becoming-18":
            case "online-identification-employee-flow":
            default:
                segment = "particulieren";
                break;
        }
        return segment;

    }

    /**
     * Mutates the caller's lists in place: an empty list receives PASSPORT or "NLD", so the lists
     * must be mutable, or add throws UnsupportedOperationException. A null list throws
     * NullPointerException. The lists are stored as given, not copied.
     */
    public void configureDocuments( List<DocumentType> types, List<String> nationalities, String identifier, String product )
    {
        if (types.isEmpty()) {
            types.add(DocumentType.PASSPORT);
        }
        if (nationalities.isEmpty()) {
            nationalities.add("NLD");
        }
        this.documentTypes = types;
        this.nationalities = nationalities;
        this.identifier = identifier;
        this.product = product;
    }

    /**
     * Sets personalNumberInvalid only for NLD-issued documents whose personal number is missing,
     * empty, not all digits, or not exactly 9 characters. Examples: "12345678" fails on length,
     * and "12345678A" fails on digits. Without a session, consolidated data or an NLD issuer the
     * flag stays false.
     */
    public void updatePersonalNumberStatus() {
        // Assume it is OK
        personalNumberInvalid = false;
        // Assigning a ClientServerSession to a ReadIDSession variable compiles, so the session
        // type is also a ReadIDSession.
        ReadIDSession session = this.session;
        if( session != null )
        {
            ConsolidatedIdentityData data = session.getConsolidatedIdentityData();
            if( data != null && "NLD".equals(data.getIssuingCountry().getValue()) )
            {
                // Double check the personal number
                String pnr = data.getPersonalNumber().getValue();
                if ((pnr == null) || pnr.isEmpty() || !TextUtils.isDigitsOnly(pnr) || pnr.length() != 9) {
                    personalNumberInvalid = true;
                }
            }
        }
    }

    /**
     * Clears ready until resetState is called. The opaqueId stored here is pushed into a session
     * only by a later setSession, so call this first.
     */
    public void beginFlow( String reference, String flowType, String opaqueId, String label )
    {
        this.reference = reference;
        this.flowType = flowType;
        this.opaqueId = opaqueId;
        this.label = label;
        ready = false;
    }
    public void setSession( ClientServerSession session )
    {
        this.session = session;
        // A null opaqueId leaves the session's own value untouched; passing null for the session
        // drops the current one.
        if( session != null && ( this.opaqueId != null ) )
        {
            session.setOpaqueId( opaqueId );
        }
    }

    public boolean isReady()
    {
        return this.ready;
    }
    public void recordActivity()
    {
        lastActivity = System.currentTimeMillis();
    }
    public void setAttemptCount(int count)
    {
        attemptCount = count;
    }
    public void setFlowType( String flowType )
    {
        this.flowType = flowType;
    }
    public void setRaboLogin( boolean raboLogin )
    {
        this.raboLogin = raboLogin;
    }
    public void setWebView( WebView webView )
    {
        // Clears the cache of the WebView being replaced before the reference changes; passing the
        // same WebView again does nothing, and passing null clears the old cache and drops it.
        if( this.webView != webView ) {
            clearWebViewCache();
            this.webView = webView;
        }
    }

    /**
     * Trackers must not add or clear trackers from inside trackEvent, because changing the
     * ArrayList while trackEvent loops over it throws ConcurrentModificationException.
     */
    public void addTracker( ReadIDTracker tracker )
    {
        this.trackers.add(tracker);
    }

    public void clearTrackers()
    {
        this.trackers.clear();
    }

    /**
     * Synchronized on the application, like the other send methods, so concurrent calls build and
     * send one event at a time. The raw event name is the Tealium event name, while event_action
     * carries the category prefix. Example: ("nfc_finished", "X") sends action "read_document -
     * nfc_finished" with label "X"; a null label is left out of the map.
     */
    public synchronized void trackTealiumEvent(String event, String label) {
        Map<String, String> data = new HashMap<>(2);
        String action = categorize( event ) + " - " + event;
        data.put("event_category", "Examplebank Identificeren");
        data.put("event_action", action);
        if( label != null ) {
            data.put("event_label", label);
        }
        String suffix = label == null ? "\"" : "\" with label \"" + label + "\"";
        AppLogger.logVerbose(TAG, "tracking Tealium event action \"" + action + suffix);
        tealium.trackEvent(event, data);
    }

    /**
     * Reads the flow type from the active flow; if neither check matches it stays null, and if
     * both matched the later check would win. Only the seven listed screens become page views,
     * always without a document type.
     */
    public synchronized void trackScreen(ScreenPresented screenPresented) {
        String screen = screenPresented.getScreen();
        String flowType = null;
        if (ReadIDData.getFlow() instanceof NFCWithVIZFallbackFlow) {
            flowType = "nfc met viz terugval";
        }
        if( ReadIDData.getFlow() instanceof VIZOnlyBothSidesFlow) {
            flowType = "alleen viz beide kanten";
        }
        switch( screen )
        {
            case "nfc_animation":
            case "nfc_read":
            case "nfc_data_result":
            case "viz_animation":
            case "viz_scan":
            case "viz_confirmation":
            case "viz_photos_result":
                // send a screen event only for some screens
                trackPageView(screen, null, flowType);
                break;
            default:
        }
    }

    /**
     * Sends the view name with an empty data map, unlike trackPageView.
     */
    public synchronized void trackTealiumView(String view) {
        AppLogger.logVerbose(TAG, "tracking Tealium view \"" + view + "\"");
        Map<String, String> data = new HashMap<>();
        tealium.trackView(view, data);
    }

    /**
     * view must not be null, because the switches in getSubstepNumber and getScreenLabel throw
     * NullPointerException on a null string. flowType may be null and is then stored as a null
     * value, which HashMap allows.
     */
    public synchronized void trackPageView(String view, DocumentType document, String flowType) {
        Map<String, String> data = new HashMap<>();
        data.put("application_id", applicationId());
        data.put("application_stepname", "mobiel identificeren");
        data.put("application_substepnumber", getSubstepNumber(view));
        data.put("application_substepname", getScreenLabel(view));
        data.put("application_steptype", "0");
        data.put("application_steprequired", "y");
        data.put("application_mode", "nieuw");
        data.put("application_process", "stp");
        data.put("application_segment", segment());
        data.put("application_attribute_1", flowType);
        if( document != null && !view.equals("document_selection") )
        {
            // PASSPORT and IDENTITY_CARD_TD1 have their own labels; every other document type is
            // reported as "rijbewijs".
            data.put( "application_attribute_2", document == DocumentType.PASSPORT
                    ? "paspoort" : document == DocumentType.IDENTITY_CARD_TD1 ? "id kaart" : "rijbewijs" );
        }
        data.put( "application_version", "4.88.1");
        // Builds the log text with one indented key: value line per entry, in HashMap iteration
        // order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> d : data.entrySet()) {
            sb.append( "\n\t" );
            sb.append(d.getKey());
            sb.append(": ");
            sb.append(d.getValue());
        }
        AppLogger.logVerbose(TAG, "tracking Tealium view \"" + view + "\"");
        AppLogger.logInfo(TAG, "\t" + view + sb);
        tealium.trackView(view, data);

    }

    /**
     * After this, getDocumentTypes and getNationalities fall back to their built-in defaults.
     */
    public void clearDocumentSettings()
    {
        this.documentTypes = null;
        this.nationalities = null;
        this.identifier = null;
        this.product = null;
    }

    /**
     * Drops the session and clears the WebView cache even when cookies are kept. Any exception
     * from cookie removal is swallowed, so a failure there cannot stop the session from ending.
     * The null argument means no callback reports when removal completes.
     */
    public void endSession( boolean clearCookies )
    {
        this.session = null;
        clearWebViewCache();
        if( clearCookies ) {
            try {
                CookieManager.getInstance().removeAllCookies(null);
            } catch( Exception e ) {
                // Ignore
            }
        }
    }

    /**
     * Clears only the flow fields and marks the app ready; the session, document settings,
     * trackers and session times are left alone.
     */
    public void resetState()
    {
        this.reference = null;
        this.flowType = null;
        this.opaqueId = null;
        this.label = null;
        this.personalNumberInvalid = false;
        this.attemptCount = 0;
        this.ready = true;
    }
    public void endSessionWithCookies()
    {
        endSession(true);
    }

    public int getAttemptCount()
    {
        return this.attemptCount;
    }
    public String getOpaqueId()
    {
        return this.opaqueId;
    }
    public String getReference()
    {
        return this.reference;
    }
    public String getFlowType()
    {
        return this.flowType;
    }
    public int getMaxAttempts()
    {
        return 7;
    }
    public boolean isPersonalNumberInvalid()
    {
        return this.personalNumberInvalid;
    }
    public String getLabel()
    {
        return this.label;
    }

    /**
     * The stored list is returned directly, so callers can change it. Without stored types, each
     * call builds a new mutable list of PASSPORT and IDENTITY_CARD_TD1.
     */
    public List<DocumentType> getDocumentTypes() {
        if( this.documentTypes != null ) {
            return documentTypes;
        } else {
            return new ArrayList<DocumentType>(Arrays.asList( DocumentType.PASSPORT, DocumentType.IDENTITY_CARD_TD1 ));
        }
    }

    /**
     * Without stored nationalities, each call builds a new mutable one-element list of "NLD".
     */
    public List<String> getNationalities() {
        if( this.nationalities != null ) {
            return nationalities;
        } else {
            return new ArrayList<>(Collections.singletonList("NLD"));
        }
    }

    public ClientServerSession getSession() {
        return this.session;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getProduct() {
        return this.product;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create the Tealium configuration
        Tealium.Config config = Tealium.Config.create(this,
                "TEALIUM_ACCOUNT",
                "TEALIUM_PROFILE",
                "prod");
        // Must run before any tracking call, since every send method uses this static instance.
        tealium = Tealium.createInstance("INSTANCE", config);
        ready = true;
    }

    public static OnboardingApplication getInstance()
    {
        return instance;
    }

    // Track events here and send them to Tealium
    @Override
    public void trackEvent(ReadIDEvent event) {
        // Every tracker receives the event before the Tealium mapping, including event names the
        // switch below ignores.
        for( ReadIDTracker tracker: trackers )
        {
            tracker.trackEvent(event);
        }
        // The event's "result" attribute, or empty when absent; it becomes the label for the
        // finished events.
        String action = event.getAttributes().getString("result", "");
        // The casts rely on each event name belonging to the matching event class. Some names are
        // renamed for Tealium, such as "viz_scan_finished" to "viz_finished" and
        // "viz_second_capture_reason" to "viz_second_capture_started". Unlisted names are not sent
        // to Tealium.
        switch( event.getName() )
        {
            case "viz_second_capture_reason":
                trackTealiumEvent("viz_second_capture_started", ((VIZSecondCaptureReason) event).getReason());
                break;
            case "nfc_disabled":
                trackTealiumEvent("nfc_disabled", null);
                break;
            case "nfc_read_process_finished":
                String reason = ((NFCReadProcessFinished) event).getReason();
                if( reason != null )
                {
                    // Example: result "A" with reason "B" gives the label "A - B"; with a null
                    // reason the label is just "A".
                    action += (" - " + reason);
                }
                trackTealiumEvent("nfc_read_process_finished", action);
                break;
            case "nfc_skip_clicked":
                trackTealiumEvent("nfc_skip_clicked", null);
                break;
            case "nfc_finished":
                trackTealiumEvent("nfc_finished", action);
                break;
            case "nfc_read_process_started":
                trackTealiumEvent("nfc_read_process_started", null);
                break;
            case "nfc_started":
                trackTealiumEvent("nfc_started", null);
                break;
            case "viz_scan_finished":
                trackTealiumEvent("viz_finished", action);
                break;
            case "viz_scan_started":
                trackTealiumEvent("viz_started", null);
                break;
            case "nfc_tag_found":
                trackTealiumEvent("nfc_tag_found", null);
                break;
            case "screen_presented":
                trackScreen((ScreenPresented) event);
                break;
        }
    }

    /**
     * Groups screens into substeps: document and NFC/VIZ screens are 1, face screens 2, final
     * result screens 3, and any other screen 0.
     */
    private String getSubstepNumber( String screen )
    {
        String substepnumber;
        switch( screen )
        {
            case "document_selection":
            case "optical_processing":
            case "viz_animation":
            case "viz_scan":
            case "viz_photos_result":
            case "viz_confirmation":
            case "nfc_animation":
            case "nfc_read":
            case "nfc_data_result":
                substepnumber = "1";
                break;
            case "face_animation":
            case "face":
            case "face_processing":
            case "face_failure":
                substepnumber = "2";
                break;
            case "identification_success":
            case "identification_failure":
                substepnumber = "3";
                break;
            default:
                substepnumber = "0";
        }
        return substepnumber;
    }

    /**
     * Gives the label for each known screen; an unknown screen name is returned as its own label.
     */
    private String getScreenLabel( String screen )
    {
        String label;
        switch( screen )
        {
            case "document_selection":
                label = "selecteer identiteitsbewijs";
                break;
            case "optical_processing":
                label = "foto controle";
                break;
            case "viz_animation":
                label = "viz uitleg";
                break;
            case "viz_scan":
                label = "scan viz";
                break;
            case "viz_photos_result":
                label = "viz foto controle";
                break;
            case "viz_confirmation":
                label = "viz resultaat";
                break;
            case "nfc_animation":
                label = "nfc uitleg";
                break;
            case "nfc_read":
                label = "lees nfc";
                break;
            case "nfc_data_result":
                label = "nfc resultaat";
                break;
            case "face_animation":
                label = "gezichtscan uitleg";
                break;
            case "face":
                label = "examplebank gezichtscan";
                break;
            case "face_processing":
                label = "gezicht valideren";
                break;
            case "face_failure":
                label = "gezichtscan mislukt";
                break;
            case "identification_success":
                label = "identificatie gelukt";
                break;
            case "identification_failure":
                label = "identificatie mislukt";
                break;
            default:
                label = screen;
        }
        return label;
    }
}
