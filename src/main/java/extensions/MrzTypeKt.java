/*
 * Picks an MRZ type from the total character count, lines times line width, and for counts 72 and
 * 88 also from whether the first line starts with 'V'.
 */
package extensions;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

public final class MrzTypeKt {
    public static final MRZType toMrzType(MachineReadableZone mrz) {
        Intrinsics.checkNotNullParameter(mrz, "<this>");
        // For example, 2 lines of 44 give 88, which is TD3 unless the first line starts with 'V';
        // any count other than 30, 72, 88 or 90 gives CUSTOM.
        int characterCount = mrz.getLineCount() * mrz.getLineWidth();
        if (characterCount == 30) {
            return MRZType.EDL;
        }
        if (characterCount == 72) {
            String firstLine = mrz.getLines()[0];
            if (firstLine.charAt(0) == 'V') {
                return MRZType.MRV_B;
            }
            return MRZType.TD2;
        }
        if (characterCount == 88) {
            String firstLine2 = mrz.getLines()[0];
            if (firstLine2.charAt(0) == 'V') {
                return MRZType.MRV_A;
            }
            return MRZType.TD3;
        }
        if (characterCount != 90) {
            return MRZType.CUSTOM;
        }
        return MRZType.TD1;
    }
}
