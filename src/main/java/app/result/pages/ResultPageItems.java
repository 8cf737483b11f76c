/*
 * Builds the ordered list of items on a document result page by appending section headers, images,
 * masked MRZ text lines and MRZ field labels to a list the caller owns. Each add method takes that
 * list as its first argument and appends to its end, so the order of calls sets the page layout.
 * addMaskedField and addMrzTextIfValid hand off to addMrzLabel and addMrzTextLines. The flow
 * supplies UI resources and decides masking, and a Correctness value sets the text color.
 * worstCorrectness picks one Correctness out of several for a combined field.
 */
package app.result.pages;

import android.graphics.Bitmap;

import app.resources.Drawables;
import app.resources.Strings;
import app.resources.ids.PageTypeStrings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.VIZFlowInterface;
import com.pelmelin.core.resultpage.model.ResultPageImage;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageMrzLabelText;
import com.pelmelin.core.resultpage.model.ResultPageMrzText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.core.utils.FormatUtils;
import com.pelmelin.mrz.results.CaptureResult;
import com.pelmelin.mrz.results.Feature;

import java.util.List;
import java.util.NoSuchElementException;

import nl.galtatia.ocr.engine.mrz.MRZData;

import ranges.IntRange;

/**
 * Static helpers used to build result-page items.
 */
public final class ResultPageItems {

    /**
     * Maps a page type to the string resource id of its section title. Null and any type not
     * listed fall back to the "other" title. The front pages of both identity card formats and
     * CNIS share one title, and so do their back pages.
     */
    public static int titleResourceFor(final PageType pageType) {
        if (pageType == null) {
            return PageTypeStrings.other;
        }
        switch (pageType) {
            case PASSPORT_DATA_PAGE_FRONT: return PageTypeStrings.passportFront;
            case PASSPORT_DATA_PAGE_BACK: return PageTypeStrings.passportBack;
            case IDENTITY_CARD_TD1_FRONT:
            case IDENTITY_CARD_TD2_FRONT:
            case CNIS_FRONT: return PageTypeStrings.frontPage;
            case IDENTITY_CARD_TD1_BACK:
            case IDENTITY_CARD_TD2_BACK:
            case CNIS_BACK: return PageTypeStrings.backPage;
            case EU_DRIVING_LICENCE_FRONT:
            case DRIVING_LICENCE_FRONT: return PageTypeStrings.drivingLicenceFront;
            case DRIVING_LICENCE_BACK: return PageTypeStrings.drivingLicenceBack;
            case MACHINE_READABLE_VISA_TYPE_A:
            case MACHINE_READABLE_VISA_TYPE_B: return PageTypeStrings.visa;
            default: return PageTypeStrings.other;
        }
    }

    /**
     * Returns the argument with the largest ordinal, so the enum's declaration order ranks the
     * values. On a tie the earliest one wins, because only a strictly larger ordinal replaces the
     * current pick. An empty argument list throws NoSuchElementException.
     */
    public static Correctness worstCorrectness(final Correctness... correctness) {
        Intrinsics.checkNotNullParameter(correctness, "correctness");
        if (correctness.length == 0) {
            throw new NoSuchElementException();
        }
        Correctness maxElem = correctness[0];
        // With a single argument the last index is 0 and the scan is skipped. Otherwise the later
        // indices are compared against the first, e.g. ordinals 0, 2, 1 return the second
        // argument.
        int maxIdx = ArraysKt.getLastIndex(correctness);
        if (maxIdx != 0) {
            int maxProv = maxElem.ordinal();
            IntIterator iter = new IntRange(1, maxIdx).iterator();
            while (iter.hasNext()) {
                Correctness e = correctness[iter.nextInt()];
                int prov = e.ordinal();
                if (maxProv < prov) {
                    maxElem = e;
                    maxProv = prov;
                }
            }
        }
        return maxElem;
    }

    /**
     * Appends a header titled by the page type, then the document image with the VIZ placeholder
     * and description. forFront only picks the shared-element transition name, which keeps front
     * and back images distinct.
     */
    public static void addVizImageSection(final List<ResultPageItem> $this$addVizImageSection, final UIResources uiResources, final CaptureResult captureResult, final boolean forFront) {
        Intrinsics.checkNotNullParameter($this$addVizImageSection, "<this>");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        Intrinsics.checkNotNullParameter(captureResult, "captureResult");
        String transitionName = forFront ? "transition_name_front_viz_image" : "transition_name_back_viz_image";
        int decorationId = titleResourceFor(captureResult.getPageType());
        $this$addVizImageSection.add(new ResultPageSectionHeader(uiResources, decorationId, null));
        Bitmap bitmap = captureResult.getDocumentImage();
        // The document image must be non-null, or this Kotlin check throws before anything more is
        // added.
        Intrinsics.checkNotNullExpressionValue(bitmap, "captureResult.documentImage");
        int placeholderDrawableId = Drawables.vizImage;
        int contentDescriptionId = Strings.vizImageDescription;
        $this$addVizImageSection.add(new ResultPageImage(bitmap, placeholderDrawableId, 0, contentDescriptionId, transitionName, "viz_image"));
    }

    /**
     * Masks the value through the flow before passing it on. It drops the field image entirely
     * when the flow masks personal data, so no unmasked crop appears beside masked text. A null
     * value stays null, and addMrzLabel then adds nothing.
     */
    public static void addMaskedField(final List<ResultPageItem> $this$addMaskedField, final com.pelmelin.core.flows.base.Flow flow, final int labelStringId, final String value, final Bitmap image, final Correctness correctness) {
        Intrinsics.checkNotNullParameter($this$addMaskedField, "<this>");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(correctness, "correctness");
        String maskedValue = value != null ? FormatUtils.INSTANCE.mask(value, flow) : null;
        Bitmap imageToShow = flow.shouldMaskPersonalData() ? null : image;
        addMrzLabel($this$addMaskedField, flow, labelStringId, maskedValue, imageToShow, correctness);
    }

    /**
     * Adds an MRZ section header, then one masked text item per MRZ line, all in the color of the
     * given correctness. Nothing at all, not even the header, is added when the MRZ has no lines.
     */
    public static void addMrzTextLines(final List<ResultPageItem> $this$addMrzTextLines, final com.pelmelin.core.flows.base.Flow flow, final MRZData mrzData, final Correctness correctness) {
        Intrinsics.checkNotNullParameter($this$addMrzTextLines, "<this>");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(mrzData, "mrzData");
        Intrinsics.checkNotNullParameter(correctness, "correctness");
        String[] lines = mrzData.getLines();
        Intrinsics.checkNotNullExpressionValue(lines, "mrzData.lines");
        // "== 0 ^ true" negates the empty check, so this branch runs for one or more lines.
        if (lines.length == 0 ^ true) {
            UIResources uiResources = flow.getUIResources();
            Intrinsics.checkNotNullExpressionValue(uiResources, "flow.uiResources");
            int mrzSectionTitle = Strings.mrzSectionTitle;
            $this$addMrzTextLines.add(new ResultPageSectionHeader(uiResources, mrzSectionTitle, null));
            UIResources.ReadIDColor textColor = correctness.getColor();
            String[] lines2 = mrzData.getLines();
            Intrinsics.checkNotNullExpressionValue(lines2, "mrzData.lines");
            int index = 0;
            for (final String string : lines2) {
                UIResources uiResources2 = flow.getUIResources();
                Intrinsics.checkNotNullExpressionValue(uiResources2, "flow.uiResources");
                Intrinsics.checkNotNullExpressionValue(string, "line");
                String s = FormatUtils.INSTANCE.mask(string, flow);
                // Only the first line gets true, e.g. three lines are flagged true, false, false.
                $this$addMrzTextLines.add(new ResultPageMrzText(uiResources2, s, textColor, index == 0));
                index++;
            }
        }
    }

    /**
     * Appends the face crop only when the capture has a face feature that holds an image.
     * Otherwise the list is left unchanged, with no placeholder item.
     */
    public static void addFaceImage(final List<ResultPageItem> $this$addFaceImage, final CaptureResult captureResult, final boolean forFront) {
        Intrinsics.checkNotNullParameter($this$addFaceImage, "<this>");
        Intrinsics.checkNotNullParameter(captureResult, "captureResult");
        String transitionName = forFront ? "transition_name_front_face_image" : "transition_name_back_face_image";
        Feature faceImageFeature = captureResult.getFaceImageFeature();
        Bitmap image = faceImageFeature != null ? faceImageFeature.getImage() : null;
        if (image != null) {
            $this$addFaceImage.add(new ResultPageImage(image, Drawables.faceImage, 0, Strings.faceImageDescription, transitionName, "viz_face_image"));
        }
    }

    /**
     * Appends a labelled MRZ field unless the value is null or empty. The field image is attached
     * only for VIZ flows whose result-screen configuration asks for MRZ field images, and only
     * when an image was given. In every other case the item carries no bitmap.
     */
    public static void addMrzLabel(final List<ResultPageItem> $this$addMrzLabel, final com.pelmelin.core.flows.base.Flow flow, final int labelStringId, final String value, final Bitmap image, final Correctness correctness) {
        Intrinsics.checkNotNullParameter($this$addMrzLabel, "<this>");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(correctness, "correctness");
        if (value == null || value.length() == 0) {
            return;
        }
        boolean showMRZImages = (flow instanceof VIZFlowInterface) && ((VIZFlowInterface)flow).getVIZResultScreenConfiguration().shouldShowMRZFieldImages() && image != null;
        UIResources uiResources = flow.getUIResources();
        Intrinsics.checkNotNullExpressionValue(uiResources, "flow.uiResources");
        int descriptionResId = Strings.mrzLabelDescription;
        Bitmap bitmapToShow = showMRZImages ? image : null;
        UIResources.ReadIDColor textColor = correctness.getColor();
        // a label directly following another label is shown folded into it
        ResultPageItem last = CollectionsKt.lastOrNull($this$addMrzLabel);
        // Only the very last item is checked, so a header or image placed between labels stops the
        // folding. On an empty list lastOrNull yields null, which gives false.
        boolean folded = last instanceof ResultPageMrzLabelText;
        $this$addMrzLabel.add(new ResultPageMrzLabelText(uiResources, labelStringId, value, descriptionResId, bitmapToShow, textColor, folded));
    }

    /**
     * Leaves the show-or-hide decision to VizFlowPolicy and, when it allows, adds the lines
     * exactly as addMrzTextLines does, header included.
     */
    public static void addMrzTextIfValid(final List<ResultPageItem> $this$addMrzTextIfValid, final com.pelmelin.core.flows.base.Flow flow, final MRZData mrzData, final Correctness correctness) {
        Intrinsics.checkNotNullParameter($this$addMrzTextIfValid, "<this>");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(mrzData, "mrzData");
        Intrinsics.checkNotNullParameter(correctness, "correctness");
        if (VizFlowPolicy.shouldShowMrzText(flow, mrzData)) {
            addMrzTextLines($this$addMrzTextIfValid, flow, mrzData, correctness);
        }
    }

    /**
     * Follows the same pattern as addFaceImage for the QR code feature: the item is added only
     * when an image exists, with a transition name for each side.
     */
    public static void addQrCodeImage(final List<ResultPageItem> $this$addQrCodeImage, final CaptureResult captureResult, final boolean forFront) {
        Intrinsics.checkNotNullParameter($this$addQrCodeImage, "<this>");
        Intrinsics.checkNotNullParameter(captureResult, "captureResult");
        String transitionName = forFront ? "transition_name_front_qr_code_image" : "transition_name_back_qr_code_image";
        Feature qrCodeFeature = captureResult.getQRCodeFeature();
        Bitmap image = qrCodeFeature != null ? qrCodeFeature.getImage() : null;
        if (image != null) {
            $this$addQrCodeImage.add(new ResultPageImage(image, Drawables.qrCodeImage, 0, Strings.qrCodeImageDescription, transitionName, "viz_qr_code_image"));
        }
    }
}
