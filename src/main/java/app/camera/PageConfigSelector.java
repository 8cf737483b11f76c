/*
 * Picks the page capture configuration that best fits what was seen on a page. Only configurations
 * whose page metrics appear in the matching list are kept. They are ordered by a score that
 * compares MRZ presence and size, face photo and QR code with each configuration's options, and
 * the highest-scoring one is returned, or null when none are left.
 */
package app.camera;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.mrz.MrzData;
import kotlin.collections.CollectionsKt;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;
import nl.galtatia.ocr.vizcapture.api.MRZSize;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption;
import nl.galtatia.ocr.vizcapture.api.PageMetrics;

public final class PageConfigSelector {
   public static final PageConfigSelector INSTANCE = new PageConfigSelector();

   private PageConfigSelector() {
   }

   /**
    * MRZ: read and its line count and width match an allowed size on a config with HAS_MRZ gives
    * +2, read otherwise gives -1, none read gives 0 if the config expects one and +1 if not. Face
    * and QR each give +1 when the option matches what was seen, -1 when seen but not expected, 0
    * when expected but not seen. Example: matching MRZ, a face the config does not expect, no QR
    * and none expected: 2 - 1 + 1 = 2. Scores range from -3 to 4.
    */
   private final int scoreConfiguration(
      MrzData mrzData,
      boolean hasFacePhoto,
      boolean hasQrCode,
      PageCaptureConfiguration pageCaptureConfig
   ) {
      int score = 0;
      score += mrzData != null
         ? (matchesMrzSize(
               pageCaptureConfig.getPageMetrics().getAllowedMRZSizes(), mrzData.buildZone()
            )
               && pageCaptureConfig.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)
            ? 2
            : -1)
         : (pageCaptureConfig.hasPageCaptureOption(PageCaptureOption.HAS_MRZ) ? 0 : 1);
      score += pageCaptureConfig.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE) == hasFacePhoto
         ? 1
         : (hasFacePhoto ? -1 : 0);
      return score
         + (pageCaptureConfig.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE) == hasQrCode
            ? 1
            : (hasQrCode ? -1 : 0));
   }

   /**
    * A null array matches nothing; the first size with equal rows and columns ends the search.
    */
   private final boolean matchesMrzSize(MRZSize[] allowedSizes, MachineReadableZone zone) {
      MRZSize matchedSize = null;
      if (allowedSizes != null) {
         int index = 0;

         for (int count = allowedSizes.length; index < count; index++) {
            MRZSize size = allowedSizes[index];
            if (zone.getLineCount() == size.getRows() && zone.getLineWidth() == size.getColumns()) {
               matchedSize = size;
               break;
            }
         }
      }

      return matchedSize != null;
   }

   public final PageCaptureConfiguration selectBestConfiguration(
      List<PageCaptureConfiguration> configs,
      List<PageMetrics> matchingPageMetrics,
      MrzData mrzData,
      boolean hasFacePhoto,
      boolean hasQrCode
   ) {
      Intrinsics.checkNotNullParameter(configs, "configs");
      Intrinsics.checkNotNullParameter(matchingPageMetrics, "matchingPageMetrics");
      List<PageCaptureConfiguration> matchedCaptureConfigs = new ArrayList();

      // contains relies on PageMetrics equality, so a config is kept only if its metrics equal one
      // in the list.
      for (PageCaptureConfiguration config : configs) {
         if (matchingPageMetrics.contains(config.getPageMetrics())) {
            matchedCaptureConfigs.add(config);
         }
      }

      // Highest score first
      CollectionsKt.sortWith(
         matchedCaptureConfigs,
         (Comparator<PageCaptureConfiguration>)(new Comparator<PageCaptureConfiguration>() {
            // The sort is stable, so configurations with equal scores keep their order from
            // configs and the earliest of them is returned.
            public final int compare(PageCaptureConfiguration o1, PageCaptureConfiguration o2) {
               return PageConfigSelector.INSTANCE.scoreConfiguration(mrzData, hasFacePhoto, hasQrCode, o2)
                  - PageConfigSelector.INSTANCE.scoreConfiguration(mrzData, hasFacePhoto, hasQrCode, o1);
            }
         })
      );
      return (PageCaptureConfiguration)CollectionsKt.firstOrNull(matchedCaptureConfigs);
   }
}
