/*
 * Walks the launch path from the splash screen to the main screen and prints what that screen
 * shows, without asserting anything. After each screen it reads the intent that screen started
 * from the application shadow and builds the next activity with that intent, so extras carry over.
 * The welcome screen is stepped through only when the splash points to it. The printing waits
 * until MainActivity's three static flags pack, sticker and gif are all set, then lists the tabs,
 * the packs in StickerBook and the sticker and GIF lists in GlobalClass.
 */
package com.dradanor.WAStickerapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the launcher activity as
 * Android would, with the stub sticker server, follows it to the main screen and prints what that
 * screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server and its system property must exist before any activity is built, so the app
        // reads the stub server's URL.
        System.out.println("Sticker server: " + TestServer.start());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds of looper time lets the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Splash opens " + next.getComponent().getShortClassName());
        // The class names are compared in full, because getShortClassName may be relative to the
        // package.
        if (next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            // The click on btn_start is what makes the welcome screen start the main activity.
            Robolectric.buildActivity(WelcomeActivity.class, next).setup().get().findViewById(R.id.btn_start).performClick();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("Welcome opens " + next.getComponent().getShortClassName());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // runUntil stops after 400 rounds of 50 ms without failing, so if a flag is never set the
        // lists printed below may be incomplete.
        TestServer.runUntil(() -> MainActivity.pack && MainActivity.sticker && MainActivity.gif);
        StringBuilder tabs = new StringBuilder("Tabs:");
        // Tab texts are printed in tab order, each in square brackets, for example "Tabs: [A]
        // [B]".
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) tabs.append(" [").append(main.tabLayout.getTabAt(i).getText()).append(']');
        System.out.println(tabs);
        System.out.println("Packs:");
        for (StickerPack pack : StickerBook.getOtroStickerPack()) {
            System.out.println("  " + pack.name + " by " + pack.publisher + ", " + pack.getActualStickers().size() + " stickers, " + pack.descargas + " downloads");
        }
        System.out.println("New stickers:");
        for (Sticker sticker : GlobalClass.getStickers()) System.out.println("  #" + sticker.getId() + " " + sticker.getImageFileName() + ", " + sticker.getVotos() + " votes");
        System.out.println("GIFs:");
        for (EmoticonosGif gif : GlobalClass.getEmoticonosGif()) System.out.println("  #" + gif.getId() + " " + gif.getImage() + ", " + gif.getVotos() + " votes");
    }
}
