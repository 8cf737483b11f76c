package nl.galtatia.ocr.vizcapture.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mrz.MachineReadableZoneData;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * MRZValidator.isValid at its three levels, on zones composed for this test with ICAO 9303
 * (7-3-1) check digits: the check FrameResultEvaluator asks of every MRZ the engine reads.
 */
public class MRZValidatorTest {

    private static final String TD3_1 = "P<NLDDE<VRIES<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<";
    private static final String TD3_2 = "XN01BC7K45NLD8504179F3109225123456782<<<<<02";

    private static MachineReadableZone zone(String... lines) {
        return new MachineReadableZoneData(String.join("\n", lines), null, null, 0);
    }

    @Test
    public void levelsAndDocumentTypes() {
        MachineReadableZone passport = zone(TD3_1, TD3_2);
        assertTrue(MRZValidator.ICAO.isValid(passport, MRZValidation.FULL));
        assertTrue(MRZValidator.ICAO.isValid(passport, MRZValidation.ACCESS_CONTROL));
        // The type must match the validator even without validation.
        assertTrue(MRZValidator.ICAO.isValid(passport, MRZValidation.NO_VALIDATION));
        assertFalse(MRZValidator.EDL.isValid(passport, MRZValidation.NO_VALIDATION));

        // Only the optional-data digit is wrong: enough for access control, not for full.
        MachineReadableZone badOptional = zone(TD3_1, TD3_2.substring(0, 42) + "1" + TD3_2.charAt(43));
        assertTrue(MRZValidator.ICAO.isValid(badOptional, MRZValidation.ACCESS_CONTROL));
        assertFalse(MRZValidator.ICAO.isValid(badOptional, MRZValidation.FULL));

        // A wrong birth-date digit fails access control.
        MachineReadableZone badBirth = zone(TD3_1, TD3_2.replace("8504179F", "8504178F"));
        assertFalse(MRZValidator.ICAO.isValid(badBirth, MRZValidation.ACCESS_CONTROL));

        MachineReadableZone licence = zone("D1NLD15012345678ABCDEFGHIJKL<1");
        assertTrue(MRZValidator.EDL.isValid(licence, MRZValidation.FULL));
        assertFalse(MRZValidator.EDL.isValid(zone("D1NLD15012345678ABCDEFGHIJKL<2"), MRZValidation.ACCESS_CONTROL));
        assertFalse(MRZValidator.ICAO.isValid(licence, MRZValidation.NO_VALIDATION));

        // Unparseable zones and no zone are invalid.
        assertFalse(MRZValidator.ICAO.isValid(zone("HELLO"), MRZValidation.NO_VALIDATION));
        assertFalse(MRZValidator.ICAO.isValid(null, MRZValidation.NO_VALIDATION));
    }
}
