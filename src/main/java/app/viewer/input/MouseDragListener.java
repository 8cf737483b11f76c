package app.viewer.input;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;

import jj2000.disp.ImgScrollPane;

/**
 * Mouse and mouse motion listener for an image scroll pane.
 */
public class MouseDragListener extends MouseAdapter implements MouseMotionListener
{
    /**
     * Set only by the constructor.
     */
    ImgScrollPane scrollPane;

    /**
     * Creates a mouse adapter for the specified scroll pane
     *
     * @param scp The scroll pane
     */
    public MouseDragListener(ImgScrollPane scp)
    {
        scrollPane = scp;
    }

}
