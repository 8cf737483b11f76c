/*
 * Holds the row and column counts of an MRZ layout, with presets for ICAO, CNIS and EU driving
 * licence formats.
 */
package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class MRZSize {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Several presets share sizes: CNIS, ICAO_MRV_B and ICAO_TD2 are all 2×36, and ICAO_MRV_A and
     * ICAO_TD3 are 2×44. Each is still a separate instance with no equals override, so == tells
     * them apart.
     */
    public static final MRZSize CNIS = new MRZSize(2, 36);
    public static final MRZSize EU_EDL = new MRZSize(1, 30);
    public static final MRZSize ICAO_MRV_A = new MRZSize(2, 44);
    public static final MRZSize ICAO_MRV_B = new MRZSize(2, 36);
    public static final MRZSize ICAO_TD1 = new MRZSize(3, 30);
    public static final MRZSize ICAO_TD2 = new MRZSize(2, 36);
    public static final MRZSize ICAO_TD3 = new MRZSize(2, 44);
    private final int columns;
    private final int rows;

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Takes rows first, then columns, the reverse of the field declarations: MRZSize(3, 30) has 3
     * rows and 30 columns.
     */
    public MRZSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public final int getColumns() {
        return this.columns;
    }

    public final int getRows() {
        return this.rows;
    }
}
