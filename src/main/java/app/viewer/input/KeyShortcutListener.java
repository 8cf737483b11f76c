package app.viewer.input;

import java.awt.Frame;
import java.awt.event.KeyAdapter;

import jj2000.disp.ImgScrollPane;
import jj2000.j2k.decoder.Decoder;

public class KeyShortcutListener extends KeyAdapter
{
    /**
     * Starts null; the constructor leaves it unset.
     */
    Frame frame = null;
    ImgScrollPane scrollPane;
    Decoder decoder;

    /**
     * Creates a key adapter for the specified scroll pane and decoder
     *
     * @param scp The scroll pane
     * @param dec The decoder
     */
    public KeyShortcutListener(ImgScrollPane scp, Decoder dec)
    {
        scrollPane = scp;
        decoder = dec;
    }

}
