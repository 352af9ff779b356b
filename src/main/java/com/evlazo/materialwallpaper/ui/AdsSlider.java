/*
 * Self-contained ad carousel: a FrameLayout that inflates a pager and a dot indicator, then fills
 * the pager with ads read from a JSON feed at the url given in XML. SyncAdsTask downloads the feed
 * in the background, or falls back to the last copy cached in SharedPreferences, turns it into
 * AdEntry objects and hands them to MyAdapter on the UI thread. MyAdapter shows a single
 * default-image page while it has no entries. Auto-advance is driven by mSwitchPageRunnable: it is
 * first posted once the ads load, then re-posted whenever page scrolling goes idle and cancelled
 * while the user drags. Tapping an ad that has a link opens it with ACTION_VIEW.
 */
package com.evlazo.materialwallpaper.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlazo.materialwallpaper.R;
import com.evlazo.materialwallpaper.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import lib.dcalandria.jara.Jara;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsSlider extends FrameLayout {

    /**
     * SharedPreferences file and key under which the last successfully parsed feed JSON is cached.
     */
    private static final String PREFERENCES = "ads_slider";
    private static final String PREF_ADS = "ads";

    /**
     * Expected feed shape: an object whose "anuncios" array holds objects with "img_link" and
     * "app_link" string fields.
     */
    private static final String ARRAY_FIELD_NAME = "anuncios";
    private static final String IMAGE_FIELD_NAME = "img_link";
    private static final String LINK_FIELD_NAME = "app_link";

    /**
     * Milliseconds the pager rests on a page before advancing by itself.
     */
    private static final long SWITCH_PAGE_DELAY = 5000L;

    private String mUrl;
    private Drawable mDefaultImage;

    private MyAdapter mAdapter;

    private AdsViewPager mViewPager;
    private CircularPagerIndicator mIndicator;

    /**
     * Advances one page and wraps back to the start. For example, with 3 pages and the current
     * item at 2, nextItem becomes 3, which is >= 3, so it resets to 0. It does not post itself
     * again; the next run is scheduled by mPageChangeListener when scrolling returns to idle.
     */
    private final Runnable mSwitchPageRunnable = new Runnable() {
        @Override
        public void run() {
            int nextItem = mViewPager.getCurrentItem() + 1;
            if (nextItem >= mAdapter.getCount()) {
                nextItem = 0;
            }
            mViewPager.switchToPage(nextItem);
        }
    };

    public AdsSlider(@NonNull Context context) {
        this(context, null);
    }

    public AdsSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and then added with explicit MATCH_PARENT params, so
        // the inner layout fills the slider.
        final View v = LayoutInflater.from(context).inflate(R.layout.ads_slider, this, false);
        addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdsSlider,
                defStyleAttr, 0);

        // The url and the default image are both required, so inflating without either throws.
        mUrl = a.getString(R.styleable.AdsSlider_ads_url);
        if (TextUtils.isEmpty(mUrl)) {
            throw new NullPointerException("Null url");
        }
        mDefaultImage = a.getDrawable(R.styleable.AdsSlider_ads_default_image);
        if (mDefaultImage == null) {
            throw new NullPointerException("Null defailt_image");
        }
        a.recycle();

        mViewPager = v.findViewById(R.id.view_pager);
        mIndicator = v.findViewById(R.id.pager_indicator);
        // Linking the indicator to the pager makes its dots follow page scrolls and the adapter's
        // page count.
        mIndicator.setViewPager(mViewPager);

        mAdapter = new MyAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // The layout editor gets no network task, so its preview shows only the default-image
        // page.
        if (!isInEditMode()) {
            populateAdList();
        }
    }

    private void populateAdList() {
        new SyncAdsTask(getContext()).execute();
    }

    /**
     * The link is parsed as a Uri and handed to any app that handles ACTION_VIEW for it.
     */
    private void followEntryLink(AdEntry entry) {
        // A link that no installed app opens is logged instead of crashing on the tap.
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the parent not to intercept on every touch, so horizontal swipes reach the pager even
     * inside a scrolling container.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Turns entries into pages, one ImageView per page, with each view tagged by its AdEntry so
     * that clicks and getItemPosition can find the entry again.
     */
    private class MyAdapter extends PagerAdapter {

        private final ArrayList<AdEntry> mEntries = new ArrayList<>();

        @Override
        public int getCount() {
            // An empty list still yields one page for the default image. For example, 0 entries
            // give 1 page and 4 entries give 4 pages.
            return mEntries.isEmpty() ? 1 : mEntries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mEntries.isEmpty()) {
                imageView.setImageDrawable(mDefaultImage);
            } else {
                final AdEntry entry = mEntries.get(position);
                // The image is decoded at up to 1.5 times the container's measured size. For
                // example, a 400x200 container caps it at 600x300.
                Jara.with(getContext()).load(entry.img).into(imageView)
                        .maxSize(Math.round(container.getMeasuredWidth() * 1.5f),
                                Math.round(container.getMeasuredHeight() * 1.5f))
                        .execute();
                imageView.setTag(entry);
                // An entry with an empty link gets no click listener, so its page does not react
                // to taps.
                if (!TextUtils.isEmpty(entry.link)) {
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followEntryLink((AdEntry) v.getTag());
                        }
                    });
                }
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Called after notifyDataSetChanged. The untagged default page is dropped once entries
         * exist and stays at 0 otherwise. A tagged page keeps the index of its entry. AdEntry does
         * not override equals, so indexOf matches only the same object, and a fresh list from
         * setEntries drops every old page.
         */
        @Override
        public int getItemPosition(Object object) {
            View v = (View) object;
            if (v.getTag() == null) {
                return mEntries.size() > 0 ? POSITION_NONE : 0;
            } else {
                final AdEntry entry = (AdEntry) v.getTag();
                final int pos = mEntries.indexOf(entry);
                return pos != -1 ? pos : POSITION_NONE;
            }
        }

        /**
         * Replaces all entries; null leaves the list empty, which brings back the single default
         * page.
         */
        public void setEntries(List<AdEntry> entries) {
            mEntries.clear();
            if (entries != null) {
                mEntries.addAll(entries);
            }
            notifyDataSetChanged();
        }

        /**
         * Entries are saved as a Parcelable list in a Bundle so the pager can rebuild its pages
         * after a configuration change.
         */
        @Override
        public Parcelable saveState() {
            final Bundle state = new Bundle();
            state.putParcelableArrayList("entries", mEntries);
            return state;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state instanceof Bundle) {
                final ArrayList<AdEntry> entries = ((Bundle) state).getParcelableArrayList("entries");
                mEntries.clear();
                mEntries.addAll(entries);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * One ad: an image url and an optional tap-through link. Parcel order is img then link, and
     * the Parcel constructor must read in the same order that writeToParcel writes.
     */
    private static class AdEntry implements Parcelable {
        String link;
        String img;

        AdEntry(String img, String link) {
            this.img = img;
            this.link = link;
        }

        protected AdEntry(Parcel in) {
            img = in.readString();
            link = in.readString();
        }

        public static final Creator<AdEntry> CREATOR = new Creator<AdEntry>() {
            @Override
            public AdEntry createFromParcel(Parcel in) {
                return new AdEntry(in);
            }

            @Override
            public AdEntry[] newArray(int size) {
                return new AdEntry[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(link);
        }
    }

    /**
     * Fetches and parses the feed off the UI thread and delivers the result to mAdapter in
     * onPostExecute. As an inner class it reads the slider's mUrl and posts on the slider.
     */
    private class SyncAdsTask extends AsyncTask<Void, Void, List<AdEntry>> {

        private final Context mContext;

        SyncAdsTask(Context context) {
            mContext = context;
        }

        /**
         * Returns the parsed list, or null when there is neither a download nor a cache, or when
         * parsing fails. A missing app_link in any entry makes getString throw, so the whole
         * result becomes null. Entries with an empty img_link are skipped: of two entries where
         * one has "img_link":"", only one is kept.
         */
        @Override
        protected List<AdEntry> doInBackground(Void... params) {
            final SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE);
            String json = null;
            if (JsonUtils.isNetworkAvailable(mContext)) {
                json = JsonUtils.getJSONString(mUrl);
            }
            // Fall back to the last cached ads when nothing could be downloaded
            if (TextUtils.isEmpty(json)) {
                json = preferences.getString(PREF_ADS, null);
            }
            if (!TextUtils.isEmpty(json)) {
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    final JSONArray jsonArray = jsonObject.getJSONArray(ARRAY_FIELD_NAME);
                    final ArrayList<AdEntry> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonEntry = jsonArray.getJSONObject(i);
                        final String img = jsonEntry.getString(IMAGE_FIELD_NAME);
                        final String link = jsonEntry.getString(LINK_FIELD_NAME);
                        if (!TextUtils.isEmpty(img)) {
                            list.add(new AdEntry(img, link));
                        }
                    }
                    // Only a response that parses replaces the cache, so a failed download or an
                    // error page never wipes the last good copy.
                    preferences.edit().putString(PREF_ADS, json).apply();
                    return list;
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. Auto-advance starts and the dots appear only with more than one
         * page. One ad, or the default page alone, gives a count of 1 and hides the indicator.
         */
        @Override
        protected void onPostExecute(List<AdEntry> entries) {
            mAdapter.setEntries(entries);
            if (mAdapter.getCount() > 1) {
                postDelayed(mSwitchPageRunnable, SWITCH_PAGE_DELAY);
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Restarts the 5 s countdown each time scrolling settles, and cancels any pending switch while
     * a drag or settle is in progress, so a user swipe is never overtaken by the timer.
     */
    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                postDelayed(mSwitchPageRunnable, SWITCH_PAGE_DELAY);
            } else {
                removeCallbacks(mSwitchPageRunnable);
            }
        }
    };
}
