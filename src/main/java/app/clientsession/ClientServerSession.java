/*
 * Builds a document-reading session on the device, sends it to a server in one encrypted multipart
 * batch request, and turns the server's JSON reply into a new session object. The public
 * constructor gathers device identifiers and an NFC session. commit then writes the session as a
 * POST part, followed by PUT parts for captured images. The async result passes through
 * onCommitSuccess or onCommitFailure, which set commitStatus before handleBatchResponse and
 * parseSession build the session handed to the caller. Device location, EDL, ICAO and analytics
 * calls go through a lazily created SessionService and need the JWT given at construction.
 */
package app.clientsession;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import common.ErrorHandler;
import common.SuccessHandler;
import app.request.DeviceLocationRequest;
import app.request.EdlRequest;
import app.request.IcaoRequest;
import app.http.HttpException;
import app.http.HttpRequest;
import app.session.AaChallenge;
import app.session.ClientSession;
import app.session.Committable;
import app.session.CompletionHandler;
import app.session.ConnectorConfiguration;
import app.session.OnfidoCallback;
import app.session.SessionApi;
import app.session.WrappedReadIDSession;
import connector.CertificatePinning;
import connector.NfcSessionJson;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import upload.body.MultipartBody;
import upload.body.RequestBody;
import upload.body.RequestPart;
import upload.body.StreamBody;

import net.syvevex.HttpPart;
import net.syvevex.JsonPart;
import net.syvevex.MimePart;
import net.syvevex.MultipartPart;

import nl.galtatia.iddoc.connector.api.orchestration.RetrieveJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.api.orchestration.ValidateJalleLorVerifyTokenCallback;
import nl.galtatia.logging.data.CaptureResult2;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.VizCapture;
import nl.galtatia.logging.data.VizData;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VIZSession;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.document.DataGroupRecord;
import app.document.Document;

/**
 * Tracks commit progress as a small state machine: UNCOMMITTED at start, SENDING while the batch
 * request is in flight, then COMMITTED once any response arrives, or back to UNCOMMITTED when
 * sending fails.
 */
public final class ClientServerSession extends ReadIDSession implements Committable, SessionApi, ClientSession, WrappedReadIDSession {

	private static final String TAG = "ClientServerSession";
	private static final long serialVersionUID = 1L;
	/**
	 * Relative path of the POST part that carries the session JSON inside the batch.
	 */
	private static final String NEW_SESSION_ACTION_PATH = "newSession";
	/**
	 * Resolved against the connector base URL with java.net.URL rules: a base path ending in /api/
	 * gives /api/$batch, while /api without the slash gives /$batch.
	 */
	private static final String ODATA_BATCH_PATH = "$batch";

	/**
	 * Supplies the two identifiers the public constructor stores on each new session.
	 */
	public static final class DeviceIdentifiers {
		/**
		 * Reads the platform's per-device Android ID from the secure settings provider.
		 */
		private String getAndroidId(Context context) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		/**
		 * Keeps one random UUID per installation in private preferences, so every session created
		 * by this app install reports the same instance id until the app data is cleared.
		 */
		private String readOrCreateInstanceId(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);

			// The id is only generated on first use; later calls find the key and reuse the stored
			// value.
			if (!sharedPreferences.contains("instanceId")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("instanceId", UUID.randomUUID().toString());
				// apply writes to disk asynchronously but updates the in-memory preferences at
				// once, so the getString below already sees the new UUID.
				editor.apply();
			}

			return sharedPreferences.getString("instanceId", null);
		}
	}

	/**
	 * Provides the Android ID and the per-installation instance id of the current device and app.
	 */
	public static final DeviceIdentifiers identifiers = new DeviceIdentifiers();

	/**
	 * May be null; every server call that needs it reports a NullPointerException through its
	 * error handler instead of sending.
	 */
	private final String jwtToken;

	private final ConnectorConfiguration connectorConfiguration;

	private final ClientConfiguration clientConfiguration;

	/**
	 * Only commit, onCommitSuccess and onCommitFailure change this after construction; the private
	 * constructor copies it from the session that made the request.
	 */
	private Committable.CommitStatus commitStatus = Committable.CommitStatus.UNCOMMITTED;

	/**
	 * Creates a ClientServerSession whose data is sent to the server when it is committed.
	 */
	public ClientServerSession(@NonNull Context context,
	        @NonNull ConnectorConfiguration connectorConfiguration,
	        @NonNull AaChallenge activeAuthenticationChallenge,
	        @NonNull ClientConfiguration clientConfiguration,
	        String jwtToken) {
		// The session id is not generated here: it is taken from the NfcSessionJson built from the
		// AA challenge, connector configuration, data-group filter and certificate.
		this.connectorConfiguration = connectorConfiguration;
		this.clientConfiguration = clientConfiguration;
		this.jwtToken = jwtToken;
		NfcSessionJson clientServerNFCSession = new NfcSessionJson(activeAuthenticationChallenge,
		        connectorConfiguration, clientConfiguration.getDgsFilter(), clientConfiguration.getCertificate());
		setSessionId(clientServerNFCSession.getSessionId());
		// The client id is the app's package name and the device id is the Android ID, so the
		// server can tell installs and devices apart.
		setInstanceId(identifiers.readOrCreateInstanceId(context));
		setClientId(context.getApplicationContext().getPackageName());
		setDeviceId(identifiers.getAndroidId(context));
		// The sessionService field stays null here and is created on the first getSessionService
		// call.
		setNFCSession(clientServerNFCSession);
		setSessionType(clientConfiguration.getSessionType());
		setIcaoDgsFilter(clientConfiguration.getDgsFilter());
	}

	/**
	 * Used only by parseSession; it sets no ids or NFC session, because parseSession fills every
	 * field from the server JSON afterwards.
	 */
	private ClientServerSession(ConnectorConfiguration connectorConfiguration, ClientConfiguration clientConfiguration,
	        String jwtToken, Committable.CommitStatus commitStatus) {
		this.connectorConfiguration = connectorConfiguration;
		this.clientConfiguration = clientConfiguration;
		this.commitStatus = commitStatus;
		this.jwtToken = jwtToken;
		// Created eagerly because the parsed session is handed straight to the caller, which may
		// use it for further server calls.
		this.sessionService = new SessionService(connectorConfiguration, clientConfiguration.getCertificate());
	}

	/**
	 * Builds the batch payload: a POST of the session JSON, then an optional PUT per captured
	 * image, all wrapped by CertificatePinning.encryptedPart with the client certificate.
	 */
	private RequestBody createBatchRequestBody() {
		MultipartBody multipartBody = new MultipartBody();

		// The JSON is produced inside writeTo, so the session is serialized when the request body
		// is written, not when commit is called; changes made in between are included.
		RequestBody batchBody = new RequestBody() {
			@Override
			public void writeTo(@NotNull OutputStream outputStream) throws IOException {
				Intrinsics.checkNotNullParameter(outputStream, "outputStream");
				try {
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
					JSONObject sessionAsJson = ReadIdSessionSerializer.toJson(ClientServerSession.this, clientConfiguration, connectorConfiguration);
					outputStreamWriter.write(sessionAsJson.toString());
					outputStreamWriter.flush();
				} catch (JSONException e) {
					Log.e(TAG, "Unable to serialize to JSON", e);
					throw new IOException("Error writing JSON", e);
				}
			}

			@Override
			public Map<String, String> getHeaders() {
				return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"));
			}
		};

		// Added first, ahead of the PUT parts that address the same session by its id.
		RequestPart part = new RequestPart("POST", NEW_SESSION_ACTION_PATH, batchBody);
		multipartBody.addPart(part);

		// VIZ images are uploaded only when the client configuration enables VIZ commit; missing
		// sessions, images or image bytes simply add no part.
		if (clientConfiguration.isVizCommit()) {
			VIZSession vizSession = this.getVIZSession();
			if (vizSession != null) {
				Image frontImage = vizSession.getFrontImage();
				if (frontImage != null) {
					InputStream imageData;
					if ((imageData = streamOf(frontImage.getImageData())) != null) {
						Intrinsics.checkNotNullExpressionValue(imageData, "imageData");
						String sessionId = getSessionId();
						Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
						// Fills the session id into an OData-style path; for session id abc this
						// gives Sessions('abc')/vizSession/frontImage/image. The final false makes
						// the match case-sensitive.
						String replacePathId = StringsKt.replace("Sessions('%sessionId%')/vizSession/frontImage/image", "%sessionId%",
								sessionId, false);
						StreamBody streamBody = new StreamBody(imageData);
						multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
					}
				}

				Image backImage = vizSession.getBackImage();
				if (backImage != null) {
					InputStream imageData;
					if ((imageData = streamOf(backImage.getImageData())) != null) {
						Intrinsics.checkNotNullExpressionValue(imageData, "imageData");
						String sessionId = getSessionId();
						Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
						String replacePathId = StringsKt.replace("Sessions('%sessionId%')/vizSession/backImage/image", "%sessionId%",
								sessionId, false);
						StreamBody streamBody = new StreamBody(imageData);
						multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
					}
				}
			}

			// The separate vizImages structure is uploaded under vizFront, vizBack and vizCustom
			// paths, each only when its image and bytes are present.
			VIZImages vizImages = this.getVIZImages();
			if (vizImages != null) {
				VIZImage frontVizImage = vizImages.getFrontVizImage();
				if (frontVizImage != null) {
					Image frontImage1;
					if ((frontImage1 = frontVizImage.getImage()) != null) {
						InputStream imageData;
						if ((imageData = streamOf(frontImage1.getImageData())) != null) {
							Intrinsics.checkNotNullExpressionValue(imageData, "imageData");
							String sessionId = getSessionId();
							Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
							String replacePathId = StringsKt.replace("Sessions('%sessionId%')/vizImages/vizFront/image/image", "%sessionId%",
									sessionId, false);
							StreamBody streamBody = new StreamBody(imageData);
							multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
						}
					}
				}

				VIZImage backVizImage = vizImages.getBackVizImage();
				Image backImage1;
				if (backVizImage != null && (backImage1 = backVizImage.getImage()) != null) {
					InputStream imageData;
					if ((imageData = streamOf(backImage1.getImageData())) != null) {
						Intrinsics.checkNotNullExpressionValue(imageData, "imageData");
						String sessionId = getSessionId();
						Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
						String replacePathId = StringsKt.replace("Sessions('%sessionId%')/vizImages/vizBack/image/image", "%sessionId%",
								sessionId, false);
						StreamBody streamBody = new StreamBody(imageData);
						multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
					}
				}

				VIZImage customVizImage = vizImages.getCustomVizImage();
				if (customVizImage != null) {
					InputStream imageData;
					// Reuses the backImage1 variable for the custom image; it is reassigned before
					// use, so the earlier back image value does not leak into this part.
					if ((backImage1 = customVizImage.getImage()) != null && (imageData = streamOf(backImage1.getImageData())) != null) {
						Intrinsics.checkNotNullExpressionValue(imageData, "imageData");
						String sessionId = getSessionId();
						Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
						String replacePathId = StringsKt.replace("Sessions('%sessionId%')/vizImages/vizCustom/image/image", "%sessionId%",
								sessionId, false);
						StreamBody streamBody = new StreamBody(imageData);
						multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
					}
				}
			}
		}
		OCRSession ocrSession;
		Image mrzImage;
		InputStream imageData;

		// The MRZ image is sent only when an OCR session exists, OCR commit is enabled, and the
		// image has bytes; the checks short-circuit left to right, so a null OCR session never
		// reaches getMRZImage.
		if ((ocrSession = this.getOCRSession()) != null && this.clientConfiguration.isOcrCommit()
				&& (mrzImage = ocrSession.getMRZImage()) != null && (imageData = streamOf(mrzImage.getImageData())) != null) {
				String sessionId = this.getSessionId();
				Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId");
				String replacePathId = StringsKt.replace("Sessions('%sessionId%')/ocrSession/mrzImage/image", "%sessionId%", sessionId,
						false);
				StreamBody streamBody = new StreamBody(imageData);
				multipartBody.addPart(new RequestPart("PUT", replacePathId, streamBody));
			}

		return CertificatePinning.encryptedPart(multipartBody, clientConfiguration.getCertificate());
	}

	/** Image bytes as a stream that StreamBody can rewind; null for no data. */
	private static InputStream streamOf(byte[] imageData) {
		return imageData == null ? null : new ByteArrayInputStream(imageData);
	}

	/**
	 * Parses the given response and passes the session result to the given completionHandler, or
	 * emits the error on the given errorHandler.
	 *
	 * @param part the HTTP part to parse as a multipart response
	 * @param completionHandler called on success
	 * @param errorHandler called on failure of parsing the response
	 */
	private void handleBatchResponse(MimePart part,
	        CompletionHandler completionHandler, ErrorHandler errorHandler) {
		// Only the first MIME part of the batch reply is examined, because it answers the POST
		// that was added first; later parts for image PUTs are not checked.
		if (part instanceof MultipartPart) {
			MultipartPart multipart = (MultipartPart) part;
			List<MimePart> parts = multipart.getParts();
			if (parts.isEmpty()) {
				errorHandler.onError(new IllegalArgumentException(
				        "MultipartMimeResponsePart does not contain any MIME parts"));
			} else {
				MimePart embeddedPart = parts.get(0);
				if (embeddedPart instanceof HttpPart) {
					HttpPart httpPart = (HttpPart) embeddedPart;
					MimePart content = httpPart.getEmbedded();
					// A 201 with no embedded body counts as success with no session, so the
					// completion handler receives null.
					if (content == null && httpPart.getStatusCode() == HttpsURLConnection.HTTP_CREATED) {
						completionHandler.complete(null);
					} else if (content instanceof JsonPart && httpPart.getStatusCode() / 100 == 2) {
						try {
							// Parsing runs after onCommitSuccess has set COMMITTED, so a JSON
							// error here reaches the error handler while the session stays
							// committed.
							completionHandler.complete(parseSession(((JsonPart) content).getJson()));
						} catch (JSONException e) {
							Log.e(TAG, "Error parsing response: " + e.getMessage(), e);
							errorHandler.onError(e);
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "Error parsing response: " + e.getMessage(), e);
							errorHandler.onError(e);
						}
					} else {
						errorHandler.onError(new HttpException(httpPart.getStatusCode(),
						        httpPart.getReason()));
					}
				} else {
					errorHandler.onError(new IllegalArgumentException(
					        "Unexpected content in multipart response, expected wrapped HTTP response"));
				}
			}
		} else {
			errorHandler.onError(new IllegalArgumentException(
			        "Response is not a MultipartMimeResponsePart"));
		}
	}

	private ClientServerSession parseSession(JSONObject json) throws JSONException {
		// The new session copies this session's commit status, which is already COMMITTED when
		// called from the commit path.
		ClientServerSession session = new ClientServerSession(connectorConfiguration, clientConfiguration, jwtToken, this.getCommitStatus());

		// The session id must be set before the VIZ, OCR and VIZ-image parsers below, because they
		// receive it from session.getSessionId().
		session.setSessionId(DocumentFactory.getString(json, "sessionId"));
		session.setInstanceId(DocumentFactory.getString(json, "instanceId"));
		session.setClientId(DocumentFactory.getString(json, "clientId"));
		session.setDeviceId(DocumentFactory.getString(json, "deviceId"));
		session.setOpaqueId(DocumentFactory.getString(json, "opaqueId"));
		session.setCustomerApplicationReference(
		        DocumentFactory.getString(json, "customerApplicationReference"));

		// Defaults to STANDARD when the key is absent, and falls back to STANDARD when the name
		// matches no enum constant.
		SessionType sessionType = SessionType.STANDARD;
		try {
			String sessionTypeName = DocumentFactory.getString(json, "sessionType");
			if (sessionTypeName != null) {
				sessionType = SessionType.valueOf(sessionTypeName);
			}
		} catch (IllegalArgumentException | NullPointerException e) {
			sessionType = SessionType.STANDARD;
		}
		session.setSessionType(sessionType);

		// optBoolean yields false for a missing or non-boolean key, so the filter is parsed only
		// when the server explicitly enables it.
		if (json.optBoolean("dgsFilterEnabled")) {
			session.setIcaoDgsFilter(JsonUtils.parseDataGroups(json, "icaoDgsFilter"));
		}

		// Dates are set only when present and parseable, otherwise the session keeps whatever
		// default the base class gives it.
		Date creationDate = JsonUtils.parseDate(json, "creationDate");
		if (creationDate != null) {
			session.setCreationDate(creationDate);
		}

		Date expiryDate = JsonUtils.parseDate(json, "expiryDate");
		if (expiryDate != null) {
			session.setExpiryDate(expiryDate);
		}

		// optJSONObject returns null when a key is missing or not an object; each optional section
		// below is therefore skipped rather than failing the parse.
		JSONObject contentJson = json.optJSONObject("documentContent");
		if (contentJson != null) {
			session.setDocumentContent(DocumentFactory
			        .parseDocumentContent(session.connectorConfiguration, contentJson));
		}

		JSONObject identityJson = json.optJSONObject("consolidatedIdentityData");
		if (identityJson != null) {
			session.setConsolidatedIdentityData(DocumentFactory.parseIdentityData(identityJson));
		}

		JSONObject vizJson = json.optJSONObject("vizSession");
		if (vizJson != null) {
			session.setVIZSession(DocumentFactory.parseVizSession(session.connectorConfiguration,
			        session.getSessionId(), vizJson));
		}

		JSONObject ocrJson = json.optJSONObject("ocrSession");
		if (ocrJson != null) {
			session.setOCRSession(DocumentFactory.parseOcrSession(session.connectorConfiguration,
			        session.getSessionId(), ocrJson));
		}

		JSONObject vizImagesJson = json.optJSONObject("vizImages");
		if (vizImagesJson != null) {
			session.setVIZImages(DocumentFactory.parseVizImages(session.connectorConfiguration,
			        session.getSessionId(), vizImagesJson));
		}

		JSONObject nfcJson = json.optJSONObject("nfcSession");
		if (nfcJson != null) {
			session.setNFCSession(DocumentFactory.parseNfcSession(nfcJson));
		}

		JSONObject appJson = json.optJSONObject("app");
		if (appJson != null) {
			session.setApp(DocumentFactory.parseApp(appJson));
		}

		JSONObject chipJson = json.optJSONObject("chip");
		if (chipJson != null) {
			session.setChip(DocumentFactory.parseChip(chipJson));
		}

		JSONObject deviceInfoJson = json.optJSONObject("deviceInfo");
		if (deviceInfoJson != null) {
			session.setDeviceInfo(DocumentFactory.parseDeviceInfo(deviceInfoJson));
		}

		JSONObject libJson = json.optJSONObject("lib");
		if (libJson != null) {
			session.setLib(DocumentFactory.parseLib(libJson));
		}

		return session;
	}

	@Override
	public void requestDeviceLocation(
			String manufacturer,
			String deviceModel,
			SuccessHandler<Integer> successHandler,
			ErrorHandler errorHandler
	) {
		Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
		Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
		Intrinsics.checkNotNullParameter(successHandler, "successHandler");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");

		// Read into a local before the null check, so the value checked is the one passed to the
		// service.
		String token = this.jwtToken;
		if (token == null) {
			errorHandler.onError(new NullPointerException("'jwtToken' has not been initialized properly."));
		} else {
			// The session service performs the request and calls the success handler with an
			// Integer result or the error handler.
			this.getSessionService().getDeviceLocation(this, token, new DeviceLocationRequest(manufacturer, deviceModel), successHandler, errorHandler);
		}
	}

	/**
	 * Mutates the given message in place, clearing the MRZ OCR result, the capture data of the
	 * front, back and custom VIZ captures, the personal document fields, and data groups 1 to 16;
	 * log only calls it on a copy.
	 */
	private void stripLogMessageResults(LogMessage logMessage) {
		logMessage.setMRZOCR(null);

		VizData viz = logMessage.getViz();
		if (viz != null) {
			VizCapture front = viz.getFront();
			if (front != null) {
				CaptureResult2 result = front.getResult();
				if (result != null) {
					Intrinsics.checkNotNullExpressionValue(result, "result");
					result.setCaptureData(null);
				}
			}

			VizCapture back = viz.getBack();
			if (back != null) {
				CaptureResult2 result = back.getResult();
				if (result != null) {
					Intrinsics.checkNotNullExpressionValue(result, "result");
					result.setCaptureData(null);
				}
			}

			VizCapture custom = viz.getCustom();
			if (custom != null) {
				CaptureResult2 result = custom.getResult();
				if (result != null) {
					Intrinsics.checkNotNullExpressionValue(result, "result");
					result.setCaptureData(null);
				}
			}
		}

		Document document = logMessage.getDocument();
		if (document != null) {
			document.setDocumentCode(null);
			document.setIssuingState(null);
			document.setDocumentNumber(null);
			document.setPersonalNumber(null);
			document.setDateOfBirth(null);
			document.setDateOfExpiry(null);
			document.setGender(null);
			document.setNameOfHolder(null);
			document.setMrz(null);
			document.setAddress(null);
			document.setPlaceOfBirth(null);

			// Each data group reference is cleared so none of the chip's raw data groups are
			// posted with the analytics log.
			DataGroupRecord efsod = document.getDataGroupRecord();
			if (efsod != null) {
				Intrinsics.checkNotNullExpressionValue(efsod, "efsod");
				efsod.setDg1(null);
				efsod.setDg2(null);
				efsod.setDg3(null);
				efsod.setDg4(null);
				efsod.setDg5(null);
				efsod.setDg6(null);
				efsod.setDg7(null);
				efsod.setDg8(null);
				efsod.setDg8(null);
				efsod.setDg9(null);
				efsod.setDg10(null);
				efsod.setDg11(null);
				efsod.setDg12(null);
				efsod.setDg13(null);
				efsod.setDg14(null);
				efsod.setDg15(null);
				efsod.setDg16(null);
			}
		}
	}

	@Override
	public void log(LogMessage logMessage) {
		Intrinsics.checkNotNullParameter(logMessage, "logMessage");
		// Logs are dropped without any error when analytics is disabled or no JWT is available.
		if (this.clientConfiguration.isAnalyticsEnabled()) {
			String jwt = this.jwtToken;
			if (jwt != null) {
				// The copy is made only when VIZ data and data groups must be excluded; otherwise
				// the caller's message object is posted as is.
				if (this.clientConfiguration.isExcludeVizAndDataGroups()) {
					// Work on a deep copy so the caller's log message keeps its data
					Gson gson = new Gson();
					String json = gson.toJson(logMessage);
					// A JSON round trip through Gson yields a new object graph with only the
					// fields Gson serializes.
					Object copy = gson.fromJson(json, (Class)LogMessage.class);
					Intrinsics.checkNotNullExpressionValue(copy, "gson.fromJson(gson.toJso…, LogMessage::class.java)");
					logMessage = (LogMessage)copy;
					this.stripLogMessageResults(logMessage);
				}

				this.getSessionService().postAnalyticsLog(jwt, logMessage);
			}
		}
	}

	/**
	 * Sends this session to the server in a single batch request. On success the session parsed from
	 * the response (or null when the server returned no content) is passed to the given completion handler.
	 * Calling the method when the session is not uncommitted throws an IllegalStateException.
	 */
	@Override
	public void commit(CompletionHandler completionHandler, ErrorHandler errorHandler) {
		Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
		// Any status other than UNCOMMITTED, including SENDING while a request is in flight, takes
		// the throwing branch, so a second concurrent commit is refused.
		if (this.getCommitStatus() == Committable.CommitStatus.UNCOMMITTED) {
			// Set before the request is built so a re-entrant commit during building is also
			// refused.
			this.commitStatus = Committable.CommitStatus.SENDING;

			try {
				HttpRequest request = this.createBatchRequest(this.createBatchRequestBody());
				ClientServerSession thisSession = this;
				// Results arrive asynchronously; the lambdas pass this session so the static
				// callbacks can update its status.
				request.execute().subscribe(result -> onCommitSuccess(thisSession, completionHandler, errorHandler, result), error -> onCommitFailure(thisSession, errorHandler, error));
			} catch (IOException e) {
				// Restoring UNCOMMITTED lets the caller retry commit after a failure to build the
				// request.
				this.commitStatus = Committable.CommitStatus.UNCOMMITTED;
				errorHandler.onError(e);
			}
		} else {
			throw (new IllegalStateException("Session has already been committed!".toString()));
		}
	}

	private static final void onCommitSuccess(ClientServerSession session, CompletionHandler completionHandler, ErrorHandler errorHandler, MimePart result) {
		Intrinsics.checkNotNullParameter(session, "session");
		Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
		// COMMITTED is set before the response is inspected, so even an HTTP error or parse error
		// in the reply leaves the session committed and a later commit call throws.
		session.commitStatus = Committable.CommitStatus.COMMITTED;
		Intrinsics.checkNotNullExpressionValue(result, "result");
		session.handleBatchResponse(result, completionHandler, errorHandler);
	}

	private static final void onCommitFailure(ClientServerSession session, ErrorHandler errorHandler, Throwable error) {
		Intrinsics.checkNotNullParameter(session, "session");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
		// A transport failure returns the session to UNCOMMITTED so commit can be called again.
		session.commitStatus  = CommitStatus.UNCOMMITTED;
		errorHandler.onError((Throwable)error);
	}

	/**
	 * Targets $batch under the connector base URL; the connector configuration is passed along
	 * with the body.
	 */
	private HttpRequest createBatchRequest(RequestBody body) throws IOException {
		URL url = this.connectorConfiguration.getBaseUrl();

		try {
			url = new URL(url, ODATA_BATCH_PATH);
		} catch (MalformedURLException e) {
			Log.e(TAG, "We should not be able to reach this point with a bad base URL", e);
		}

		return new HttpRequest(url, this.connectorConfiguration, body, null);
	}

	/**
	 * Returns false only when the NFC session is an NfcSessionJson, the session is not yet
	 * COMMITTED, and that NFC session reports no AA challenge required; every other case returns
	 * true.
	 */
	public final boolean isCommittable() {
		NFCSession nfcSession = this.getNFCSession();
		if (nfcSession instanceof NfcSessionJson) {
			NfcSessionJson css = (NfcSessionJson)nfcSession;
			if (this.getCommitStatus() != Committable.CommitStatus.COMMITTED && !css.isAaChallengeRequired()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public Committable.CommitStatus getCommitStatus() {
		return this.commitStatus;
	}

	/**
	 * Transient, so it is not serialized with the session; getSessionService rebuilds it from the
	 * stored configurations when it is null, for example after deserialization.
	 */
	private transient SessionService sessionService;

	/**
	 * Creates the service at most once per instance and caches it in the field.
	 */
	private SessionService getSessionService() {
		SessionService result = this.sessionService;
		if (result == null) {
			result = new SessionService(this.connectorConfiguration, this.clientConfiguration.getCertificate());
			this.sessionService = result;
		}

		return result;
	}

	/**
	 * Static accessors that expose a given session's private configurations to other code.
	 */
	public static final ClientConfiguration getClientConfiguration(ClientServerSession session) {
		return session.clientConfiguration;
	}

	public static final ConnectorConfiguration getConnectorConfiguration(ClientServerSession session) {
		return session.connectorConfiguration;
	}

	/**
	 * Same JWT guard as requestDeviceLocation; the service returns the EDL response as raw bytes.
	 */
	@Override
	public void requestEdlInformation(String documentNumber, String dateOfBirth, String dateOfExpiry, SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler) {
		Intrinsics.checkNotNullParameter(successHandler, "successHandler");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
		String token = this.jwtToken;
		if (token == null) {
			errorHandler.onError((Throwable)(new NullPointerException("'jwtToken' has not been initialized properly.")));
		} else {
			String jwt = token;
			this.getSessionService().getEdlInformation(this, jwt, new EdlRequest(documentNumber, dateOfBirth, dateOfExpiry), successHandler, errorHandler);
		}
	}

	/**
	 * Same JWT guard; the issuing state is passed along with the document number and dates in the
	 * ICAO request.
	 */
	@Override
	public void requestIcaoInformation(String documentNumber, String dateOfBirth, String dateOfExpiry, String state, SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler) {
		Intrinsics.checkNotNullParameter(successHandler, "successHandler");
		Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
		String token = this.jwtToken;
		if (token == null) {
			errorHandler.onError((Throwable)(new NullPointerException("'jwtToken' has not been initialized properly.")));
		} else {
			String jwt = token;
			this.getSessionService().getIcaoInformation(this, jwt, new IcaoRequest(documentNumber, dateOfBirth, dateOfExpiry, state), successHandler, errorHandler);
		}
	}

	/**
	 * Delegates to JalleLorTokenPoller with this session and its connector configuration; results
	 * arrive through the callback.
	 */
	public final void retrieveJalleLorVerifyToken(@NotNull RetrieveJalleLorVerifyTokenCallback callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		JalleLorTokenPoller.retrieveJalleLorVerifyToken(callback, this, this.connectorConfiguration);
	}

	/**
	 * Passes the token to be validated together with this session and connector configuration to
	 * JalleLorTokenPoller.
	 */
	public final void validateJalleLorVerifyToken(@NotNull ValidateJalleLorVerifyTokenCallback callback, @NotNull String verifyToken) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		Intrinsics.checkNotNullParameter(verifyToken, "verifyToken");
		JalleLorTokenPoller.validateJalleLorVerifyToken(callback, this, verifyToken, this.connectorConfiguration);
	}

	/**
	 * Hands this session and its connector configuration to the verifier, which reports the
	 * outcome through the given callback.
	 */
	public final void requestSessionCallback(@NotNull OnfidoCallback callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		OnfidoVerifier.verify(callback, this, this.connectorConfiguration);
	}
}
