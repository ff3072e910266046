package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * Hears what happens to the real-name verification panel.
 */
public interface IGGVerificationPanelListener {
    void onClose();

    void onError(IGGException igge);
}
