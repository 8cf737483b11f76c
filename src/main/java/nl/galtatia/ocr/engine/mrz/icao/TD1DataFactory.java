package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public final class TD1DataFactory implements MRZDataFactory<TD1Data> {

    /**
     * Must match the line layout in TD1Data, where all three lines end at column 30.
     */
    private static final int LINE_COUNT = 3;
    private static final int LINE_WIDTH = 30;
    /**
     * Accepted first characters of the document code.
     */
    private static final char[] DOCUMENT_CODE = new char[] { 'A', 'C', 'I' };

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // The line count and width are checked first, and && skips the character test when they do
        // not match.
        return mrz.getLineCount() == LINE_COUNT
                && mrz.getLineWidth() == LINE_WIDTH
                && hasDocumentCode(mrz.getLines()[0].charAt(0));
    }

    @Override
    public TD1Data create(MachineReadableZone mrz, boolean enhanced) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new TD1Data(mrz, enhanced);
    }

    @Override
    public TD1Data create(MachineReadableZone mrz) {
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
