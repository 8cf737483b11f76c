package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content read from an EU driving licence, with its driving categories.
 */
public class EDLDocumentContent extends DocumentContent {

    private static final long serialVersionUID = 1L;

    String countryOfBirth;
    String nameOfHolderAlt1;
    String nameOfHolderAlt2;
    String placeOfBirth;
    String placeOfBirthAlt;
    String saiString;
    String saiType;
    Date fullDateOfIssue;
    Date fullDateOfExpiry;
    List<CategoryInfo> categories = new ArrayList<>();

    public EDLDocumentContent() {
    }

    EDLDocumentContent(EDLDocumentContent orig) {
        super(orig);
        countryOfBirth = orig.countryOfBirth;
        nameOfHolderAlt1 = orig.nameOfHolderAlt1;
        nameOfHolderAlt2 = orig.nameOfHolderAlt2;
        placeOfBirth = orig.placeOfBirth;
        placeOfBirthAlt = orig.placeOfBirthAlt;
        saiString = orig.saiString;
        saiType = orig.saiType;
        fullDateOfIssue = orig.fullDateOfIssue;
        fullDateOfExpiry = orig.fullDateOfExpiry;
        categories = new ArrayList<>(orig.categories);
    }

    @Override
    public EDLDocumentContent copy() {
        return new EDLDocumentContent(this);
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getSAIString() {
        return saiString;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }
}
