/*
 * Drives an AdsSlider against a local JDK HttpServer that answers /ads with a JSON list of three
 * ads and every other path with the same PNG. The single test runs through its stages in order:
 * the default image before the sync, one page per ad with an image link once the list arrives, a
 * view Intent on click, the kept list once the server is gone, and a restored slider whose saved
 * state is not enough after the stored copy is cleared. Every stage uses the same activity, and
 * each new slider replaces the previous content view.
 */
package com.evlazo.materialwallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.evlazo.materialwallpaper.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lib.dcalandria.jara.JaraTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsSliderTest {

    /**
     * Builds the slider from an attribute set, as XML inflation would. ads_url points at the list
     * and ads_default_image at the drawable shown before any ad. setContentView attaches the
     * slider and replaces whichever slider the activity held before.
     */
    private static AdsSlider slider(Activity activity, String url) {
        AdsSlider slider = new AdsSlider(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ads_url, url)
                .addAttribute(R.attr.ads_default_image, "@drawable/sticker_error").build());
        activity.setContentView(slider);
        return slider;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), until the adapter reports the wanted page
     * count, idling the main looper each time so posted results are delivered. A timeout is not an
     * error here; the callers' asserts catch it. The fixed 400 by 200 measure and layout fills in
     * the children and measured sizes that the callers read.
     */
    private static AdsViewPager pagesAfterSync(AdsSlider slider, int pages) throws InterruptedException {
        AdsViewPager pager = slider.findViewById(R.id.view_pager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() != pages; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 200);
        return pager;
    }

    @Test
    public void showsTheDefaultImageThenOnePagePerAdKeepingTheLastGoodList() throws Exception {
        // Robolectric keeps statics across tests, so the image library's singletons are rebuilt
        // for this Application before any slider loads.
        JaraTest.restartSingletons(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The middle ad's img_link is blank. Since three ads lead to two expected pages, the
        // slider must give that ad no page.
        byte[] json = ("{\"anuncios\":[{\"img_link\":\"" + base + "/a.png\",\"app_link\":\"http://ads.test/a\"},"
                + "{\"img_link\":\"\",\"app_link\":\"http://ads.test/none\"},"
                + "{\"img_link\":\"" + base + "/b.png\",\"app_link\":\"http://ads.test/b\"}]}").getBytes(StandardCharsets.UTF_8);
        // Both a.png and b.png get this one file, so both images load.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/stickers/cat.png"));
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/ads") ? json : png;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdsSlider slider = slider(activity, base + "/ads");
        // At first there is one page, the default image, which is checked by its resource id.
        AdsViewPager pager = pagesAfterSync(slider, 1);
        Drawable defaultImage = ((ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(R.drawable.sticker_error, shadowOf(defaultImage).getCreatedFromResId());

        // Once the list arrives there are two pages, and the indicator becomes visible.
        pager = pagesAfterSync(slider, 2);
        assertEquals(2, pager.getAdapter().getCount());
        View indicator = slider.findViewById(R.id.pager_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Default radius 9 plus the layout's padding of 4 above and below.
        assertEquals(26, indicator.getMeasuredHeight());
        // A click on page 0 must start ACTION_VIEW with the first ad's app_link.
        pager.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.test/a", opened.getDataString());

        // With the server stopped, a new slider still reaches two pages, so the last good list
        // outlives the first slider.
        server.stop(0);
        AdsSlider offline = slider(activity, base + "/ads");
        assertEquals(2, pagesAfterSync(offline, 2).getAdapter().getCount());

        // Restored with its two ads on a first start with no copy kept: the sync finds nothing.
        SparseArray<Parcelable> state = new SparseArray<>();
        offline.saveHierarchyState(state);
        // Clearing ads_slider just before the new slider is built means only the saved hierarchy
        // state could still supply the two ads.
        activity.getSharedPreferences("ads_slider", Context.MODE_PRIVATE).edit().clear().commit();
        AdsSlider restored = slider(activity, base + "/ads");
        restored.restoreHierarchyState(state);
        // After the failed sync, one child is left rather than the two ads from the saved state.
        assertEquals(1, pagesAfterSync(restored, 1).getChildCount());

        // Made in code, the indicator has the default radius too.
        CircularPagerIndicator dots = new CircularPagerIndicator(activity);
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 18 is twice the default radius of 9 with no padding, against the 26 above, which adds
        // the layout's padding of 4 on each side.
        assertEquals(18, dots.getMeasuredHeight());
    }
}
