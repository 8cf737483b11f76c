/*
 * Turns an NFC access key, a flow and optional document details into a chip read request for one
 * session, and hands the finished request to a callback. createReadRequest first derives the
 * document type and the access key spec from the concrete key class. It then fills a builder made
 * by the injected factory with MRZ data, debug and access-control settings, allowed files, AA and
 * EAC-CA switches from the stored NFC preferences, low-level tuning and a CSCA trust source, and
 * finally calls build. The private helpers each map one flow or preference setting onto the
 * builder's own types and hold no state; the three fields are fixed at construction.
 */
package app.nfc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.CANNFCAccessKey;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.EDLNFCAccessKey;
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCFlowInterface;

import app.edl.BapKeySpec;
import app.functions.UnaryFunction;
import app.res.ViewIds;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jmrtd.BACKey;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.PassportService;

import kotlin.Function;
import kotlin.Unit;

import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfcjmrtd.InternalConfiguration;
import nl.galtatia.nfcjmrtd.MRTDReadRequest;
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder;

import org.jmrtd.AccessKeySpec;

import prefs.NfcPreferences;

import kotlin.text.StringsKt;

public final class MrtdReadRequestFactory {
    private final Context context;
    private final NfcPreferences nfcPreferences;
    /**
     * Called once per request to get a builder. The one-argument constructor supplies
     * BuilderFactory, which wraps the context in a new MRTDReadRequestBuilder.
     */
    private final UnaryFunction<Context, MRTDReadRequestBuilder> createMRTDReadRequestBuilder;

    public MrtdReadRequestFactory(Context context) {
        this(context, new NfcPreferences(context), BuilderFactory.instance);
    }

    public MrtdReadRequestFactory(
            Context context,
            NfcPreferences nfcPreferences,
            UnaryFunction<? super Context, MRTDReadRequestBuilder> createMRTDReadRequestBuilder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(nfcPreferences, "nfcPreferences");
        Intrinsics.checkNotNullParameter(createMRTDReadRequestBuilder, "createMRTDReadRequestBuilder");
        this.context = context;
        this.nfcPreferences = nfcPreferences;
        // The wildcard type is narrowed by an unchecked cast. This holds because the function is
        // invoked only with this.context, which is a Context.
        this.createMRTDReadRequestBuilder = (UnaryFunction<Context, MRTDReadRequestBuilder>) createMRTDReadRequestBuilder;
    }

    // Limits the files read from the chip when no images are wanted; null means no limit.
    private final List<Short> getAllowedFids(NFCFlowInterface nFCFlowInterface, DocumentType documentType) {
        if (nFCFlowInterface.shouldReadImages()) {
            return null;
        }
        if (documentType == DocumentType.ICAO_MRTD) {
            // The ICAO list names every data group from EF_DG1 to EF_DG16 except EF_DG2 and
            // EF_DG7.
            return CollectionsKt.listOf(Short.valueOf(PassportService.EF_DG1), Short.valueOf(PassportService.EF_DG3), Short.valueOf(PassportService.EF_DG4), Short.valueOf(PassportService.EF_DG5), Short.valueOf(PassportService.EF_DG6), Short.valueOf(PassportService.EF_DG8), Short.valueOf(PassportService.EF_DG9), Short.valueOf(PassportService.EF_DG10), Short.valueOf(PassportService.EF_DG11), Short.valueOf(PassportService.EF_DG12), Short.valueOf(PassportService.EF_DG13), Short.valueOf(PassportService.EF_DG14), Short.valueOf(PassportService.EF_DG15), Short.valueOf(PassportService.EF_DG16));
        }
        if (documentType == DocumentType.EU_EDL) {
            // For driving licences, the raw file numbers 1 to 14 are listed, with 5 and 6 left
            // out.
            return CollectionsKt.listOf(Short.valueOf((short) 1), Short.valueOf((short) 2), Short.valueOf((short) 3), Short.valueOf((short) 4), Short.valueOf((short) 7), Short.valueOf((short) 8), Short.valueOf((short) 9), Short.valueOf((short) 10), Short.valueOf((short) 11), Short.valueOf((short) 12), Short.valueOf((short) 13), Short.valueOf((short) 14));
        }
        // Any other document type gets an empty list, which is distinct from the null returned
        // when images are wanted.
        return CollectionsKt.emptyList();
    }

    private final MRTDReadRequestBuilder.AccessControlOption mapAccessControlOption(NFCFlowInterface nFCFlowInterface) {
        AccessControlOption accessControlOption = nFCFlowInterface.getAccessControlOption();
        MRTDReadRequestBuilder.AccessControlOption option;
        // BAC_PREFERRED, PACE_PREFERRED, BAC_ONLY and PACE_ONLY map by name. Every other value of
        // the flow's option falls back to AUTO.
        switch (accessControlOption) {
            case BAC_PREFERRED:
                option = MRTDReadRequestBuilder.AccessControlOption.BAC_PREFERRED;
                break;
            case PACE_PREFERRED:
                option = MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED;
                break;
            case BAC_ONLY:
                option = MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY;
                break;
            case PACE_ONLY:
                option = MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY;
                break;
            default:
                option = MRTDReadRequestBuilder.AccessControlOption.AUTO;
                break;
        }
        return option;
    }

    private final MRTDReadRequestBuilder.ExtendedLengthAPDUPreference mapExtendedLengthApduPreference(NFCFlowInterface nFCFlowInterface) {
        // Only an explicit DISABLED is passed on; any other preference becomes AUTO.
        return nFCFlowInterface.getExtendedLengthAPDUPreference() == ExtendedLengthAPDUPreference.DISABLED ? MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.DISABLED : MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.AUTO;
    }

    @SuppressLint({"RestrictedApi"})
    private final void applyInternalConfiguration(MRTDReadRequestBuilder mRTDReadRequestBuilder) {
        InternalConfiguration internalConfiguration = new InternalConfiguration();
        // The minimal IsoDep timeout is always copied from the preferences, with no range check
        // here.
        internalConfiguration.setNfcMinimalIsoDepTimeout(this.nfcPreferences.getNfcMinimalIsoDepTimeout());
        int extendedLengthMaxBufferBlockSize = this.nfcPreferences.getExtendedLengthMaxBufferBlockSize();
        // A block size of 0 or below leaves extended-length APDUs at whatever
        // InternalConfiguration defaults to. Any positive size both enables them and sets the
        // block size; for example, 1024 turns them on with 1024 as the block size.
        if (extendedLengthMaxBufferBlockSize > 0) {
            internalConfiguration.setExtendedLengthAPDUEnabled(true);
            internalConfiguration.setExtendedLengthMaxBufferBlockSize(extendedLengthMaxBufferBlockSize);
        }
        mRTDReadRequestBuilder.withInternalConfiguration(internalConfiguration);
    }

    private final void applyMrzData(MRTDReadRequestBuilder mRTDReadRequestBuilder, DocumentType documentType, DocumentInfo documentInfo) {
        // Driving licences take the document code, issuing country and EDL version. Every other
        // type takes the code, country, date of birth and date of expiry. Without document info,
        // the matching builder method still runs, with all-null arguments.
        if (documentType == DocumentType.EU_EDL) {
            if (documentInfo != null) {
                mRTDReadRequestBuilder.withEDLMRZData(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getEDLVersion());
            } 
            else {
                mRTDReadRequestBuilder.withEDLMRZData(null, null, null);
            }
        } 
        else if (documentInfo != null) {
            mRTDReadRequestBuilder.withICAOMRZData(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getDateOfBirth(), documentInfo.getDateOfExpiry());
        } else {
            mRTDReadRequestBuilder.withICAOMRZData(null, null, null, null);
        }
    }


    public final void createReadRequest(
            ReadIDSession readIDSession,
            Flow flow,
            NFCAccessKey nfcAccessKey,
            DocumentInfo documentInfo,
            UnaryFunction<? super MRTDReadRequest, Unit> onCreated) {
        DocumentType documentType;
        AccessKeySpec accessKeySpec;
        Intrinsics.checkNotNullParameter(readIDSession, "readIDSession");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(nfcAccessKey, "nfcAccessKey");
        Intrinsics.checkNotNullParameter(onCreated, "onCreated");
        // The flow must also implement NFCFlowInterface, because the access-control, APDU, file
        // and trust-store settings below are read through it.
        if (!(flow instanceof NFCFlowInterface)) {
            String str = "Flow should be an NFCFlowInterface".toString();
            throw new IllegalStateException(str);
        }
        // The key class decides both the document type and the key spec. A CAN key yields a PACE
        // CAN key spec, and it counts as a driving licence only when its own type is
        // EU_DRIVING_LICENCE. An ICAO key yields a BAC key and always an ICAO document. An EDL key
        // wraps its MRZ in a BapKeySpec as a driving licence. Any other key class stops here with
        // an IllegalStateException that names that class.
        if (nfcAccessKey instanceof CANNFCAccessKey) {
            CANNFCAccessKey cANNFCAccessKey = (CANNFCAccessKey) nfcAccessKey;
            documentType = cANNFCAccessKey.getDocumentType() == com.pelmelin.core.configuration.DocumentType.EU_DRIVING_LICENCE ? DocumentType.EU_EDL : DocumentType.ICAO_MRTD;
            accessKeySpec = PACEKeySpec.createCANKey(cANNFCAccessKey.getCAN());
            Intrinsics.checkNotNullExpressionValue(accessKeySpec, "createCANKey(nfcAccessKey.can)");
        } else if (nfcAccessKey instanceof ICAONFCAccessKey) {
            // Placeholder characters in the dates are turned into MRZ filler characters.
            String placeholder = this.context.getString(ViewIds.readidValueX);
            Intrinsics.checkNotNullExpressionValue(placeholder, "context.getString(R.string.readid_value_x)");
            documentType = DocumentType.ICAO_MRTD;
            ICAONFCAccessKey iCAONFCAccessKey = (ICAONFCAccessKey) nfcAccessKey;
            String string = iCAONFCAccessKey.getDocumentNumber();
            String str2 = iCAONFCAccessKey.getDateOfBirth();
            Intrinsics.checkNotNullExpressionValue(str2, "nfcAccessKey.dateOfBirth");
            // The replacement is case-sensitive and covers every occurrence, so a date holding the
            // placeholder twice gets two '<' characters. The document number is passed on
            // unchanged.
            String dateOfBirth = StringsKt.replace(str2, placeholder, "<", false);
            String str3 = iCAONFCAccessKey.getDateOfExpiry();
            Intrinsics.checkNotNullExpressionValue(str3, "nfcAccessKey.dateOfExpiry");
            String dateOfExpiry = StringsKt.replace(str3, placeholder, "<", false);
            accessKeySpec = new BACKey(string, dateOfBirth, dateOfExpiry);
        } else if (nfcAccessKey instanceof EDLNFCAccessKey) {
            documentType = DocumentType.EU_EDL;
            String mrz = ((EDLNFCAccessKey) nfcAccessKey).getMRZ();
            accessKeySpec = new BapKeySpec(mrz);
        } else {
            String str4 = ("Unable to create MRTDReadRequest, because of unknown NFCAccessKey: " + nfcAccessKey.getClass().getSimpleName()).toString();
            throw new IllegalStateException(str4);
        }

        // With the default BuilderFactory, each call gets a new builder, so settings do not carry
        // over between requests.
        MRTDReadRequestBuilder mRTDReadRequestBuilder = this.createMRTDReadRequestBuilder.invoke(this.context);
        applyMrzData(mRTDReadRequestBuilder, documentType, documentInfo);
        // Settings go on in this order: MRZ data, the debug flag, access control, APDU preference
        // and allowed files, then AA, EAC-CA and the internal configuration, then the CSCA source.
        // build is called only after all of them.
        MRTDReadRequestBuilder debugBuilder = mRTDReadRequestBuilder.withDebugEnabled(flow.isDebugEnabled());
        NFCFlowInterface nFCFlowInterface = (NFCFlowInterface) flow;

        debugBuilder
                .withAccessControlOption(mapAccessControlOption(nFCFlowInterface))
                .withExtendedLengthAPDUPreference(mapExtendedLengthApduPreference(nFCFlowInterface))
                .withAllowedFIDs(getAllowedFids(nFCFlowInterface, documentType));

        // The AA and EAC-CA switches come from the stored NFC preferences rather than from the
        // flow.
        mRTDReadRequestBuilder
                .withAAEnabled(this.nfcPreferences.isAAEnabled())
                .withEACCAEnabled(this.nfcPreferences.isEACCAEnabled());
        applyInternalConfiguration(mRTDReadRequestBuilder);

        Collection<Object> trustedCertStores = nFCFlowInterface.getTrustedCertStores();
        Intrinsics.checkNotNullExpressionValue(trustedCertStores, "nfcFlowInterface.trustedCertStores");
        // When the flow supplies trust stores, only its TrustedCertStore elements are passed on. A
        // non-empty collection with no such element still takes this branch and passes an empty
        // list, so the raw-resource fallback is skipped.
        if (!trustedCertStores.isEmpty()) {
            Collection arrayList = new ArrayList();
            for (Object t : trustedCertStores) {
                if (t instanceof TrustedCertStore) {
                    arrayList.add(t);
                }
            }
            mRTDReadRequestBuilder.withCSCAFromTrustedCertStores(arrayList);
        } 
        else {
            // Otherwise the CSCA key store is looked up by name as the raw resource "csca" in the
            // app's package. getIdentifier returns 0 when no such resource exists, and then no
            // CSCA source is set at all.
            int identifier = this.context.getResources().getIdentifier("csca", "raw", this.context.getPackageName());
            if (identifier != 0) {
                mRTDReadRequestBuilder.withCSCAKeyStoreFromRawResource(identifier);
            }
        }
        // The request is not returned. build receives the session and the key spec and reports the
        // request through ResultCallbackAdapter, which forwards it to onCreated.
        mRTDReadRequestBuilder.build(readIDSession, accessKeySpec, new ResultCallbackAdapter(onCreated));
    }

    /**
     * The default builder factory is one shared, stateless instance that creates a new
     * MRTDReadRequestBuilder for the given context on each invoke; the 1 passed to Lambda is its
     * arity.
     */
    final static class BuilderFactory extends Lambda<MRTDReadRequestBuilder> implements UnaryFunction<Context, MRTDReadRequestBuilder> {
        public static final BuilderFactory instance = new BuilderFactory();

        BuilderFactory() {
            super(1);
        }

        @Override
        public final MRTDReadRequestBuilder invoke(Context it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return new MRTDReadRequestBuilder(it);
        }
    }

    /**
     * Bridges the builder's ResultCallback interface to a unary function and exposes that function
     * as its delegate.
     */
    final static class ResultCallbackAdapter implements MRTDReadRequestBuilder.ResultCallback, FunctionAdapter {
        private final UnaryFunction function;

        ResultCallbackAdapter(UnaryFunction function) {
            Intrinsics.checkNotNullParameter(function, "function");
            this.function = function;
        }

        @Override
        public final Function<?> getFunctionDelegate() {
            return this.function;
        }

        @Override
        public final boolean equals(Object obj) {
            // Two adapters are equal when the other object is both a ResultCallback and a
            // FunctionAdapter and the delegates are equal, so wrappers of the same function
            // compare equal. hashCode follows the delegate to stay consistent with this.
            if ((obj instanceof MRTDReadRequestBuilder.ResultCallback) && (obj instanceof FunctionAdapter)) {
                return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return getFunctionDelegate().hashCode();
        }

        @Override
        public final void onResult(MRTDReadRequest mRTDReadRequest) {
            // The function's Unit result is dropped.
            this.function.invoke(mRTDReadRequest);
        }
    }
}
