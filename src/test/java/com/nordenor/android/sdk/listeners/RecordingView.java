/*
 * An AbstractAdClientView that registers itself as its own ClientAdListenerExtended and appends a
 * short name to a list for each callback. Tests check and reset that list with assertEvents.
 * onLogState adds the "event" field of its JSON, so clicks and impressions appear in the same
 * ordered list as the other callbacks. The interstitial flag only decides what isInterstitial
 * returns.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * An app's ad view whose listener records each callback by name, clicks and impressions by the
 * event their logged state names.
 */
class RecordingView extends AbstractAdClientView implements ClientAdListenerExtended {

    private final boolean interstitial;
    /**
     * Entries are kept in call order and removed only by a successful assertEvents.
     */
    private final List<String> events = new ArrayList<>();

    RecordingView(boolean interstitial) {
        super(RuntimeEnvironment.getApplication());
        this.interstitial = interstitial;
        // Registering itself sends every client callback of the base view to the overrides below.
        setClientAdListener(this);
    }

    static RecordingView banner() {
        return new RecordingView(false);
    }

    static RecordingView interstitial() {
        return new RecordingView(true);
    }

    /** Asserts the events recorded since the last call, then forgets them. */
    void assertEvents(String... expected) {
        // Whole-list equality: an extra, missing or reordered event fails. If the assertion
        // throws, the list is not cleared.
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Override
    public boolean isInterstitial() {
        return interstitial;
    }

    @Override
    public void onClosedAd(AbstractAdClientView view) {
        events.add("closed");
    }

    @Override
    public void onFailedToReceiveAd(AbstractAdClientView view) {
        events.add("failed");
    }

    @Override
    public void onLoadingAd(AbstractAdClientView view, String providerName) {
        events.add("loading");
    }

    @Override
    public void onReceivedAd(AbstractAdClientView view) {
        events.add("received");
    }

    @Override
    public void onShowAdScreen(AbstractAdClientView view) {
        events.add("shown");
    }

    @Override
    public void onLogState(String jsonState) {
        try {
            // Only the "event" key is read. Text that is not JSON, or JSON without that key,
            // becomes an AssertionError, so the test fails instead of dropping the state.
            events.add(new JSONObject(jsonState).getString("event"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * JS error messages are not recorded, so they never affect assertEvents.
     */
    @Override
    public void onPrintJSErrorMessage(String error) {
    }
}
