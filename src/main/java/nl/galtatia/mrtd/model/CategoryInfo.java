package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One driving licence category with its dates of issue and expiry, each as read, as a date and as
 * shown to the user.
 */
public class CategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String drivingCategory;
    private final String dateOfIssuance;
    private final Date fullDateOfIssuance;
    private final String interpretedDateOfIssuance;
    private final String dateOfExpiry;
    private final Date fullDateOfExpiry;
    private final String interpretedDateOfExpiry;

    public CategoryInfo(String drivingCategory, String dateOfIssuance, Date fullDateOfIssuance,
            String interpretedDateOfIssuance, String dateOfExpiry, Date fullDateOfExpiry,
            String interpretedDateOfExpiry) {
        this.drivingCategory = drivingCategory;
        this.dateOfIssuance = dateOfIssuance;
        this.fullDateOfIssuance = fullDateOfIssuance;
        this.interpretedDateOfIssuance = interpretedDateOfIssuance;
        this.dateOfExpiry = dateOfExpiry;
        this.fullDateOfExpiry = fullDateOfExpiry;
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    public String getDrivingCategory() {
        return drivingCategory;
    }

    public String getDateOfIssuance() {
        return dateOfIssuance;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }
}
