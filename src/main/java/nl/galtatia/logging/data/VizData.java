/*
 * Groups up to three capture records (front, back, custom) into one serializable value, each
 * settable on its own and possibly null.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class VizData implements Serializable {

    private static final long serialVersionUID = 1L;

    private VizCapture front;
    private VizCapture back;
    private VizCapture custom;

    @Override
    public String toString() {
        // Relies on each capture's own toString.
        return "VIZ(front=" + getFront() + ", back=" + getBack() + ", custom=" + getCustom() + ")";
    }
}
