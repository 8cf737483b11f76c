package resultsupport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.lds.icao.DG1File;

/**
 * The MRZ lines of the read document: from the chip's DG1 for a passport or ID card; a driving
 * licence chip holds no MRZ, so its lines come from the OCR of the card. Null when neither is there.
 */
public final class MrzLines {

    public static Iterable<String> of(ReadIDSession session) {
        if (session == null) {
            return null;
        }
        NFCSession nfcSession = session.getNFCSession();
        if (nfcSession != null && nfcSession.getDocumentType() == DocumentType.ICAO_MRTD) {
            short dg1 = nfcSession.dgToFid(1);
            for (NFCFile file : nfcSession.getData()) {
                if (file.getFid() == dg1 && file.getContent() != null) {
                    try {
                        return split(new DG1File(new ByteArrayInputStream(file.getContent())).getMRZInfo().toString());
                    } catch (IOException | RuntimeException e) {
                        return null;
                    }
                }
            }
            return null;
        }
        OCRSession ocrSession = session.getOCRSession();
        return ocrSession == null || ocrSession.getMRZ() == null ? null : split(ocrSession.getMRZ());
    }

    private static List<String> split(String mrz) {
        List<String> lines = new ArrayList<>();
        for (String line : mrz.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private MrzLines() {
    }
}
