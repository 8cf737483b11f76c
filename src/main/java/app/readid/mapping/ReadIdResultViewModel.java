/*
 * Builds the result page for a ReadID session as one ordered list of ResultPageItem objects and
 * publishes it through LiveData. The whole list is computed once, in the constructor:
 * buildResultItems reads the flow, the session and the NFC result from the repository, then passes
 * one shared ArrayList to section helpers that append to it. The order is fixed: face image,
 * verification status, ALL- or SIMPLE-mode document data, signature image, MRZ lines, then no-data
 * items. The flow supplies the UI resources and the show rules each section checks, and the
 * helpers treat ICAO and EDL document content differently.
 */
package app.readid.mapping;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.NFCResultDataMode;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory;
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceHeader;
import com.pelmelin.core.resultpage.model.ResultPageImage;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;
import com.pelmelin.core.resultpage.model.ResultPageMrzText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.core.utils.FormatUtils;
import com.pelmelin.nfc.flows.base.NFCFlow;
import com.pelmelin.nfc.results.NFCResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import kotlin.sequences.SequencesKt;

import results.ResultData;
import resultsupport.MrzLines;
import resultsupport.NFCResultSections;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.res.ColorIds;
import app.res.ViewIds;

public final class ReadIdResultViewModel extends ViewModel {

    /**
     * Read only while the constructor builds the items, so later changes in the repository do not
     * reach resultItems.
     */
    private final ReadIDDataRepository repository;
    private final MutableLiveData<List<ResultPageItem>> resultItemsMutable;
    /**
     * Same object as resultItemsMutable, typed as LiveData so getResultItems hands out a view
     * without the protected setValue.
     */
    private final LiveData<List<ResultPageItem>> resultItems;

    /**
     * Passes mask 1, so the null repository is replaced by the one from ServiceLocator; this lets
     * the class be created without arguments.
     */
    public ReadIdResultViewModel() throws IOException {
        this(null, 1, null);
    }

    /**
     * Kotlin default-argument bridge: when bit 0 of mask is set the repository argument is ignored
     * and ServiceLocator's repository is used, so mask 1 means ServiceLocator and mask 0 means the
     * argument as given.
     */
    public ReadIdResultViewModel(ReadIDDataRepository repository, int mask, DefaultConstructorMarker marker) throws IOException {
        this((mask & 1) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : repository);
    }

    /**
     * Builds the full list synchronously and stores it with setValue, so the LiveData already
     * holds it before any observer attaches; setValue requires the main thread, and any
     * IOException from the helpers aborts construction.
     */
    public ReadIdResultViewModel(ReadIDDataRepository repository) throws IOException {
        this.repository = repository;
        MutableLiveData<List<ResultPageItem>> liveData = new MutableLiveData<>();
        this.resultItemsMutable = liveData;
        this.resultItems = liveData;
        liveData.setValue(buildResultItems());
    }

    public final LiveData<List<ResultPageItem>> getResultItems() {
        return this.resultItems;
    }

    private final List<ResultPageItem> buildResultItems() throws IOException {
        Flow flow = this.repository.getFlow();
        // With no flow an empty list is returned; the session and NFC result may still be null,
        // and each helper checks that for itself.
        if (flow == null) {
            return CollectionsKt.emptyList();
        }
        ReadIDSession session = this.repository.getReadIDSession();
        NFCResult nfcResult = ResultData.from(this.repository).getNfcResult();
        ArrayList<ResultPageItem> items = new ArrayList<>();
        addFaceImage(items, flow, nfcResult);
        addVerificationStatus(items, flow, session);
        NFCResultScreenConfiguration resultScreenConfiguration = null;
        // Only an NFCFlow has a result-screen configuration; for any other flow, or a missing
        // configuration or mode, dataMode stays null and no document data sections are added.
        NFCFlow source = flow instanceof NFCFlow ? (NFCFlow) flow : null;
        if (source != null) {
            resultScreenConfiguration = source.getNFCResultScreenConfiguration();
        }
        NFCResultDataMode dataMode = resultScreenConfiguration == null ? null : resultScreenConfiguration.getNFCResultDataMode();
        if (dataMode != null) {
            // ALL adds the fuller personal and document sections plus the category table; SIMPLE
            // adds the shorter sections; a mode matched by neither case adds nothing here.
            switch (dataMode) {
                case ALL:
                    addAllModeData(items, flow, session);
                    break;
                case SIMPLE:
                    addSimpleModeData(items, flow, session);
                    break;
            }
        }
        // Signature and MRZ come after the document data whatever the mode, and the no-data items
        // come last, applied to the complete list.
        addSignatureImage(items, flow, nfcResult);
        addMrzLines(items, flow, session);
        UIResources uiResources = flow.getUIResources();
        ResultMappingKt.addNoDataItems(items, uiResources);
        return items;
    }

    private final void addFaceImage(List<ResultPageItem> items, Flow flow, NFCResult nfcResult) {
        // Three conditions must hold: an NFC result, the flow's rule allowing the face image, and
        // a non-null bitmap; the header is never added without the image.
        if (nfcResult == null || !NFCResultSections.shouldShowFaceImage(flow, nfcResult)) {
            return;
        }
        Bitmap faceImage = nfcResult.getFaceImage();
        if (faceImage != null) {
            UIResources uiResources = flow.getUIResources();
            items.add(new ResultPageSectionHeader(uiResources, ViewIds.faceImageHeader, null));
            items.add(new ResultPageImage(faceImage, ColorIds.faceImage, 0, ViewIds.faceImageTitle, "transition_name_face_image", "nfc_face_image"));
        }
    }

    /**
     * Same guard as ALL mode, but uses the shorter section builders and adds no category table.
     */
    private final void addSimpleModeData(List<ResultPageItem> items, Flow flow, ReadIDSession session) throws IOException {
        DocumentContent content = session == null ? null : session.getDocumentContent();
        if (content == null) {
            return;
        }
        addSimplePersonalDetails(items, flow, content);
        addSimpleDocumentDetails(items, flow, content);
    }

    /**
     * Returns without adding anything for a missing session or content; otherwise personal
     * precedes document details, and for EDL content a per-category table follows, which ICAO
     * content never gets.
     */
    private final void addAllModeData(List<ResultPageItem> items, Flow flow, ReadIDSession session) throws IOException {
        DocumentContent content = session == null ? null : session.getDocumentContent();
        if (content == null) {
            return;
        }
        addPersonalDetails(items, flow, content);
        addDocumentDetails(items, flow, content);
        if (content instanceof EDLDocumentContent) {
            addDrivingLicenceCategories(items, flow, ((EDLDocumentContent) content).getCategories());
        }
    }

    private final void addSignatureImage(List<ResultPageItem> items, Flow flow, NFCResult nfcResult) {
        // Same three-way gate as the face image, using the signature rule and bitmap.
        if (nfcResult == null || !NFCResultSections.shouldShowSignatureImage(flow, nfcResult)) {
            return;
        }
        Bitmap signatureImage = nfcResult.getSignatureImage();
        if (signatureImage != null) {
            UIResources uiResources = flow.getUIResources();
            items.add(new ResultPageSectionHeader(uiResources, ViewIds.signatureImage, null));
            items.add(new ResultPageImage(signatureImage, ColorIds.signatureImage, 0, ViewIds.signatureImage, "transition_name_signature_image", "nfc_signature_image"));
        }
    }

    private final void addMrzLines(List<ResultPageItem> items, Flow flow, ReadIDSession session) {
        Iterable<?> mrzLines = MrzLines.of(session);
        // Nothing is added without a session, MRZ lines, or the flow's permission to show the MRZ.
        if (session == null || mrzLines == null || !NFCResultSections.shouldShowMrz(flow, session)) {
            return;
        }
        DocumentContent content = session.getDocumentContent();
        // ICAO gives icaoMrzHeader, EDL gives edlMrzHeader, and anything else, including null
        // content, gives -1, so the section is skipped before its header is added.
        int headerId = content instanceof ICAODocumentContent ? ViewIds.icaoMrzHeader : content instanceof EDLDocumentContent ? ViewIds.edlMrzHeader : -1;
        if (headerId == -1) {
            return;
        }
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, headerId, null));
        int index = 0;
        for (Object item : mrzLines) {
            int i = index + 1;
            // Stops the running index from wrapping negative after more than Integer.MAX_VALUE
            // lines by throwing instead of continuing.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String line = (String) item;
            UIResources uiResources2 = flow.getUIResources();
            // Each line is masked through the flow, and only the first gets true as the last
            // argument: three MRZ lines get true, false, false.
            ResultPageMrzText text = new ResultPageMrzText(uiResources2, FormatUtils.INSTANCE.mask(line, flow), null, index == 0);
            items.add(text);
            index = i;
        }
    }


    /**
     * Adds the personal header, then the secondary identifier before the primary one, ICAO gender
     * and nationality, birth date, EDL place and country of birth, and the masked personal number;
     * removeLeadingSectionHeader then receives the whole list.
     */
    private final void addSimplePersonalDetails(List<ResultPageItem> items, Flow flow, DocumentContent documentContent) throws IOException {
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, ViewIds.personalHeader, null));
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.secondaryIdentifier, documentContent.getSecondaryIdentifier());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.primaryIdentifier, documentContent.getPrimaryIdentifier());
        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            // Gender is mapped by genderLabelRes and added through addLabelNumber, not as text
            // like the fields around it.
            ResultMappingKt.addLabelNumber(items, uiResources, ViewIds.gender, ResultMappingKt.genderLabelRes(icaoContent.getGender()));
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.nationality, icaoContent.getInterpretedNationality());
        }
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.dateOfBirth, FormatUtils.formatDate(flow, documentContent.getDateOfBirth()));
        if (documentContent instanceof EDLDocumentContent) {
            EDLDocumentContent edlContent = (EDLDocumentContent) documentContent;
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.placeOfBirth, edlContent.getPlaceOfBirth());
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.countryOfBirth, edlContent.getCountryOfBirth());
        }
        String personalNumber = documentContent.getPersonalNumber();
        // The mask runs only on a present number; a null number is passed on as null.
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.personalNumber, personalNumber == null ? null : FormatUtils.INSTANCE.mask(personalNumber, flow));
        ResultMappingKt.removeLeadingSectionHeader(items);
    }

    /**
     * Shorter document section: code for ICAO, masked number, issuing country, expiry date, and
     * the joined category names for EDL; issuing authority and date of issue appear only in ALL
     * mode.
     */
    private final void addSimpleDocumentDetails(List<ResultPageItem> items, Flow flow, DocumentContent documentContent) throws IOException {
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, ViewIds.documentHeader, null));
        if (documentContent instanceof ICAODocumentContent) {
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.documentCode, ((ICAODocumentContent) documentContent).getDocumentCode());
        }
        String documentNumber = documentContent.getDocumentNumber();
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.documentNumber, documentNumber == null ? null : FormatUtils.INSTANCE.mask(documentNumber, flow));
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.issuingCountry, documentContent.getInterpretedIssuingCountry());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.dateOfExpiry, FormatUtils.formatDate(flow, documentContent.getDateOfExpiry()));
        if (documentContent instanceof EDLDocumentContent) {
            // Here categories appear only as one joined string such as "A-B"; simple mode has no
            // per-category table.
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.drivingCategories, joinDrivingCategories(((EDLDocumentContent) documentContent).getCategories()));
        }
        ResultMappingKt.removeLeadingSectionHeader(items);
    }

    /**
     * ALL-mode personal section: on top of what simple mode shows, it adds the holder's full name
     * for all content and title and other names for ICAO.
     */
    private final void addPersonalDetails(List<ResultPageItem> items, Flow flow, DocumentContent documentContent) throws IOException {
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, ViewIds.personalHeader, null));
        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.title, icaoContent.getTitle());
        }
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.nameOfHolder, documentContent.getNameOfHolder());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.secondaryIdentifier, documentContent.getSecondaryIdentifier());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.primaryIdentifier, documentContent.getPrimaryIdentifier());
        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            // Other names are joined with ", " and no length limit, e.g. ["Ann", "Lee"] gives
            // "Ann, Lee"; a null list passes null.
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.otherNames, icaoContent.getOtherNames() == null ? null : CollectionsKt.joinToString(icaoContent.getOtherNames(), ", ", "", "", -1, "...", null));
            ResultMappingKt.addLabelNumber(items, uiResources, ViewIds.gender, ResultMappingKt.genderLabelRes(icaoContent.getGender()));
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.nationality, icaoContent.getInterpretedNationality());
        }
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.dateOfBirth, FormatUtils.formatDate(flow, documentContent.getDateOfBirth()));
        // EDL content gives place and country of birth as single values; ICAO content gives place
        // of birth as a list joined with ", ", plus address, profession, telephone and custodian.
        if (documentContent instanceof EDLDocumentContent) {
            EDLDocumentContent edlContent = (EDLDocumentContent) documentContent;
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.placeOfBirth, edlContent.getPlaceOfBirth());
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.countryOfBirth, edlContent.getCountryOfBirth());
        } else if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.placeOfBirth, icaoContent.getPlaceOfBirth() == null ? null : CollectionsKt.joinToString(icaoContent.getPlaceOfBirth(), ", ", "", "", -1, "...", null));
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.permanentAddress, icaoContent.getPermanentAddress() == null ? null : CollectionsKt.joinToString(icaoContent.getPermanentAddress(), ", ", "", "", -1, "...", null));
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.profession, icaoContent.getProfession());
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.telephone, icaoContent.getTelephone());
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.custodian, icaoContent.getCustodian());
        }
        String personalNumber = documentContent.getPersonalNumber();
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.personalNumber, personalNumber == null ? null : FormatUtils.INSTANCE.mask(personalNumber, flow));
        ResultMappingKt.removeLeadingSectionHeader(items);
    }

    /**
     * ALL-mode document section: the simple-mode fields plus issuing authority and date of issue,
     * with the joined EDL category names last.
     */
    private final void addDocumentDetails(List<ResultPageItem> items, Flow flow, DocumentContent documentContent) throws IOException {
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, ViewIds.documentHeader, null));
        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.documentCode, icaoContent.getDocumentCode());
        }
        String documentNumber = documentContent.getDocumentNumber();
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.documentNumber, documentNumber == null ? null : FormatUtils.INSTANCE.mask(documentNumber, flow));
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.issuingAuthority, documentContent.getIssuingAuthority());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.issuingCountry, documentContent.getInterpretedIssuingCountry());
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.dateOfIssue, FormatUtils.formatDate(flow, documentContent.getDateOfIssue()));
        ResultMappingKt.addLabelText(items, uiResources, ViewIds.dateOfExpiry, FormatUtils.formatDate(flow, documentContent.getDateOfExpiry()));
        if (documentContent instanceof EDLDocumentContent) {
            ResultMappingKt.addLabelText(items, uiResources, ViewIds.drivingCategories, joinDrivingCategories(((EDLDocumentContent) documentContent).getCategories()));
        }
        ResultMappingKt.removeLeadingSectionHeader(items);
    }

    private final void addDrivingLicenceCategories(List<ResultPageItem> items, Flow flow, List<? extends CategoryInfo> categories) throws IOException {
        // A null or empty list adds nothing; a non-empty one always gets both headers, even when
        // every entry is later dropped as null or undated.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        UIResources uiResources = flow.getUIResources();
        items.add(new ResultPageSectionHeader(uiResources, ViewIds.drivingCategories, null));
        items.add(new ResultPageDrivingLicenceHeader(uiResources));
        // Null entries are removed before any getter is called on them.
        Iterable<?> nonNullCategories = CollectionsKt.filterNotNull(categories);
        Collection<CategoryInfo> datedCategories = new ArrayList<>();
        for (Object item : nonNullCategories) {
            CategoryInfo categoryInfo = (CategoryInfo) item;
            // Categories without any issue or expiry date are skipped.
            CharSequence dateOfIssuance = categoryInfo.getDateOfIssuance();
            // A non-empty issuance date keeps the category whatever the expiry holds; expiry is
            // checked only when issuance is null or empty, so empty issuance with expiry set is
            // kept and both empty is dropped.
            boolean undated = false;
            if (dateOfIssuance == null || dateOfIssuance.length() == 0) {
                CharSequence dateOfExpiry = categoryInfo.getDateOfExpiry();
                undated = dateOfExpiry == null || dateOfExpiry.length() == 0;
            }
            if (!undated) {
                datedCategories.add(categoryInfo);
            }
        }
        // Rows are ordered by driving category string with nulls first; sortedWith is stable, so
        // equal categories keep their input order.
        Iterable<?> validCategories = CollectionsKt.sortedWith(datedCategories, new CategoryDrivingComparator<>());
        // Sized from the sorted list when it is a Collection, or 10 otherwise.
        Collection<ResultPageDrivingLicenceCategory> elements = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(validCategories, 10));
        for (Object item : validCategories) {
            CategoryInfo categoryInfo = (CategoryInfo) item;
            UIResources uiResources2 = flow.getUIResources();
            int mapDrivingCategory = ResultMappingKt.mapDrivingCategory(categoryInfo);
            String drivingCategory = categoryInfo.getDrivingCategory();
            ResultPageDrivingLicenceCategory category = new ResultPageDrivingLicenceCategory(uiResources2, mapDrivingCategory, drivingCategory, FormatUtils.formatDate(flow, categoryInfo.getDateOfIssuance()), FormatUtils.formatDate(flow, categoryInfo.getDateOfExpiry()));
            elements.add(category);
        }
        // Rows are appended in one batch directly after the two headers.
        items.addAll(elements);
    }

    private final void addVerificationStatus(List<ResultPageItem> items, Flow flow, ReadIDSession session) {
        VerificationStatus status;
        // The status section needs a session, the flow's permission and a non-null verification
        // status from the session's NFC session.
        if (session != null && NFCResultSections.shouldShowVerificationStatus(flow, session) && (status = session.getNFCSession().getVerificationStatus()) != null) {
            Pair<Boolean, Integer> outcome = ResultMappingKt.resolveVerificationOutcome(status, session);
            boolean valid = outcome.getFirst().booleanValue();
            int messageRes = ((Number) outcome.getSecond()).intValue();
            // resolveVerificationOutcome yields (valid, message resource); an invalid outcome
            // colours header and label with ERROR_COLOR, while a valid one passes a null colour to
            // both.
            UIResources.ReadIDColor color = !valid ? UIResources.ReadIDColor.ERROR_COLOR : null;
            UIResources uiResources = flow.getUIResources();
            items.add(new ResultPageSectionHeader(uiResources, ViewIds.verificationHeader, color));
            UIResources uiResources2 = flow.getUIResources();
            items.add(new ResultPageLabelText(uiResources2, ViewIds.verificationLabel, null, messageRes, color, null, 0, null, false));
        }
    }

    /**
     * Returns "" for a null or empty list; otherwise keeps categories with an issuance or expiry
     * date, takes their category strings, sorts them ascending, drops duplicates and joins them
     * with "-", so B, A and B dated plus C undated give "A-B".
     */
    private final String joinDrivingCategories(List<? extends CategoryInfo> categories) throws IOException {
        if (categories == null || categories.isEmpty()) {
            return "";
        }
        return SequencesKt.joinToString(
                SequencesKt.distinct(
                        SequencesKt.sortedWith(
                                SequencesKt.map(
                                        SequencesKt.filter(CollectionsKt.asSequence(categories),
                                                NonEmptyCategoryFilter.INSTANCE),
                                        DrivingCategoryMapper.INSTANCE),
                                new StringAscendingComparator<>())),
                "-", "", "", -1, "...", null);
    }
}
