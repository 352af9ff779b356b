package com.dradanor.WAStickerapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen as the app opens it, with the stub server's data loaded, and its pages.
 */
public class MainScreen {

    public static MainActivity start() throws InterruptedException {
        TestServer.start();
        // Each test has its own files folder, which FileProvider's static cache of roots would miss.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.runUntil(() -> MainActivity.pack && MainActivity.sticker && MainActivity.gif);
        return main;
    }

    /** Moves the pager to position and returns the shown fragment of that type, in the activity or a page's children. */
    public static <T extends Fragment> T page(MainActivity main, int position, Class<T> type) throws InterruptedException {
        main.viewPager.setCurrentItem(position);
        List<T> shown = new ArrayList<>();
        TestServer.runUntil(() -> {
            List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                if (page.isAdded()) fragments.addAll(page.getChildFragmentManager().getFragments());
            }
            for (Fragment fragment : fragments) {
                Fragment page = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment;
                if (type.isInstance(fragment) && fragment.isResumed() && page.getUserVisibleHint()) return shown.add(type.cast(fragment));
            }
            return false;
        });
        // A user looks before tapping: the page's own start (its menu placement) has run by then.
        long until = System.currentTimeMillis() + 300;
        TestServer.runUntil(() -> System.currentTimeMillis() > until);
        return shown.get(0);
    }

    /** How many threads still run a runnable that the given fragment started. */
    public static long threadsOf(Fragment fragment) {
        return Thread.getAllStackTraces().keySet().stream()
                .map(thread -> ReflectionHelpers.<Object>getField(thread, "target"))
                .filter(target -> target != null && target.getClass().getEnclosingClass() == fragment.getClass()
                        && ReflectionHelpers.getField(target, "this$0") == fragment)
                .count();
    }

    /** The view holder at position once the list has laid it out. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        TestServer.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The next activity the app starts with that action, waiting for the app's own threads. */
    public static Intent started(Activity activity, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        TestServer.runUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a details screen's share button and returns the names in the file it shares. */
    public static List<String> sharePack(Activity details) throws InterruptedException, IOException {
        details.findViewById(R.id.share_pack).performClick();
        Intent share = started(details, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(details.getFilesDir() + "/fileaux", shared.getLastPathSegment())))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) names.add(entry.getName());
        }
        return names;
    }
}
