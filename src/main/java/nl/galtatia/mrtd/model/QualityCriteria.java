package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Any of the three criteria may be null. equals and hashCode treat two nulls as matching.
 */
public class QualityCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    private QualityCriterion noFinger;
    private QualityCriterion noGlare;
    private QualityCriterion sharpImage;

    /**
     * Creates a quality criteria object for some of the quality criteria issues.
     *
     * @param noGlare     specifies whether the glare is detected in the image.
     * @param sharpImage  specifies whether the image is sharp just enough or not.
     * @param noFinger    specifies whether a finger is captured in the image or not.
     */
    public QualityCriteria(QualityCriterion noGlare, QualityCriterion sharpImage, QualityCriterion noFinger) {
        this.noGlare = noGlare;
        this.sharpImage = sharpImage;
        this.noFinger = noFinger;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QualityCriteria obj = (QualityCriteria) o;
        // Two null criteria are equal, and a null never equals a non-null.
        if (this.noGlare != null ? !this.noGlare.equals(obj.noGlare) : obj.noGlare != null) return false;
        if (this.sharpImage != null ? !this.sharpImage.equals(obj.sharpImage) : obj.sharpImage != null)
            return false;
        return (this.noFinger != null ? this.noFinger.equals(obj.noFinger) : obj.noFinger == null);
    }

    @Override
    public int hashCode() {
        int result = (this.noGlare != null ? this.noGlare.hashCode() : 0);
        result = 31 * result + (this.sharpImage != null ? this.sharpImage.hashCode() : 0);
        result = 31 * result + (this.noFinger != null ? this.noFinger.hashCode() : 0);
        return result;
    }

    QualityCriteria copy() {
        // The copy shares the same QualityCriterion instances. These are mutable through their
        // setters, so a change made through the copy also shows in the original.
        return new QualityCriteria(getNoGlare(), getSharpImage(), getNoFinger());
    }

    public QualityCriterion getNoFinger() {
        return noFinger;
    }

    public QualityCriterion getNoGlare() {
        return noGlare;
    }

    public QualityCriterion getSharpImage() {
        return sharpImage;
    }

    public void setNoFinger(QualityCriterion noFinger) {
        this.noFinger = noFinger;
    }

    public void setNoGlare(QualityCriterion noGlare) {
        this.noGlare = noGlare;
    }

    public void setSharpImage(QualityCriterion sharpImage) {
        this.sharpImage = sharpImage;
    }

    @Override
    public String toString() {
        return "QualityCriteria[noGlare=" + noGlare +
                ", sharpImage=" + sharpImage +
                ", noFinger=" + noFinger +
                "]";
    }
}
