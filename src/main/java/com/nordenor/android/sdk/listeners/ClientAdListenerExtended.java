package com.nordenor.android.sdk.listeners;

/**
 * Adds SDK state logging and JavaScript error reporting to ClientAdListener.
 */
public interface ClientAdListenerExtended extends ClientAdListener {
    /**
     *  Logs internal state changes of the SDK.
     *
     * @param jsonState json object that describes internal state of the SDK.
     */
    void onLogState(String jsonState);
    void onPrintJSErrorMessage(String error);
}
