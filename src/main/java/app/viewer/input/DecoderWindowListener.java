/*
 * Window adapter holding a decoder; it overrides no methods, so window events are ignored.
 */
package app.viewer.input;

import java.awt.event.WindowAdapter;

import jj2000.j2k.decoder.Decoder;

/**
 * Listener for window events.
 */
public class DecoderWindowListener extends WindowAdapter {

    private Decoder decoder;

    public DecoderWindowListener(Decoder decoder){
        this.decoder=decoder;
    }

}
