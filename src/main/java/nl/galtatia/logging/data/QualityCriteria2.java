/*
 * Mutable holder for three image-quality checks (sharp image, no glare, no finger), each a
 * QualityCriterion2. Equality, hashing and text output are all built from the getters.
 */
package nl.galtatia.logging.data;

@SuppressWarnings({"WeakerAccess", "EqualsWithItself"})
public class QualityCriteria2 {
    private QualityCriterion2 sharpImage;

    private QualityCriterion2 noGlare;

    private QualityCriterion2 noFinger;

    // Subclasses may override this to refuse equality. equals asks the other object, so both
    // directions agree.
    protected boolean canEqual(Object other) {
        return other instanceof QualityCriteria2;
    }

    public QualityCriterion2 getNoFinger() {
        return this.noFinger;
    }

    public QualityCriterion2 getNoGlare() {
        return this.noGlare;
    }

    public QualityCriterion2 getSharpImage() {
        return this.sharpImage;
    }

    public void setNoFinger(QualityCriterion2 noFinger) {
        this.noFinger = noFinger;
    }

    @SuppressWarnings("PMD.EmptyIfStmt")
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QualityCriteria2)) return false;
        final QualityCriteria2 other = (QualityCriteria2) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$sharpImage = this.getSharpImage();
        final Object other$sharpImage = other.getSharpImage();
        if (this$sharpImage == null ? other$sharpImage != null : !this$sharpImage.equals(other$sharpImage))
            return false;
        final Object this$noGlare = this.getNoGlare();
        final Object other$noGlare = other.getNoGlare();
        if (this$noGlare == null ? other$noGlare != null : !this$noGlare.equals(other$noGlare))
            return false;
        final Object this$noFinger = this.getNoFinger();
        final Object other$noFinger = other.getNoFinger();
        if (this$noFinger == null ? other$noFinger != null : !this$noFinger.equals(other$noFinger))
            return false;
        return true;
    }

    public void setNoGlare(QualityCriterion2 noGlare) {
        this.noGlare = noGlare;
    }

    public void setSharpImage(QualityCriterion2 sharpImage) {
        this.sharpImage = sharpImage;
    }

    // Uses the same 59/43 scheme as the criteria themselves. A holder with all three criteria
    // unset hashes to ((1*59+43)*59+43)*59+43 = 357642.
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sharpImage = this.getSharpImage();
        result = result * PRIME + ($sharpImage == null ? 43 : $sharpImage.hashCode());
        final Object $noGlare = this.getNoGlare();
        result = result * PRIME + ($noGlare == null ? 43 : $noGlare.hashCode());
        final Object $noFinger = this.getNoFinger();
        result = result * PRIME + ($noFinger == null ? 43 : $noFinger.hashCode());
        return result;
    }

    public String toString() {
        return "QualityCriteria(sharpImage=" + this.getSharpImage() + ", noGlare=" + this.getNoGlare() + ", noFinger=" + this.getNoFinger() + ")";
    }
}
