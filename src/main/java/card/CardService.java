package card;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * The card service over an NFC IsoDep tag: APDUs go through {@link IsoDep#transceive(byte[])}.
 */
public class CardService extends net.sf.scuba.smartcards.CardService {

    private final IsoDep isoDep;

    private int apduCount;

    public CardService(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /** The card service for the tag, or null without one. */
    public static CardService of(IsoDep isoDep) {
        return isoDep == null ? null : new CardService(isoDep);
    }

    @Override
    public void open() throws CardServiceException {
        if (isOpen()) {
            return;
        }
        try {
            isoDep.connect();
            if (!isoDep.isConnected()) {
                throw new CardServiceException("Failed to connect");
            }
            state = SESSION_STARTED_STATE;
        } catch (IOException e) {
            throw new CardServiceException(e.toString());
        }
    }

    @Override
    public boolean isOpen() {
        if (isoDep.isConnected()) {
            state = SESSION_STARTED_STATE;
            return true;
        }
        state = SESSION_STOPPED_STATE;
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        try {
            if (!isoDep.isConnected()) {
                throw new CardServiceException("Not connected");
            }
            byte[] response = isoDep.transceive(command.getBytes());
            if (response == null || response.length < 2) {
                throw new CardServiceException("Failed response");
            }
            ResponseAPDU responseAPDU = new ResponseAPDU(response);
            notifyExchangedAPDU(new APDUEvent(this, "ISODep", ++apduCount, command, responseAPDU));
            return responseAPDU;
        } catch (IOException e) {
            throw new CardServiceException(e.toString());
        }
    }

    @Override
    public byte[] getATR() {
        byte[] historical = isoDep.getHistoricalBytes();
        return historical != null ? historical : isoDep.getHiLayerResponse();
    }

    @Override
    public boolean isExtendedAPDULengthSupported() {
        return isoDep.isExtendedLengthApduSupported();
    }

    @Override
    public void close() {
        try {
            isoDep.close();
        } catch (IOException e) {
            // already closed
        }
        state = SESSION_STOPPED_STATE;
    }

    /** The tag is lost once the IsoDep is no longer connected, however the exception wraps it. */
    @Override
    public boolean isConnectionLost(Exception e) {
        return !isoDep.isConnected();
    }
}
