package licence;

/** One vehicle category of driving licence DG1 (data object 87): category;issue;expiry;... */
public class CategoryEntry {
    private final String category;
    private final String dateOfIssue;
    private final String dateOfExpiry;

    CategoryEntry(String category, String dateOfIssue, String dateOfExpiry) {
        this.category = category;
        this.dateOfIssue = dateOfIssue;
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getCategory() {
        return category;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }
}
