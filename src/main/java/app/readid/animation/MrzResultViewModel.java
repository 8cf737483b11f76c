/*
 * Builds the MRZ result page items once, in the constructor. A page builder is picked by the
 * runtime type of the VIZ result's MRZ data. An MRZ image section and a masked QR code section are
 * then appended when the flow policy allows, and the list is published through items. If the flow
 * or the VIZ result is missing, items is never set.
 */
package app.readid.animation;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.result.pages.FlowStateHelper;
import app.result.pages.VizFlowPolicy;
import app.result.pages.VizResultExtractor;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.resultpage.model.ResultPageImage;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.core.utils.FormatUtils;
import com.pelmelin.mrz.results.VIZResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nextscreen.BuildVIZResultDataPageForCNISDataUseCase;
import nextscreen.BuildVIZResultDataPageForEDLDataUseCase;
import nextscreen.BuildVIZResultDataPageForTDDataUseCase;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.icao.TDData;

import viz.Drawables;
import viz.Strings;
import viz.UseCaseLocator;

public final class MrzResultViewModel extends ViewModel {
    private final LiveData<List<ResultPageItem>> items;
    private final MutableLiveData<List<ResultPageItem>> mutableItems;

    public MrzResultViewModel() {
        // Mask 15 sets all four bits, so every dependency comes from the locators.
        this(null, null, null, null, 15, null);
    }

    public MrzResultViewModel(BuildVIZResultDataPageForTDDataUseCase buildVIZResultDataPageForTDDataUseCase, BuildVIZResultDataPageForCNISDataUseCase buildVIZResultDataPageForCNISDataUseCase, BuildVIZResultDataPageForEDLDataUseCase buildVIZResultDataPageForEDLDataUseCase, ReadIDDataRepository readIDDataRepository) {
        super();
        this.mutableItems = new MutableLiveData<>();
        this.items = this.mutableItems;
        Flow flow = readIDDataRepository.getFlow();
        VIZResult vizResult = FlowStateHelper.getVizResult(readIDDataRepository);
        if(flow == null || vizResult == null) {
            return;
        }

        // Starts as an empty list, so MRZ data of none of the three types still gives a page with
        // only the optional sections.
        List<ResultPageItem> pageItems = new ArrayList<>();
        MRZData mrzData = vizResult.getMRZData();
        // Exactly one builder runs, chosen by the runtime class of mrzData, and its list replaces
        // the empty one.
        if(mrzData instanceof TDData) {
            pageItems = buildVIZResultDataPageForTDDataUseCase.build(flow, ((TDData)mrzData));
        }
        else if(mrzData instanceof CNISData) {
            pageItems = buildVIZResultDataPageForCNISDataUseCase.build(flow, ((CNISData)mrzData));
        }
        else if(mrzData instanceof EDLData) {
            pageItems = buildVIZResultDataPageForEDLDataUseCase.build(flow, ((EDLData)mrzData));
        }

        // The image section goes after the builder's items and before the QR section, which fixes
        // their order on the page.
        this.addMrzImageSection(pageItems, vizResult, flow);
        this.addMaskedNumberSection(pageItems, vizResult, flow);
        // LiveData.setValue must be called on the main thread, so this view model has to be
        // constructed there.
        this.mutableItems.setValue(pageItems);
    }

    // Fills in the default use cases and repository for the bits set in the mask.
    public MrzResultViewModel(BuildVIZResultDataPageForTDDataUseCase buildVIZResultDataPageForTDDataUseCase, BuildVIZResultDataPageForCNISDataUseCase buildVIZResultDataPageForCNISDataUseCase, BuildVIZResultDataPageForEDLDataUseCase buildVIZResultDataPageForEDLDataUseCase, ReadIDDataRepository readIDDataRepository, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 select the TD, CNIS and EDL use cases and the repository. For
        // example, mask 5 looks up the TD and EDL use cases and keeps the passed CNIS use case and
        // repository.
        this((mask & 1) != 0 ? UseCaseLocator.INSTANCE.buildVIZResultDataPageForTDDataUseCase() : buildVIZResultDataPageForTDDataUseCase,
                (mask & 2) != 0 ? UseCaseLocator.INSTANCE.buildVIZResultDataPageForCNISDataUseCase() : buildVIZResultDataPageForCNISDataUseCase,
                (mask & 4) != 0 ? UseCaseLocator.INSTANCE.buildVIZResultDataPageForEDLDataUseCase() : buildVIZResultDataPageForEDLDataUseCase,
                (mask & 8) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : readIDDataRepository);
    }

    /**
     * Adds a QR code header and one row holding the value passed through FormatUtils.mask for this
     * flow. Nothing is added without a value or when VizFlowPolicy hides the QR result.
     */
    private final void addMaskedNumberSection(List<ResultPageItem> pageItems, VIZResult vizResult, Flow flow) {
        String value = VizResultExtractor.qrCodeValue(vizResult);
        if(value == null) {
            return;
        }

        if(VizFlowPolicy.shouldShowQrCodeResult(flow, vizResult)) {
            UIResources uiResources = flow.getUIResources();
            pageItems.add(new ResultPageSectionHeader(uiResources, Strings.qrCode, null));
            UIResources uiResources1 = flow.getUIResources();
            pageItems.add(new ResultPageLabelText(uiResources1, Strings.qrCodeValue, FormatUtils.INSTANCE.mask(value, flow), 0, null, null, 0, null, true));
        }
    }

    /**
     * Adds a header and the MRZ bitmap as an image item. Nothing is added when there is no MRZ
     * image or when VizFlowPolicy hides it.
     */
    private final void addMrzImageSection(List<ResultPageItem> pageItems, VIZResult vizResult, Flow flow) {
        Bitmap bitmap = VizResultExtractor.mrzImage(vizResult);
        if(bitmap == null) {
            return;
        }

        if(VizFlowPolicy.shouldShowMrzImage(flow, vizResult)) {
            UIResources uiResources = flow.getUIResources();
            pageItems.add(new ResultPageSectionHeader(uiResources, Strings.mrzImageHeader, null));
            // The two string literals are passed as-is, so renaming either changes the identifiers
            // this ResultPageImage carries.
            pageItems.add(new ResultPageImage(bitmap, Drawables.mrzImage, 0, Strings.mrzImageLabel, "transition_name_mrz_image", "mrz_image"));
        }
    }

    public final LiveData<List<ResultPageItem>> getItems() {
        return this.items;
    }
}
