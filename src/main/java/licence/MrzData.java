package licence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The demographic data of driving licence DG1, dates as "ddMMyyyy". */
public class MrzData {
    private final EdlDG1File file;

    MrzData(EdlDG1File file) {
        this.file = file;
    }

    public String getIssuingCountry() {
        return file.text(0x5F03);
    }

    public String getPrimaryIdentifier() {
        return file.text(0x5F04);
    }

    public String getSecondaryIdentifier() {
        return file.text(0x5F05);
    }

    public Date getDateOfBirth() {
        String date = EdlFile.bcdDate(file.value(0x5F06));
        try {
            return date == null ? null : new SimpleDateFormat("ddMMyyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getPlaceOfBirth() {
        return file.text(0x5F07);
    }

    public String getDateOfIssue() {
        return EdlFile.bcdDate(file.value(0x5F0A));
    }

    public String getDateOfExpiry() {
        return EdlFile.bcdDate(file.value(0x5F0B));
    }

    public String getIssuingAuthority() {
        return file.text(0x5F0C);
    }

    public String getDocumentNumber() {
        return file.text(0x5F0E);
    }
}
