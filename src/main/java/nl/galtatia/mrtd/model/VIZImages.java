package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The captured VIZ pages of a session: front, back and a custom page. Any of them may be null.
 */
public class VIZImages implements Serializable {

    private static final long serialVersionUID = 1L;

    private VIZImage frontVizImage;
    private VIZImage backVizImage;
    private VIZImage customVizImage;

    public VIZImages(VIZImage frontVizImage, VIZImage backVizImage, VIZImage customVizImage) {
        this.frontVizImage = frontVizImage;
        this.backVizImage = backVizImage;
        this.customVizImage = customVizImage;
    }

    /**
     * Constructs a copy instance, or an empty one for a null original. The pages are shared.
     *
     * @param orig original instance
     */
    public VIZImages(VIZImages orig) {
        if (orig != null) {
            this.frontVizImage = orig.frontVizImage;
            this.backVizImage = orig.backVizImage;
            this.customVizImage = orig.customVizImage;
        }
    }

    VIZImages copy() {
        return new VIZImages(this);
    }

    public VIZImage getFrontVizImage() {
        return frontVizImage;
    }

    public void setFrontVizImage(VIZImage frontVizImage) {
        this.frontVizImage = frontVizImage;
    }

    public VIZImage getBackVizImage() {
        return backVizImage;
    }

    public void setBackVizImage(VIZImage backVizImage) {
        this.backVizImage = backVizImage;
    }

    public VIZImage getCustomVizImage() {
        return customVizImage;
    }

    public void setCustomVizImage(VIZImage customVizImage) {
        this.customVizImage = customVizImage;
    }
}
