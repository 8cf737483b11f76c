/*
 * Builds the capture summary page once, in the constructor, from the repository's flow, VIZ result
 * and internal document type. For each front or back capture result that exists, it adds a section
 * header and a capture-mode row, then one row for each quality criterion and feature that is
 * present. Enum results are mapped to string resources. With no flow or no VIZ result, items is
 * set to an empty list.
 */
package app.readid.animation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.result.pages.FlowStateHelper;
import app.result.pages.ResultPageItems;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.mrz.results.CaptureMode;
import com.pelmelin.mrz.results.CaptureResult;
import com.pelmelin.mrz.results.Feature;
import com.pelmelin.mrz.results.QualityCriterion;
import com.pelmelin.mrz.results.VIZResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import viz.Strings;

public final class ResultSummaryViewModel extends ViewModel {
    private final LiveData<List<ResultPageItem>> items;
    private final MutableLiveData<List<ResultPageItem>> mutableItems;

    public ResultSummaryViewModel() {
        // Mask 1 makes the repository come from ServiceLocator.
        this(null, 1, null);
    }

    public ResultSummaryViewModel(ReadIDDataRepository readIDDataRepository) {
        super();
        this.mutableItems = new MutableLiveData<>();
        this.items = this.mutableItems;
        // The repository is read only here, so later changes to its flow or result do not update
        // items.
        this.mutableItems.setValue(this.buildCaptureItems(readIDDataRepository.getFlow(), FlowStateHelper.getVizResult(readIDDataRepository), readIDDataRepository.getInternalDocumentType()));
    }

    // Fills in the default repository when bit 1 of the mask is set.
    public ResultSummaryViewModel(ReadIDDataRepository readIDDataRepository, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : readIDDataRepository);
    }

    /**
     * Rows are added in a fixed order: capture mode, page type, sharp image, no glare, no finger,
     * MRZ, face image, QR code. Any null page type, criterion or feature is skipped, but the
     * capture-mode row is always added.
     */
    private final void addCaptureDetails(List<ResultPageItem> pageItems, CaptureResult captureResult, UIResources uiResources) {
        // getCaptureMode must return non-null, since switching on a null enum throws
        // NullPointerException.
        pageItems.add(new ResultPageLabelText(uiResources, Strings.captureMode, null, this.getCaptureModeLabelRes(captureResult.getCaptureMode()), null, null, 0, null, false));
        PageType pageType = captureResult.getPageType();
        if(pageType != null) {
            this.addLabelItem(pageItems, uiResources, Strings.pageType, ResultPageItems.titleResourceFor(pageType));
        }

        QualityCriterion qualityCriterion = captureResult.getSharpImageQualityCriterion();
        if(qualityCriterion != null) {
            this.addLabelItem(pageItems, uiResources, Strings.sharpImage, this.getQualityResultLabelRes(qualityCriterion.getResult()));
        }

        qualityCriterion = captureResult.getNoGlareOnDocumentQualityCriterion();
        if(qualityCriterion != null) {
            this.addLabelItem(pageItems, uiResources, Strings.noGlareOnDocument, this.getQualityResultLabelRes(qualityCriterion.getResult()));
        }

        qualityCriterion = captureResult.getNoFingerOnDocumentQualityCriterion();
        if(qualityCriterion != null) {
            this.addLabelItem(pageItems, uiResources, Strings.noFingerOnDocument, this.getQualityResultLabelRes(qualityCriterion.getResult()));
        }

        Feature feature = captureResult.getMRZFeature();
        if(feature != null) {
            this.addLabelItem(pageItems, uiResources, Strings.mrz, this.getFeatureResultLabelRes(feature.getResult()));
        }

        feature = captureResult.getFaceImageFeature();
        if(feature != null) {
            this.addLabelItem(pageItems, uiResources, Strings.faceImage, this.getFeatureResultLabelRes(feature.getResult()));
        }

        feature = captureResult.getQRCodeFeature();
        if(feature != null) {
            this.addLabelItem(pageItems, uiResources, Strings.qrCode, this.getFeatureResultLabelRes(feature.getResult()));
        }
    }

    /**
     * Value rows show a string resource (valueRes) rather than a text value, so the third argument
     * is null.
     */
    private final void addLabelItem(List<ResultPageItem> pageItems, UIResources uiResources, int labelRes, int valueRes) {
        // These rows pass addTopDivider as true, its default, while the capture-mode row passes
        // false.
        pageItems.add(new ResultPageLabelText(uiResources, labelRes, null, valueRes, null, null, 0, null, true));
    }

    private final List<ResultPageItem> buildCaptureItems(Flow flow, VIZResult vizResult, InternalDocumentType internalDocumentType) {
        if(flow == null || vizResult == null) {
            // A missing flow or VIZ result still publishes the result of CollectionsKt.emptyList() rather
            // than leaving items unset.
            return CollectionsKt.emptyList();
        }

        // If both capture results are null, this empty list is still what gets published.
        List<ResultPageItem> pageItems = new ArrayList<>();
        CaptureResult captureResult = vizResult.getFrontCaptureResult();
        if(captureResult != null) {
            UIResources uiResources = flow.getUIResources();
            // The front header depends on the document type: a passport gets frontCapturePassport,
            // either visa type gets frontCaptureVisa, and anything else gets frontCaptureDocument.
            pageItems.add(new ResultPageSectionHeader(uiResources, this.getDocumentHeaderRes(internalDocumentType), null));
            UIResources uiResources1 = flow.getUIResources();
            this.addCaptureDetails(pageItems, captureResult, uiResources1);
        }

        captureResult = vizResult.getBackCaptureResult();
        if(captureResult != null) {
            UIResources uiResources2 = flow.getUIResources();
            // The back header only tells passports apart, so visas get the generic back-capture
            // title.
            pageItems.add(new ResultPageSectionHeader(uiResources2, this.getDocumentTitleRes(internalDocumentType), null));
            UIResources uiResources3 = flow.getUIResources();
            this.addCaptureDetails(pageItems, captureResult, uiResources3);
        }

        return pageItems;
    }

    private final int getCaptureModeLabelRes(CaptureMode captureMode) {
        // Only the three listed modes map to labels; any other value reaching here throws
        // NoWhenBranchMatchedException.
        switch(captureMode) {
            case AUTOMATIC: {
                return Strings.captureModeAutomatic;
            }
            case AUTOMATIC_DEGRADED: {
                return Strings.captureModeAutomaticDegraded;
            }
            case MANUAL: {
                return Strings.captureModeManual;
            }
        }

        throw new NoWhenBranchMatchedException();
    }

    private final int getDocumentHeaderRes(InternalDocumentType internalDocumentType) {
        // Switching on a null type throws NullPointerException, while getDocumentTitleRes compares
        // with == and maps null to the document title.
        switch(internalDocumentType) {
            case PASSPORT: {
                return Strings.frontCapturePassport;
            }
            case MACHINE_READABLE_VISA_TYPE_A:
            case MACHINE_READABLE_VISA_TYPE_B: {
                return Strings.frontCaptureVisa;
            }
            default: {
                return Strings.frontCaptureDocument;
            }
        }
    }

    private final int getDocumentTitleRes(InternalDocumentType internalDocumentType) {
        return internalDocumentType == InternalDocumentType.PASSPORT ? Strings.backCapturePassport : Strings.backCaptureDocument;
    }

    /**
     * Feature results have three labels. QualityCriterion results below add DISABLED, and both
     * share the passed, failed and degraded strings.
     */
    private final int getFeatureResultLabelRes(Feature.Result result) {
        switch(result) {
            case PASSED: {
                return Strings.resultPassed;
            }
            case FAILED: {
                return Strings.resultFailed;
            }
            case DEGRADED: {
                return Strings.resultDegraded;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Any value other than the four listed throws NoWhenBranchMatchedException, and a null result
     * throws NullPointerException at the switch.
     */
    private final int getQualityResultLabelRes(QualityCriterion.Result result) {
        switch(result) {
            case PASSED: {
                return Strings.resultPassed;
            }
            case FAILED: {
                return Strings.resultFailed;
            }
            case DEGRADED: {
                return Strings.resultDegraded;
            }
            case DISABLED: {
                return Strings.resultDisabled;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    public final LiveData<List<ResultPageItem>> getItems() {
        return this.items;
    }
}
