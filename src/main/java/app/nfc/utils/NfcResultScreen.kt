package app.nfc.utils

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import nl.galtatia.mrtd.model.ReadIDSession
import results.ResultData
import results.ResultPages

/**
 * The NFC result screen follows the read when the flow asks for it and it has at least one page.
 */
fun Flow.shouldShowNFCResult(session: ReadIDSession?, resultData: ResultData): Boolean =
    this is NFCFlowInterface && shouldShowNFCResult() &&
        (ResultPages.showsDataPage(this, session, resultData) || ResultPages.showsSecurityPage(this))
