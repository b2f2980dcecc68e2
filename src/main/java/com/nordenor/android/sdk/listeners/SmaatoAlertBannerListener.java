/*
 * Implements Smaato's alert banner state callbacks for one view, tagged SMAATO. All three
 * callbacks have empty bodies, so none of these states produces an SDK event.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.smaato.soma.AlertBannerStateListener;

public class SmaatoAlertBannerListener extends AdClientEventListener implements AlertBannerStateListener {

    private final AbstractAdClientView adClientView;

    public SmaatoAlertBannerListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onWillLeaveActivity() {

    }

    @Override
    public void onWillCancelAlert() {

    }

    @Override
    public void onWillShowBanner() {

    }
}
