package com.pelmelin.core.flows.base;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DateSeparator;
import com.pelmelin.core.configuration.Language;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.ReadIDTracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * The base flow from which other flow implementations will inherit
 */
@Keep
public abstract class Flow {
    private static final String TAG = Flow.class.getSimpleName();

    /**
     * Stays null until setReadIDSession is called, so getReadIDSession returns null before that.
     */
    private ReadIDSession readIDSession = null;
    private boolean preventSessionCommit = false;

    /**
     * The default ends with "/" and setBaseURL appends one when it is missing, so getBaseURL
     * always ends with a slash.
     */
    private String baseURL = "https://saas.identity-service.example:443/odata/v1/ODataServlet/";
    private String accessKey = null;
    private String oAuthToken = null;
    private String opaqueID = null;
    private boolean shouldUsePinning = true;
    private List<String> applicationLevelEncryptionPins = null;
    private int instructionsPlayCount = 2;
    private boolean shouldOnlyShowInstructionsOnFirstUse = true;
    private boolean shouldMaskPersonalData = false;
    private boolean shouldAllowScreenshots = false;
    private DateFormat dateFormat = DateFormat.YYMMDD;
    private DateSeparator dateSeparator = DateSeparator.HYPHENS;
    /**
     * The default background timeout for the SDK. Defaults to 15 minutes
     */
    private long backgroundTimeout = 15 * 60 * 1000;
    private boolean debugEnabled = false;
    /**
     * Stays null until a non-null tracker is passed to setReadIDTracker.
     */
    private ReadIDTracker readIDTracker = null;
    /**
     * Null by default, so getLanguage returns null until a language is set.
     */
    private Language language = null;
    private UIResources uiResources = new UIResources();

    /**
     * Null or empty text, any protocol other than "https", and text that java.net.URL cannot parse
     * are all reported as IllegalArgumentException.
     */
    private void urlSanityCheck(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            throw new IllegalArgumentException("The base URL should not be null or empty!");
        }

        try {
            URL url = new URL(urlString);

            if (!url.getProtocol().equals("https")) {
                throw new IllegalArgumentException("The given base URL makes use of HTTP. Only HTTPS is allowed!");
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("The given base URL is malformed!");
        }
    }

    /**
     * Sets the base URL. A trailing slash is appended if missing.
     *
     * @param baseURL The base URL. Must not be null or empty and must use HTTPS.
     * @return The current instance of the flow
     */
    public Flow setBaseURL(String baseURL) {
        // Validation runs before assignment, so a rejected URL keeps the previous value.
        urlSanityCheck(baseURL);

        this.baseURL = baseURL;

        // For example ".../v1" is stored as ".../v1/", while ".../v1/" is stored unchanged.
        if (!baseURL.endsWith("/"))
            this.baseURL += "/";

        return this;
    }

    /**
     * Sets the OAuthToken
     *
     * @param oAuthToken The OAuthToken
     * @return The current instance of the flow
     */
    public Flow setOAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;

        return this;
    }

    /**
     * Sets an opaque identifier for the user that commits the session.
     *
     * @param opaqueID An opaque identifier for the user that commits the session. Can be null;
     *                 must not be longer than 255 characters
     * @return The current instance of the flow
     */
    public Flow setOpaqueID(String opaqueID) {
        // Null clears the ID. Length counts UTF-16 chars: 255 is accepted, while 256 throws and
        // keeps the old ID.
        if (opaqueID != null && opaqueID.length() > 255)
            throw new IllegalArgumentException("The opaque ID cannot be longer than 255 characters!");

        this.opaqueID = opaqueID;

        return this;
    }

    /**
     * Sets whether to use pinning for the connection or not
     *
     * @param shouldUsePinning true if pinning should be used otherwise false
     * @return The current instance of the flow
     */
    public Flow setShouldUsePinning(boolean shouldUsePinning) {
        this.shouldUsePinning = shouldUsePinning;

        return this;
    }

    /**
     * Sets the application level encryption pins. A null value is allowed; a non-null list
     * must not be empty or contain null values.
     *
     * @param applicationLevelEncryptionPins A list of application level encryption pins.
     * @return The current instance of the flow
     */
    public Flow setApplicationLevelEncryptionPins(List<String> applicationLevelEncryptionPins) {
        // Null is allowed and clears the pins. A non-null list is checked for null entries first,
        // then for emptiness.
        if (applicationLevelEncryptionPins != null) {
            if (applicationLevelEncryptionPins.contains(null)) {
                throw new IllegalArgumentException("Application level encryption pins cannot contain null values!");
            }
            if (applicationLevelEncryptionPins.isEmpty()) {
                throw new IllegalArgumentException("Application level encryption pins cannot be empty!");
            }
        }
        // The caller's list is stored by reference, not copied, so later changes to it show in
        // getApplicationLevelEncryptionPins.
        this.applicationLevelEncryptionPins = applicationLevelEncryptionPins;
        return this;
    }

    /**
     * Sets the application level encryption pins. A null value is allowed; a non-null array
     * must not be empty or contain null values.
     *
     * @param applicationLevelEncryptionPins The application level encryption pins.
     * @return The current instance of the flow
     */
    public Flow setApplicationLevelEncryptionPins(String... applicationLevelEncryptionPins) {
        // Arrays.asList wraps the array without copying it. A null array clears the pins, and a
        // call with no arguments throws because the list is empty.
        return setApplicationLevelEncryptionPins(applicationLevelEncryptionPins != null ? Arrays.asList(applicationLevelEncryptionPins) : null);
    }

    /**
     * Sets the session object for the SDK
     *
     * @param readIDSession The session object
     * @return The current instance of the flow
     */
    public Flow setReadIDSession(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;

        return this;
    }

    /**
     * Sets whether or not to prevent the session data from being committed to the server
     *
     * @param preventSessionCommit If true then the session data will not be committed to the server
     *                             otherwise the session data will be committed to the server
     * @return The current instance of the flow
     */
    public Flow setPreventSessionCommit(boolean preventSessionCommit) {
        this.preventSessionCommit = preventSessionCommit;

        return this;
    }

    /**
     * Sets the access key.
     *
     * @param accessKey The access key
     * @return The current instance of the flow
     */
    public Flow setAccessKey(String accessKey) {
        this.accessKey = accessKey;

        return this;
    }

    /**
     * Sets the number of times the instructions carousel should be played (defaults to 2)
     *
     * @param instructionsPlayCount The number of times to play the instructions carousel
     * @return The current instance of the flow
     */
    public Flow setInstructionsPlayCount(int instructionsPlayCount) {
        // No range check is applied, so zero or negative counts are stored as given.
        this.instructionsPlayCount = instructionsPlayCount;

        return this;
    }

    /**
     * This method allows setting the desired instruction display option
     *
     * @param shouldOnlyShowInstructionsOnFirstUse Whether or not to only show instructions during first
     *                                             time usage
     * @return The current instance of the flow
     */
    public Flow setShouldOnlyShowInstructionsOnFirstUse(boolean shouldOnlyShowInstructionsOnFirstUse) {
        this.shouldOnlyShowInstructionsOnFirstUse = shouldOnlyShowInstructionsOnFirstUse;
        return this;
    }

    /**
     * Sets whether or not to mask personal data throughout the user flow (Defaults to false)
     *
     * @param shouldMaskPersonalData Whether or not to mask personal data throughout the user flow
     * @return The current instance of the flow
     */
    public Flow setShouldMaskPersonalData(boolean shouldMaskPersonalData) {
        this.shouldMaskPersonalData = shouldMaskPersonalData;
        return this;
    }

    /**
     * Sets whether or not to allow screenshots on the user flow (Defaults to false)
     *
     * @param shouldAllowScreenshots Whether or not to allow screenshots throughout the user flow
     * @return The current instance of the flow
     */
    public Flow setShouldAllowScreenshots(boolean shouldAllowScreenshots) {
        this.shouldAllowScreenshots = shouldAllowScreenshots;
        return this;
    }

    /**
     * Stored as given, because null is not rejected here.
     */
    public Flow setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;

        return this;
    }

    public Flow setDateSeparator(DateSeparator dateSeparator) {
        this.dateSeparator = dateSeparator;

        return this;
    }

    /**
     * The value is in milliseconds, matching the default of 15 * 60 * 1000 = 900000 for 15
     * minutes. No range check is applied.
     */
    public Flow setBackgroundTimeout(long backgroundTimeout) {
        this.backgroundTimeout = backgroundTimeout;

        return this;
    }

    public Flow setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;

        return this;
    }

    public Flow setLanguage(Language language) {
        this.language = language;

        return this;
    }

    /**
     * Sets the ReadIDTracker object. A null value is ignored.
     *
     * @param readIDTracker The readIDTracker to be used
     * @return The current instance of the flow
     */
    public Flow setReadIDTracker(ReadIDTracker readIDTracker) {
        // A null argument is ignored, so once a tracker is set this method cannot clear it.
        if (readIDTracker != null)
            this.readIDTracker = readIDTracker;

        return this;
    }

    /**
     * Sets the UIResources object of the UI
     *
     * @param uiResources The uiResources to be used
     * @return The current instance of the flow
     */
    public Flow setUIResources(UIResources uiResources) {
        // Replaces the UIResources instance created with the flow, and the argument is stored as
        // given.
        this.uiResources = uiResources;

        return this;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public List<String> getApplicationLevelEncryptionPins() {
        // Returns the stored list itself, which is null when no pins were set.
        return applicationLevelEncryptionPins;
    }

    public long getBackgroundTimeout() {
        return backgroundTimeout;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public DateSeparator getDateSeparator() {
        return dateSeparator;
    }

    public int getInstructionsPlayCount() {
        return instructionsPlayCount;
    }

    public Language getLanguage() {
        return language;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getOpaqueID() {
        return opaqueID;
    }

    public ReadIDSession getReadIDSession() {
        return readIDSession;
    }

    public ReadIDTracker getReadIDTracker() {
        return readIDTracker;
    }

    public UIResources getUIResources() {
        return uiResources;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean preventSessionCommit() {
        return preventSessionCommit;
    }

    public boolean shouldAllowScreenshots() {
        return shouldAllowScreenshots;
    }

    public boolean shouldMaskPersonalData() {
        return shouldMaskPersonalData;
    }

    public boolean shouldOnlyShowInstructionsOnFirstUse() {
        return shouldOnlyShowInstructionsOnFirstUse;
    }

    public boolean shouldUsePinning() {
        return shouldUsePinning;
    }
}
