package app.readid.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.resources.ids.PageTypeStrings;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.nfc.flows.NFCWithVIZFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Manual input: a wrong document number shows its error; a valid entry builds the NFC access key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VizManualInputViewModelTest {
    @Test
    public void wrongEntryShowsErrorAndValidEntryBuildsTheKey() {
        NFCWithVIZFlow flow = new NFCWithVIZFlow();
        flow.setDateFormat(DateFormat.DDMMYY);
        ReadIDData.setFlow(flow);
        ServiceLocator.INSTANCE.init$ui_core_release(RuntimeEnvironment.getApplication(), true);
        VizManualInputViewModel viewModel = new VizManualInputViewModel();

        viewModel.onMrzEntered("", false, "ab!", false, "", false, "", false);
        assertEquals(PageTypeStrings.invalidInputError, viewModel.getMrzPageLiveData().getValue().getDocumentNumberError());
        viewModel.storeData(0);
        assertNull(ReadIDData.getNFCAccessKey());

        viewModel.onMrzEntered("", false, "X1234567", true, "150380", true, "310130", true);
        viewModel.storeData(0);
        ICAONFCAccessKey key = (ICAONFCAccessKey) ReadIDData.getNFCAccessKey();
        assertEquals("X1234567", key.getDocumentNumber());
        assertEquals("800315", key.getDateOfBirth());
    }
}
