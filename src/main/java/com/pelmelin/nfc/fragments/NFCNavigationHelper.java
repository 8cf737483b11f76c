/*
 * Maps each value of ReflectionUtils.NFC to the fragment class that shows it: NFC to
 * NfcReadFragment and NFC_RESULT to NfcResultFragment.
 */
package com.pelmelin.nfc.fragments;

import androidx.annotation.Keep;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

import app.nfc.NfcReadFragment;
import app.nfc.NfcResultFragment;

@Keep
public class NFCNavigationHelper {
    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.NFC fragment) {
        switch (fragment) {
            case NFC:
                return NfcReadFragment.class;
            case NFC_RESULT:
                return NfcResultFragment.class;
            // Any other enum value throws rather than returning null.
            default:
                throw new IllegalStateException("Unknown fragment: " + fragment.name());
        }
    }
}
