/*
 * Holds the outcome of matching a detected document border against page layouts, as one of three
 * fixed cases that callers tell apart by type. The private constructor means only the nested
 * classes can extend it. Every case carries the detected edge set and a list of page metrics.
 * MappedBorder also holds a quadrilateral border and an image transform, and BorderOnly always has
 * an empty page list.
 */
package app.camera;

import java.util.List;

import app.mrz.EdgeSet;
import app.mrz.Quadrilateral;

import kotlin.collections.CollectionsKt;

import nl.galtatia.ocr.vizcapture.api.PageMetrics;

import org.jetbrains.annotations.NotNull;

public abstract class BorderMatchResult {

    private final EdgeSet documentBorderResult;
    private final List<PageMetrics> matchingPageMetrics;


    private BorderMatchResult(EdgeSet documentBorderResult, List<PageMetrics> matchingPageMetrics){
        this.documentBorderResult = documentBorderResult;
        this.matchingPageMetrics = matchingPageMetrics;
    }

    @NotNull
    public final EdgeSet getDocumentBorderResult(){
        return documentBorderResult;
    }

    @NotNull
    public final List<PageMetrics> getMatchingPageMetrics(){
        return matchingPageMetrics;
    }

    public static final class BorderOnly  extends BorderMatchResult{
        public BorderOnly(@NotNull EdgeSet documentBorderResult) {
            // A border with no matching pages gets the Kotlin standard library's empty list, so
            // the getter never returns null.
            super(documentBorderResult, CollectionsKt.emptyList());
        }

    }

    public static final class MappedBorder extends BorderMatchResult{

        /**
         * Only this case has a quadrilateral border and a transform.
         */
        private final Quadrilateral documentBorder;
        private final ImageTransform mapping;

        public MappedBorder(@NotNull EdgeSet documentBorderResult, @NotNull Quadrilateral documentBorder, @NotNull List<PageMetrics> matchingPageMetrics, @NotNull ImageTransform mapping) {
            super(documentBorderResult, matchingPageMetrics);
            this.documentBorder = documentBorder;
            this.mapping = mapping;
        }

        @NotNull
        public final Quadrilateral getDocumentBorder(){
            return documentBorder;
        }

        @NotNull
        public final ImageTransform getMapping(){
            return mapping;
        }
    }

    public static final class MatchedPages extends BorderMatchResult{
        public MatchedPages(@NotNull EdgeSet documentBorderResult, @NotNull List<PageMetrics> matchingPageMetrics) {
            super(documentBorderResult, matchingPageMetrics);
        }
    }
}
