/*
 * Holds chip-reading state for a session and supplies the Active Authentication challenge from an
 * AaChallenge and Chip Authentication parameters fetched by HTTP request, then serializes the
 * results to JSON. requestCAChallenge starts an asynchronous request kept in pendingRequest, and
 * getCAChallenge waits on that same task, starting one first if none exists, so an early
 * requestCAChallenge lets the request run while reading goes on. fillJson builds the output from
 * the inherited document type, access-control and verification status, files and features,
 * filtering files through fileIds. copy keeps challenge, configuration, filter and certificate but
 * starts with no pending request.
 */
package connector;

import android.util.Base64;
import android.util.Log;

import app.clientsession.AuthChallenge;
import app.clientsession.ChipAuthParams;
import app.session.AaChallenge;
import app.session.ConnectorConfiguration;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.syvevex.MimePart;

import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider;
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.lds.PACEInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class NfcSessionJson extends NFCSession implements ActiveAuthenticationChallengeProvider, ChipAuthenticationChallengeProvider {
  public static final Companion companion = new Companion(null);
  /**
   * Supplies both the AA challenge bytes and the session id sent with CA requests.
   */
  private final AaChallenge aaChallenge;
  private final ConnectorConfiguration connectorConfiguration;
  private final Certificate certificate;

  /**
   * Requested data groups become file ids, with null meaning no filter; the null base session
   * makes the private constructor reset session data.
   */
  public NfcSessionJson(AaChallenge aaChallenge, ConnectorConfiguration connectorConfiguration, Set<? extends DGsEnum> requestedDgs, Certificate certificate) {
    this(aaChallenge, connectorConfiguration, requestedDgs == null ? null : DGsEnum.convertToIdSet((Set<DGsEnum>) requestedDgs), certificate, null);
  }

  /**
   * nfcSession is non-null only when called from copy, where the copied base state must survive,
   * so the reset is skipped then.
   */
  private NfcSessionJson(AaChallenge aaChallenge, ConnectorConfiguration connectorConfiguration, Set<Short> fileIds, Certificate certificate, NFCSession nfcSession) {
    super(nfcSession);
    this.aaChallenge = aaChallenge;
    this.connectorConfiguration = connectorConfiguration;
    this.certificate = certificate;
    this.fileIds = fileIds != null ? CollectionsKt.toSet(fileIds) : null;
    if (nfcSession == null) {
      resetNFCSessionData();
      Unit unit = Unit.INSTANCE;
    }
  }

  @Override
  public byte[] getAAChallenge() {
    return this.aaChallenge.getChallenge();
  }

  /**
   * Blocks at most 2000 ms and returns null on interrupt, timeout, task failure, or when no
   * request could be built. A timed-out task stays in pendingRequest, so a later call waits on it
   * again rather than starting another.
   */
  @Override
  public ChipAuthParams getCAChallenge(byte[] dg14Contents) {
    ChipAuthParams parseChipAuthParams = null;
    // When no task exists yet, a request is started here and then awaited like an existing one.
    FutureTask<MimePart> futureTask = this.pendingRequest;
    if (futureTask == null) {
      requestCAChallenge(dg14Contents);
      futureTask = this.pendingRequest;
    }
    ChipAuthParams chipAuthParams = null;
    if (futureTask != null) {
      try {
        MimePart mimeResponsePart = futureTask.get(2000L, TimeUnit.MILLISECONDS);
        ChipAuthParams.Companion companion2 = ChipAuthParams.companion;
        parseChipAuthParams = companion2.parseChipAuthParams(mimeResponsePart);
      } catch (InterruptedException e) {
        Log.w("ClientServerNFCSession", "Request for BlindedCAParameters was interrupted!", e);
      } catch (TimeoutException e) {
        Log.w("ClientServerNFCSession", "Request for BlindedCAParameters timed out!", e);
      } catch (ExecutionException e) {
        Log.w("ClientServerNFCSession", "Request for BlindedCAParameters has thrown an exception!", e);
      }
      chipAuthParams = parseChipAuthParams;
    }
    return chipAuthParams;
  }

  public final String getSessionId() {
    return this.aaChallenge.getSessionId();
  }

  /**
   * The copy gets no pending request, since pendingRequest is not handed to the constructor.
   */
  @Override
  protected NFCSession copy() {
    return new NfcSessionJson(this.aaChallenge, this.connectorConfiguration, this.fileIds, this.certificate, super.copy());
  }

  /**
   * documentType is written only for the two listed types; accessControlStatus, verificationStatus
   * and data are always present, possibly as an empty object or array, and features only when the
   * list is non-null.
   */
  public final void fillJson(JSONObject data) throws JSONException {
    if (getDocumentType() != null) {
      switch (getDocumentType()) {
        case ICAO_MRTD:
          data.put("documentType", "ICAO_MRTD");
          break;
        case EU_EDL:
          data.put("documentType", "EU_EDL");
          break;
      }
    }
    data.put("accessControlStatus", accessControlJson());
    data.put("verificationStatus", verificationJson());
    data.put("data", dataFilesJson());
    if (getFeatures() != null) {
      JSONArray featuresJson = new JSONArray();
      for (String feature : getFeatures()) {
        featuresJson.put(feature);
      }
      data.put("features", featuresJson);
    }
  }

  /**
   * putOpt skips null values, so missing verdicts and reasons leave their keys out instead of
   * writing JSON null. EACTAReason is stored as returned, not through name().
   */
  private final JSONObject accessControlJson() throws JSONException {
    JSONObject accessControlJson = new JSONObject();
    AccessControlStatus accessControlStatus = getAccessControlStatus();
    if (accessControlStatus != null) {
      AccessControlStatus.Verdict bac = accessControlStatus.getBAC();
      accessControlJson.putOpt("BAC", bac != null ? bac.name() : null);
      AccessControlStatus.ReasonCode bacReason = accessControlStatus.getBACReason();
      accessControlJson.putOpt("BACReason", bacReason != null ? bacReason.name() : null);
      AccessControlStatus.Verdict pace = accessControlStatus.getPACE();
      accessControlJson.putOpt("PACE", pace != null ? pace.name() : null);
      AccessControlStatus.ReasonCode paceReason = accessControlStatus.getPACEReason();
      accessControlJson.putOpt("PACEReason", paceReason != null ? paceReason.name() : null);
      AccessControlStatus.Verdict eacta = accessControlStatus.getEACTA();
      accessControlJson.putOpt("EACTA", eacta != null ? eacta.name() : null);
      accessControlJson.putOpt("EACTAReason", accessControlStatus.getEACTAReason());
      PACEInfo paceInfo = accessControlStatus.getPACEInfo();
      if (paceInfo != null) {
        CharSequence algorithmOid = paceInfo.getObjectIdentifier();
        // The OID is written only when non-empty.
        if (algorithmOid != null && algorithmOid.length() != 0) {
          accessControlJson.put("usedPACEAlgorithmOID", algorithmOid);
        }
        BigInteger parameterId = paceInfo.getParameterId();
        BigInteger maxInt = BigInteger.valueOf(Integer.MAX_VALUE);
        // The strict bound keeps intValue from truncating; Integer.MAX_VALUE and above are left
        // out, while a value such as 13 is written as 13.
        if (parameterId != null && parameterId.compareTo(maxInt) < 0) {
          accessControlJson.put("usedPACEDomainParametersID", parameterId.intValue());
        }
      }
      List<AccessControlStatus.AccessCredentialType> credentialTypesUsed = accessControlStatus.getCredentialTypesUsed();
      if (credentialTypesUsed != null && !credentialTypesUsed.isEmpty()) {
        JSONArray credentialTypesJson = new JSONArray();
        for (AccessControlStatus.AccessCredentialType type : credentialTypesUsed) {
          // Null entries are skipped, so the array can be shorter than the list, and a list of
          // only nulls still writes an empty array.
          if (type != null) {
            credentialTypesJson.put(type.toString());
          }
        }
        accessControlJson.put("credentialTypesUsed", credentialTypesJson);
      }
    }
    return accessControlJson;
  }

  /**
   * Gives an empty object when there is no AA result or response; flag 2 is Base64.NO_WRAP, so no
   * line breaks.
   */
  private final JSONObject activeAuthJson(VerificationStatus verificationStatus) throws JSONException {
    JSONObject activeAuthJson = new JSONObject();
    ActiveAuthenticationResult aaResult = verificationStatus.getAAResult();
    if (aaResult != null) {
      byte[] response = aaResult.getResponse();
      if (response != null) {
        activeAuthJson.put("response", Base64.encodeToString(response, 2));
      }
    }
    return activeAuthJson;
  }

  /**
   * org.json's put with a null value removes the key, so missing parts of the CA result are simply
   * absent. keyId is the BigInteger's two's-complement bytes, which can start with a zero byte,
   * e.g. 200 gives 00 C8.
   */
  private final JSONObject eaccaJson(VerificationStatus verificationStatus) throws JSONException {
    JSONObject eaccaJson = new JSONObject();
    CAResult eaccaResult = verificationStatus.getEACCAResult();
    if (eaccaResult != null) {
      String str = null;
      eaccaJson.put("keyId", eaccaResult.getKeyId() == null ? null : Base64.encodeToString(eaccaResult.getKeyId().toByteArray(), 2));
      eaccaJson.put("pcdPublicKeyBytes", eaccaResult.getPcdPublicKey() == null ? null : Base64.encodeToString(eaccaResult.getPcdPublicKey().getEncoded(), 2));
      eaccaJson.put("oid", eaccaResult.getOid());
      if (eaccaResult.getEncryptedResponse() != null) {
        str = Base64.encodeToString(eaccaResult.getEncryptedResponse().getBytes(), 2);
      }
      eaccaJson.put("encryptedResponseBytes", str);
    }
    return eaccaJson;
  }

  /**
   * Each status and reason is written by enum name; the AA and CA sub-objects are always added
   * when a status exists, even if empty.
   */
  private final JSONObject verificationJson() throws JSONException {
    JSONObject verificationJson = new JSONObject();
    VerificationStatus verificationStatus = getVerificationStatus();
    if (verificationStatus != null) {
      verificationJson.put("AA", verificationStatus.getAA().name());
      verificationJson.put("AAReason", verificationStatus.getAAReason().name());
      verificationJson.put("DS", verificationStatus.getDS().name());
      verificationJson.put("DSReason", verificationStatus.getDSReason().name());
      verificationJson.put("CS", verificationStatus.getCS().name());
      verificationJson.put("CSReason", verificationStatus.getCSReason().name());
      verificationJson.put("HT", verificationStatus.getHT().name());
      verificationJson.put("HTReason", verificationStatus.getHTReason().name());
      verificationJson.put("AAResult", activeAuthJson(verificationStatus));
      verificationJson.put("CAResult", eaccaJson(verificationStatus));
    }
    return verificationJson;
  }

  /**
   * Files keep getData order, each written as its fid number and NO_WRAP Base64 content.
   */
  private final JSONArray dataFilesJson() throws JSONException {
    JSONArray dataFilesJson = new JSONArray();
    Iterable<NFCFile> data = getData();
    for (NFCFile nfcFile : data) {
      if (shouldIncludeFile(nfcFile)) {
        JSONObject nfcFileJson = new JSONObject();
        nfcFileJson.put("fid", nfcFile.getFid());
        nfcFileJson.put("data", Base64.encodeToString(nfcFile.getContent(), 2));
        dataFilesJson.put(nfcFileJson);
      }
    }
    return dataFilesJson;
  }

  /**
   * A file needs non-null content; the four listed fids pass whatever the filter, and otherwise a
   * null fileIds admits all. E.g. with fileIds {257}, fid 257 passes, 258 does not, 285 does.
   */
  private final boolean shouldIncludeFile(NFCFile nfcFile) {
    byte[] content = nfcFile == null ? null : nfcFile.getContent();
    if (content == null) {
      return false;
    }
    short fid = nfcFile.getFid();
    if (fid == 286 || fid == 285 || fid == 270 || fid == 271) {
      return true;
    }
    Set<Short> set = this.fileIds;
    return set == null || set.contains(Short.valueOf(fid));
  }

  /**
   * True unless the challenge is an AuthChallenge that has not expired; any other AaChallenge kind
   * always needs a new one.
   */
  public final boolean isAaChallengeRequired() {
    AaChallenge aaChallenge = this.aaChallenge;
    return !(aaChallenge instanceof AuthChallenge) || ((AuthChallenge) aaChallenge).isExpired();
  }

  @Override
  public void requestCAChallenge(byte[] dg14Contents) {
    // A task still running or finished successfully blocks a new request; only one that failed
    // with ExecutionException is replaced. E.g. after a failed request the next call builds a
    // fresh one, while after a success the earlier result is kept. An interrupt while reading a
    // done task counts as pending.
    FutureTask<MimePart> futureTask = this.pendingRequest;
    if (futureTask != null) {
      boolean pending = true;
      // get() on a done task returns at once and serves only to tell success from failure.
      if (futureTask.isDone()) {
        try {
          futureTask.get();
        } catch (ExecutionException ignored) {
          pending = false;
        } catch (InterruptedException interrupted) {
        }
      }
      if (pending) {
        Log.d("ClientServerNFCSession", "Ignoring request for EAC-CA parameters. Request is already pending.");
        return;
      }
    }
    try {
      this.pendingRequest = ChipAuthParams.companion.buildChipAuthRequest(this.connectorConfiguration, getSessionId(), dg14Contents, this.certificate).execute();
    } catch (IOException e) {
      // pendingRequest keeps its previous value, so getCAChallenge may still return null.
      Log.d("ClientServerNFCSession", "Ignoring request for EAC-CA parameters. Request could not be constructed!");
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  /**
   * transient, so the in-flight task is not serialized with the session; requestCAChallenge writes
   * it and getCAChallenge reads it.
   */
  private transient FutureTask<MimePart> pendingRequest;
  /**
   * Null means every file with content is included.
   */
  private final Set<Short> fileIds;
}
