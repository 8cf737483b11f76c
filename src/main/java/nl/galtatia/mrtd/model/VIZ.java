package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The VIZ captures of the front, back and a custom page.
 */
public class VIZ implements Serializable {

    private static final long serialVersionUID = 1L;

    private VIZCapture front;
    private VIZCapture back;
    private VIZCapture custom;

    public VIZ() {
    }

    public VIZCapture getFront() {
        return front;
    }

    public void setFront(VIZCapture front) {
        this.front = front;
    }

    public VIZCapture getBack() {
        return back;
    }

    public void setBack(VIZCapture back) {
        this.back = back;
    }

    public VIZCapture getCustom() {
        return custom;
    }

    public void setCustom(VIZCapture custom) {
        this.custom = custom;
    }
}
