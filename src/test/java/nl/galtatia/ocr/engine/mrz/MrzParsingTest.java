package nl.galtatia.ocr.engine.mrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mrz.MachineReadableZoneData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;

/**
 * Parsing and check-digit validation through AllDataFactory, on zones composed for this test with
 * ICAO 9303 (7-3-1) check digits.
 */
public class MrzParsingTest {

    private static final String TD3_LINE_1 = "P<NLDDE<VRIES<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<";
    private static final String TD3_LINE_2 = "XN01BC7K45NLD8504179F3109225123456782<<<<<02";

    private final AllDataFactory factory = new AllDataFactory();

    private static MachineReadableZone zone(String... lines) {
        return new MachineReadableZoneData(String.join("\n", lines), null, null, 0);
    }

    private static boolean allCheckDigitsCorrect(TD3Data data) {
        return data.isDocumentNumberCheckDigitCorrect() && data.isDateOfBirthCheckDigitCorrect()
                && data.isDateOfExpiryCheckDigitCorrect() && data.isOptionalDataCheckDigitCorrect()
                && data.isCompositeCheckDigitCorrect();
    }

    @Test
    public void td3PassportIsValidAfterMisreadDigitIsRepaired() {
        // The OCR read the letter O for the 0 in the birth date.
        MRZData data = factory.create(zone(TD3_LINE_1, TD3_LINE_2.replace("850417", "85O417")));

        assertTrue(data instanceof TD3Data);
        TD3Data td3 = (TD3Data) data;
        assertEquals("850417", td3.getDateOfBirth());
        assertTrue(allCheckDigitsCorrect(td3));
        assertTrue(td3.assumptionsCorrect());
        assertEquals("DE VRIES", td3.getLastName());
        assertEquals("ANNA MARIA", td3.getFirstName());
    }

    @Test
    public void td1CardIsValid() {
        MRZData data = factory.create(zone(
                "I<NLDSPEC021477<<<<<<<<<<<<<<<",
                "9203055M3301188NLD<<<<<<<<<<<8",
                "JANSEN<<PIETER<KAREL<<<<<<<<<<"));

        assertTrue(data instanceof TD1Data);
        TD1Data td1 = (TD1Data) data;
        assertTrue(td1.isDocumentNumberCheckDigitCorrect() && td1.isDateOfBirthCheckDigitCorrect()
                && td1.isDateOfExpiryCheckDigitCorrect() && td1.isCompositeCheckDigitCorrect());
        assertTrue(td1.assumptionsCorrect());
        assertEquals("SPEC02147", td1.getDocumentNumber());
    }

    @Test
    public void wrongCheckDigitIsRejectedAndRepairedByMergingAGoodFrame() {
        // Birth date check digit 8 instead of 9.
        TD3Data misread = (TD3Data) factory.create(zone(TD3_LINE_1, TD3_LINE_2.replace("8504179F", "8504178F")));
        assertFalse(misread.isDateOfBirthCheckDigitCorrect());
        assertFalse(misread.isCompositeCheckDigitCorrect());

        TD3Data good = (TD3Data) factory.create(zone(TD3_LINE_1, TD3_LINE_2));
        assertTrue(misread.merge(good));
        assertTrue(allCheckDigitsCorrect(misread));
        assertEquals(TD3_LINE_2, misread.getLines()[1]);
    }

    @Test
    public void edlIsValidatedByItsCompositeCheckDigitAndFrenchEdlByBoth() {
        MRZData edl = factory.create(zone("D1NLD15012345678ABCDEFGHIJKL<1"));
        assertTrue(edl instanceof EDLData && !(edl instanceof EDLFraData));
        assertTrue(((EDLData) edl).isCompositeCheckDigitCorrect());

        MRZData wrong = factory.create(zone("D1NLD15012345678ABCDEFGHIJKL<2"));
        assertFalse(((EDLData) wrong).isCompositeCheckDigitCorrect());

        MRZData french = factory.create(zone("D1FRA12AB345675330101MARTIN<<9"));
        assertTrue(french instanceof EDLFraData);
        assertTrue(((EDLFraData) french).isCompositeCheckDigit1Correct());
        assertTrue(((EDLFraData) french).isCompositeCheckDigitCorrect());
        assertTrue(((EDLFraData) french).assumptionsCorrect());
    }
}
