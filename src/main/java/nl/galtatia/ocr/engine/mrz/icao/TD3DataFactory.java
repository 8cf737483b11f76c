package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public final class TD3DataFactory implements MRZDataFactory<TD3Data> {

    /**
     * Must match the line layout in TD3Data, where both lines end at column 44.
     */
    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 44;
    /**
     * Accepted first characters of the document code: passports only; visas (V) have another layout.
     */
    private static final char[] DOCUMENT_CODE = new char[] { 'P' };

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // The line count and width are checked first, and && skips the character test when they do
        // not match.
        return mrz.getLineCount() == LINE_COUNT
                && mrz.getLineWidth() == LINE_WIDTH
                && hasDocumentCode(mrz.getLines()[0].charAt(0));
    }

    @Override
    public TD3Data create(MachineReadableZone mrz, boolean enhanced) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new TD3Data(mrz, enhanced);
    }

    @Override
    public TD3Data create(MachineReadableZone mrz) {
        // Defaults to enhanced mode.
        return create(mrz, true);
    }

    private boolean hasDocumentCode(char firstChar) {
        for (char code : DOCUMENT_CODE) {
            if (firstChar == code) {
                return true;
            }
        }
        return false;
    }
}
