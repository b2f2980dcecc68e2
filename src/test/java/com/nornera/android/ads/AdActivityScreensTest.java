/*
 * Drives AdActivity's static start methods against the Robolectric application, then builds the
 * activity from the intent they queued and checks what each screen does. Each start method returns
 * whether it queued an intent. startedScreen takes that intent, checks that it targets AdActivity,
 * and creates and resumes the activity. After that, any intent the activity starts itself is the
 * next one in the queue. The creatives, the landing page and the picture come from the
 * StandInServer that setUp starts before initWithKey.
 */
package com.nornera.android.ads;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.private_.AdConfig2;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAd;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AdActivity's ad click, mini browser, expanded ad and store picture screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityScreensTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = AdsTestSupport.freshAds();
        AdsTestSupport.initWithKey();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** The AdActivity the last start call asked for, created and resumed. */
    private ActivityController<AdActivity> startedScreen()
    {
        // getNextStartedActivity removes the intent from the queue, so the next call returns
        // whatever the created activity starts itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    private static AdClickTarget target(Advertisement ad)
    {
        // Builds the click target from the ad, passing "none" as the default.
        return AdClickTarget.fromAdOrDefault(ad, "none");
    }

    @Test
    public void anAdClickOpensTheDeeplinkWhenAnAppTakesItElseTheUrl() throws Exception
    {
        // This ad has both a web URL and a deeplink, but no app handles the shop scheme yet.
        Advertisement web = new Advertisement(new JSONObject().put("default_url", "https://shop.example/a")
                .put("default_deeplink", "shop://item/1"), "display");
        assertTrue(AdActivity.startActivityToManageAdClick(app, web, target(web)));
        ActivityController<AdActivity> screen = startedScreen();
        assertEquals("https://shop.example/a", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.get().isFinishing());

        // An activity with a VIEW filter for the shop scheme makes the deeplink resolvable.
        ComponentName shop = new ComponentName("com.shop", "com.shop.ItemActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("shop");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, filter);
        assertTrue(AdActivity.startActivityToManageAdClick(app, web, target(web)));
        startedScreen();
        // Once an app can take it, the deeplink is started instead of the URL.
        assertEquals("shop://item/1", shadowOf(app).getNextStartedActivity().getDataString());

        Advertisement nowhere = new Advertisement(new JSONObject().put("default_url", "ftp://files").put("default_deeplink", "none://x"), "display");
        assertFalse(AdActivity.startActivityToManageAdClick(app, nowhere, target(nowhere)));
        assertFalse(AdActivity.startActivityToManageAdClick(app, null, target(web)));
        // Confirms that neither refused call queued an intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMiniBrowserShowsThePageUnderTheActionBarAndBackFinishes()
    {
        String page = server.baseUrl() + "/ads/landing/page";
        // A null URL is refused before any intent is queued.
        assertFalse(AdActivity.startActivityToShowAdContentInMiniBrowser(app, null));
        assertTrue(AdActivity.startActivityToShowAdContentInMiniBrowser(app, page));
        ActivityController<AdActivity> screen = startedScreen();
        assertNotNull(screen.get().getActionBar());
        // The page is shown by a fragment in android.R.id.content whose view is a WebView.
        WebView webView = (WebView) screen.get().getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theExpandedAdIsShownThroughARotationAndItsConfigClearedOnDestroy() throws Exception
    {
        // html_url points at a creative served by the server, whose fetch is awaited below.
        DisplayAd ad = new DisplayAd(new JSONObject().put("html_url", server.baseUrl() + "/ads/creatives/display-x.html"), "display");
        AdConfig2 config = new AdConfig2(ad);
        assertTrue(AdActivity.startActivityToShowExpandedAd(app, config));
        ActivityController<AdActivity> screen = startedScreen();
        // Waits until the activity has fetched the creative exactly once.
        await(() -> server.requests("/ads/creatives/display-x.html").size() == 1);
        // While the expanded ad is shown, AdManager holds this config.
        assertEquals(config, AdManager.getInstance().getConfig());
        // A rotation recreates the screen; its restored fragment shows the same ad.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
        assertEquals(config, AdManager.getInstance().getConfig());
        // The full teardown clears the config to null, while recreate alone kept it.
        screen.pause().stop().destroy();
        assertNull(AdManager.getInstance().getConfig());
    }

    @Test
    public void aPictureIsSavedAfterTheUserAgreesAndOnlyAWebAddressIsTaken()
    {
        // A file: URL is refused without queuing a screen.
        assertFalse(AdActivity.startActivityToStorePicture(app, "file:///sdcard/x.png"));
        String picture = server.baseUrl() + "/ads/creatives/native-x.png";
        assertTrue(AdActivity.startActivityToStorePicture(app, picture));
        ActivityController<AdActivity> screen = startedScreen();
        // The screen asks for consent in an AlertDialog, and the positive button starts the save.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes after saving, so this wait covers the download and the MediaStore
        // insert.
        await(() -> screen.get().isFinishing());
        assertEquals(1, server.requests("/ads/creatives/native-x.png").size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void aCriticalErrorInAScreenFinishesTheActivity()
    {
        // The intent carries only the execution mode and no ad data, so setup hits the error path
        // and the activity finishes instead of throwing.
        Intent broken = new Intent(app, AdActivity.class).putExtra("ExecutionMode", AdActivity.ExecutionMode.MANAGE_AD_CLICK);
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, broken).setup();
        assertTrue(screen.get().isFinishing());
    }
}
