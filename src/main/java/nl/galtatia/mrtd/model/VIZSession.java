package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The images of the front and back of the document taken in a session.
 */
public class VIZSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private Image frontImage;
    private Image backImage;

    public VIZSession() {
    }

    /**
     * @return a copy sharing the same images
     */
    VIZSession copy() {
        VIZSession copy = new VIZSession();
        copy.frontImage = frontImage;
        copy.backImage = backImage;
        return copy;
    }

    public Image getFrontImage() {
        return frontImage;
    }

    public void setFrontImage(Image frontImage) {
        this.frontImage = frontImage;
    }

    public Image getBackImage() {
        return backImage;
    }

    public void setBackImage(Image backImage) {
        this.backImage = backImage;
    }
}
