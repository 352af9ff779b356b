/*
 * Loads images named by URIs into ImageViews through one process-wide instance, with a memory
 * cache, a disk cache and a pool of reusable objects. A LoadRequest built by load() goes to
 * executeRequest, which either answers from the memory cache or attaches the request to a
 * FetchAndProcessTask that is shared by every request for the same uri-and-size key. The task
 * waits while paused, reads the disk cache, otherwise asks the first accepting Fetcher, applies
 * the Filter, stores the result in memory and posts the outcome to each attached request on the
 * main thread. Views carry an AsyncDrawable so a later load or cancel can find their pending
 * request, and shown resources are retained through mUsedResources until recycle releases them. A
 * task starts on a small executor and moves to the long-running one when the fetcher calls its
 * Rescheduler.
 */
package lib.dcalandria.jara;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.dcalandria.jara.cache.DiskCache;
import lib.dcalandria.jara.cache.MemoryCache;
import lib.dcalandria.jara.fetchers.ContentFetcher;
import lib.dcalandria.jara.fetchers.FileFetcher;
import lib.dcalandria.jara.fetchers.NetworkFetcher;
import lib.dcalandria.jara.handlers.BitmapHandler;
import lib.dcalandria.jara.utils.CacheUtils;
import androidx.appcompat.graphics.drawable.DrawableWrapper;
import lib.dcalandria.jara.utils.IoUtils;
import lib.dcalandria.jara.utils.ThreadUtils;

/**
 * Library for image loading and caching
 */
public final class Jara {
  private static final String TAG = "Jara";
  /**
   * Only used to size the two thread pools in the constructor.
   */
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  private static final boolean RESCHEDULING_ENABLED = true;

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile Jara sInstance = null;
  /**
   * Read only once, when the instance is first created, so options set after the first with() call
   * never reach the running instance.
   */
  private static Options sOptions = null;
  /**
   * Defaults give a memory cache of half the heap clamped to 32–64 MB, a 100 MB disk cache in the
   * "img" folder and an enabled pool.
   */
  private static Options sDefaultOptions;

  private final Context mContext;
  private final Resources mResources;
  private final Pool mResourcePool;

  private Executor mExecutor;
  private Executor mLongRunningExecutor;

  private static final Drawable sNullPlaceholder;

  private MemoryCache mMemoryCache;
  private DiskCache mDiskCache;

  private Drawable mDefaultPlaceholder;

  /**
   * Running tasks keyed by memory key, so concurrent requests for the same uri and size share one
   * fetch; every access synchronizes on the map itself.
   */
  private final LinkedHashMap<String, FetchAndProcessTask> mTasks = new LinkedHashMap<>();
  /**
   * Weak keys map each delivered resource to the memory key it was produced under; executeRequest
   * compares this to skip reloading a view that already shows that key.
   */
  private final WeakHashMap<Resource, String> mResourceKeys = new WeakHashMap<>();
  /**
   * View to the resource it shows and has retained; recycle(ImageView) uses it to release that
   * resource, and weak keys let dropped views vanish.
   */
  private final WeakHashMap<ImageView, Resource> mUsedResources = new WeakHashMap<>();

  /**
   * Copy-on-write so worker threads can iterate handlers and fetchers while new ones are added.
   */
  private final List<ResourceHandler> mResourceHandlers = new CopyOnWriteArrayList<>();
  private final List<Fetcher> mFetchers = new CopyOnWriteArrayList<>();

  private static final int CROSS_FADE_DURATION = 200;

  static {
    sDefaultOptions = new Options();
    sDefaultOptions.folder = "img";
    sDefaultOptions.memoryCacheEnabled = true;
    sDefaultOptions.memoryCacheSizeFactor = 0.5f;
    sDefaultOptions.memoryCacheMinSize = 32 * 1024 * 1024;
    sDefaultOptions.memoryCacheMaxSize = 64 * 1024 * 1024;
    sDefaultOptions.diskCacheEnabled = true;
    sDefaultOptions.diskCacheSize = 100 * 1024 * 1024;
    sDefaultOptions.poolEnabled = true;
    sNullPlaceholder = new ColorDrawable(Color.TRANSPARENT);
  }

  /**
   * Builds executors, caches, placeholder, pool and the built-in handler and fetchers from a
   * private copy of the options.
   */
  private Jara(Context context, Options options) {
    mContext = context.getApplicationContext();
    mResources = mContext.getResources();

    // Each executor gets 4 threads when there are more than 2 CPUs, otherwise 2.
    if (CPU_COUNT > 2) {
      mExecutor = Executors.newFixedThreadPool(4);
      mLongRunningExecutor = Executors.newFixedThreadPool(4);
    } else {
      mExecutor = Executors.newFixedThreadPool(2);
      mLongRunningExecutor = Executors.newFixedThreadPool(2);
    }

    if (options.memoryCacheEnabled) {
      // Example: 256 MB max heap times 0.5 gives 128 MB, above the 32 MB minimum, then clamped to
      // the 64 MB maximum; a 48 MB heap gives 24 MB, below the minimum, so no memory cache is
      // made.
      long size = Math.round(options.memoryCacheSizeFactor * Runtime.getRuntime().maxMemory());
      if (size < options.memoryCacheMinSize) {
        // Only the private copy of the options is changed, never the defaults or the caller's
        // object.
        options.memoryCacheEnabled = false;
      }

      if (options.memoryCacheEnabled) {
        // Capping at 1 GB before the int cast keeps the value within int range.
        if (size > 1024 * 1024 * 1024) { // 1GB limit
          size = 1024 * 1024 * 1024;
        }
        size = Math.min(options.memoryCacheMaxSize, (int) size);
        // An evicted entry's object goes to the pool only when its type is poolable and no view
        // still holds a reference.
        mMemoryCache = new MemoryCache((int) size) {
          @Override
          protected void onEntryRemoved(Resource value) {
            if (mResourcePool != null && value.isPoolable() && value.isRecyclable()) {
              mResourcePool.put(value.get());
            }
          }
        };
      }
    }

    if (options.diskCacheEnabled) {
      mDiskCache = new DiskCache.Builder(mContext)
          .withFolder(options.folder)
          .withSize(options.diskCacheSize)
          .build();
    }

    mDefaultPlaceholder = options.placeholder;
    // An explicit placeholder drawable wins over a resource id; a missing id (0) leaves the
    // transparent fallback.
    if (mDefaultPlaceholder == null && options.placeholderId > 0) {
      mDefaultPlaceholder = ResourcesCompat.getDrawable(mResources, options.placeholderId, null);
    }
    if (mDefaultPlaceholder == null)
      mDefaultPlaceholder = sNullPlaceholder;

    // Null when pooling is off; every user of mResourcePool checks for null or passes it on as
    // nullable.
    mResourcePool = options.poolEnabled ? new PoolImpl() : null;

    // Registration order matters: fetchResource and the handler loops pick the first match, so
    // these built-ins are tried before any added later.
    addResourceHandler(new BitmapHandler());

    addFetcher(NetworkFetcher.getDefault(mContext));
    addFetcher(FileFetcher.getDefault());
    addFetcher(ContentFetcher.getDefault(mContext));
  }

  /**
   * Set app-wide loader options
   *
   * @param options Loader options, or null if you want to reset
   *                back to the defaults
   */
  public static void setOptions(Options options) {
    // Replaces any earlier options, with only a warning; passing null makes getInstance fall back
    // to the defaults.
    synchronized (Jara.class) {
      if (sOptions != null) {
        Log.w(TAG, "Options already set!");
      }
      sOptions = options;
    }
  }

  public static Jara with(Context context) {
    return getInstance(context);
  }

  /**
   * Double-checked locking creates the singleton once, copying sOptions or the defaults so later
   * changes to them are not seen.
   */
  private static Jara getInstance(Context context) {
    if (sInstance == null) {
      synchronized (Jara.class) {
        if (sInstance == null) {
          Options options = new Options(sOptions != null ? sOptions : sDefaultOptions);
          sInstance = new Jara(context, options);
        }
      }
    }
    return sInstance;
  }

  /* Module for image fetching - DiskCache, FileFetcher, NetworkFetcher, etc */

  public interface Fetcher {
    boolean accept(Uri uri);

    String[] getSchemes();

    /**
     * The disk cache may be null when disabled and the pool is null when pooling is off; calling
     * the Rescheduler while on the short-task executor aborts this run so the task restarts on the
     * long-running executor.
     */
    Resource fetch(RequestOptions options,
                   @Nullable ProgressListener progressListener,
                   ResourceHandler handler,
                   DiskCache diskCache,
                   @Nullable Pool pool, Rescheduler rescheduler) throws Exception;

    void pause();

    void resume();
  }

  /**
   * Module for image write/read operations - Resource, ResourceHandler, etc
   *
   * @param <T> Resource's decorated object type
   */
  public interface ResourceHandler<T> {
    /**
     * Called with the request's maximum width and height; the pool, when present, offers reusable
     * objects.
     */
    Resource<T> load(InputStream is, int maxWidth, int maxHeight, @Nullable Pool pool) throws IOException;

    boolean save(OutputStream os, Resource<T> resource);

    /**
     * Used to pick a handler for a stream: the first handler whose check returns true loads it.
     */
    boolean check(InputStream byteSource) throws IOException;

    Class<? extends Resource<T>> getResourceClass();
  }

  /**
   * Wrapper class for all supported types in Jara.
   */
  public static abstract class Resource<V> {

    public abstract V get();

    public abstract Drawable getDrawable(Resources res);

    /**
     * Number of views holding this resource: retained when shown by LoadRequest.onComplete,
     * released by recycle, never below zero.
     */
    private int mRefCount;

    private WeakHashMap<ImageView, Drawable> mDrawables;

    public int getSize() {
      return 1;
    }

    public int getWidth() {
      return 1;
    }

    public int getHeight() {
      return 1;
    }

    /**
     * When true, memory-cache eviction hands get() to the pool instead, and recycle(ImageView)
     * never calls recycle().
     */
    protected boolean isPoolable() {
      return false;
    }

    public synchronized final void retain() {
      mRefCount++;
    }

    public synchronized final void release() {
      if (mRefCount > 0) {
        mRefCount--;
      }
    }

    /**
     * True once no view holds the resource; both pooling and recycle() require this.
     */
    private synchronized boolean isRecyclable() {
      return mRefCount == 0;
    }

    protected void recycle() {

    }

    protected void attachedToView(ImageView view) {

    }

    protected void detachedFromView(ImageView view) {

    }
  }

  public interface Filter {
    /**
     * Runs on the worker thread after loading and before memory caching, so the memory cache holds
     * the filtered result.
     */
    Resource filter(Resource resource, RequestOptions options, @Nullable Pool pool) throws Exception;
  }

  /**
   * Listeners
   */

  public interface OnCompleteListener {
    void onLoadComplete(Uri uri, Resource resource, boolean fromMemory);
  }

  public interface OnCancelListener {
    void onCancel(Uri uri);
  }

  public interface OnErrorListener {
    void onError(Uri uri, Throwable e);
  }

  public interface ProgressListener {
    void onProgress(Uri uri, float progress);
  }

  public static class Options {
    protected String folder;

    protected boolean memoryCacheEnabled;
    protected int memoryCacheMinSize;
    protected int memoryCacheMaxSize;
    protected float memoryCacheSizeFactor;
    protected boolean diskCacheEnabled;
    protected int diskCacheSize;
    protected boolean poolEnabled;

    protected @DrawableRes int placeholderId;
    protected Drawable placeholder;

    protected Options() {

    }

    /**
     * Copy constructor used by getInstance and Builder so neither the defaults nor the source
     * object are changed later.
     */
    protected Options(Options options) {
      this.folder = options.folder;
      this.memoryCacheEnabled = options.memoryCacheEnabled;
      this.memoryCacheMinSize = options.memoryCacheMinSize;
      this.memoryCacheMaxSize = options.memoryCacheMaxSize;
      this.memoryCacheSizeFactor = options.memoryCacheSizeFactor;
      this.diskCacheEnabled = options.diskCacheEnabled;
      this.diskCacheSize = options.diskCacheSize;
      this.poolEnabled = options.poolEnabled;
      this.placeholderId = options.placeholderId;
      this.placeholder = options.placeholder;
    }

    /**
     * Starts from a copy of the defaults, so unset fields keep their default values.
     */
    public static class Builder {
      private Options options;

      public Builder() {
        this.options = new Options(sDefaultOptions);
      }

      public Builder folder(String folder) {
        this.options.folder = folder;
        return this;
      }

      public Builder memoryCacheEnabled(boolean enabled) {
        this.options.memoryCacheEnabled = enabled;
        return this;
      }

      public Builder memoryCacheMaxSize(int maxSize) {
        this.options.memoryCacheMaxSize = maxSize;
        return this;
      }

      public Builder memoryCacheMinSize(int minSize) {
        this.options.memoryCacheMinSize = minSize;
        return this;
      }

      public Builder memoryCacheSizeFactor(float factor) {
        this.options.memoryCacheSizeFactor = factor;
        return this;
      }

      public Builder diskCacheEnabled(boolean enabled) {
        this.options.diskCacheEnabled = enabled;
        return this;
      }

      public Builder diskCacheSize(int size) {
        this.options.diskCacheSize = size;
        return this;
      }

      public Builder poolEnabled(boolean enabled) {
        this.options.poolEnabled = enabled;
        return this;
      }

      public Builder placeholder(@DrawableRes int placeholderId) {
        this.options.placeholderId = placeholderId;
        return this;
      }

      public Builder placeholder(Drawable placeholder) {
        this.options.placeholder = placeholder;
        return this;
      }

      /**
       * Returns the builder's own instance, so further builder calls after build still change it.
       */
      public Options build() {
        return this.options;
      }
    }
  }

  /**
   * Width and height default to Integer.MAX_VALUE, meaning no size limit, and both are part of the
   * memory key.
   */
  public class RequestOptions {
    public final Uri uri;
    public int width = Integer.MAX_VALUE;
    public int height = Integer.MAX_VALUE;
    public boolean addToMemCache = true;
    public boolean addToDiskCache = true;
    public Filter filter;

    private RequestOptions(Uri uri) {
      if (uri == null) {
        throw new NullPointerException();
      }
      this.uri = uri;
    }
  }

  public class EvictRequest {
    private final Uri uri;
    /**
     * Defaults match a load without maxSize, so a plain evict targets the entry of a plain load.
     */
    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;
    private boolean fromMemory = true;
    private boolean fromDisk = true;

    private EvictRequest(Uri uri) {
      this.uri = uri;
    }

    public EvictRequest maxSize(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public EvictRequest maxSize(int maxSize) {
      return maxSize(maxSize, maxSize);
    }

    public EvictRequest fromMemory(boolean enabled) {
      this.fromMemory = enabled;
      return this;
    }

    public EvictRequest fromDisk(boolean enabled) {
      this.fromDisk = enabled;
      return this;
    }

    /**
     * Cancels the running task for the key and removes the memory and/or disk entries as
     * configured.
     */
    public void execute() {
      evict(uri, width, height, fromMemory, fromDisk);
    }
  }

  public class LoadRequest {
    private final RequestOptions options;
    /**
     * Weak so a finished task can be collected; null until executeRequest attaches one.
     */
    private WeakReference<FetchAndProcessTask> task;
    /**
     * Held weakly so a pending request does not keep a discarded view alive.
     */
    private WeakReference<ImageView> view;

    private OnCompleteListener onCompleteListener;
    private OnCancelListener onCancelListener;
    private OnErrorListener onErrorListener;
    private ProgressListener progressListener;

    private Drawable placeholder;

    /**
     * Cross-fade length in milliseconds; 0 disables it.
     */
    private int crossFade = CROSS_FADE_DURATION;

    private LoadRequest(Uri uri) {
      this.options = new RequestOptions(uri);
      this.placeholder = mDefaultPlaceholder;
    }

    public LoadRequest into(ImageView view) {
      this.view = new WeakReference<>(view);
      return this;
    }

    public LoadRequest placeholder(@DrawableRes int placeholder) {
      this.placeholder = ResourcesCompat.getDrawable(mResources, placeholder, null);
      return this;
    }

    public LoadRequest placeholder(Drawable placeholder) {
      this.placeholder = placeholder;
      return this;
    }

    /**
     * Disabling sets 0; enabling restores the default only if currently 0, so a custom duration
     * set earlier is kept.
     */
    public LoadRequest crossFade(boolean enabled) {
      // If CrossFade disabled
      if (!enabled) {
        this.crossFade = 0;
      } else if (this.crossFade == 0) {
        this.crossFade = CROSS_FADE_DURATION;
      }
      return this;
    }

    public LoadRequest crossFade() {
      return crossFade(CROSS_FADE_DURATION);
    }

    public LoadRequest crossFade(int duration) {
      this.crossFade = duration;
      return this;
    }

    /**
     * Changes the memory key as well, so differently sized loads of one uri are cached and run
     * separately.
     */
    public LoadRequest maxSize(int width, int height) {
      options.width = width;
      options.height = height;
      return this;
    }

    public LoadRequest maxSize(int maxSize) {
      return maxSize(maxSize, maxSize);
    }

    public LoadRequest filter(Filter filter) {
      options.filter = filter;
      return this;
    }

    public LoadRequest addToMemoryCache(boolean enabled) {
      this.options.addToMemCache = enabled;
      return this;
    }

    public LoadRequest addToDiskCache(boolean enabled) {
      this.options.addToDiskCache = enabled;
      return this;
    }

    public LoadRequest onProgressListener(ProgressListener progressListener) {
      this.progressListener = progressListener;
      return this;
    }

    public LoadRequest onCompleteListener(OnCompleteListener onCompleteListener) {
      this.onCompleteListener = onCompleteListener;
      return this;
    }

    public LoadRequest onCancelListener(OnCancelListener onCancelListener) {
      this.onCancelListener = onCancelListener;
      return this;
    }

    public LoadRequest onErrorListener(OnErrorListener onErrorListener) {
      this.onErrorListener = onErrorListener;
      return this;
    }

    /**
     * Returns a future that is either already complete from the memory cache or tied to the shared
     * task.
     */
    public Future<Resource> execute() {
      return executeRequest(this);
    }

    private FetchAndProcessTask getTask() {
      return this.task != null ? this.task.get() : null;
    }

    public ImageView getView() {
      return this.view != null ? this.view.get() : null;
    }

    /**
     * Installs the placeholder wrapped in an AsyncDrawable so later loads and cancel(ImageView)
     * can find this request from the view.
     */
    private void onStart() {
      ImageView imageView = getView();
      if (imageView != null) {
        if (this.placeholder == null) {
          this.placeholder = sNullPlaceholder;
        }
        imageView.setImageDrawable(new AsyncDrawable(this.placeholder, this));
      }
    }

    /**
     * Posts delivery to the main thread; the view is read first because the weak reference may
     * clear at any time.
     */
    private void onComplete(final Resource resource, final boolean fromMemory) {
      final ImageView imageView = getView();
      if (imageView != null || onCompleteListener != null) {
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (imageView != null) {
              // Retained before recording in mUsedResources so the count matches the release done
              // by recycle(ImageView).
              resource.retain();
              mUsedResources.put(imageView, resource);
              // Results from memory appear at once; fetched results cross-fade from the
              // placeholder.
              setViewDrawable(imageView, resource.getDrawable(mResources),
                  placeholder,
                  fromMemory ? 0 : crossFade);
              resource.attachedToView(imageView);
            }
            if (onCompleteListener != null) {
              onCompleteListener.onLoadComplete(options.uri, resource, fromMemory);
              // Cleared after the call so each request reports completion once.
              onCompleteListener = null;
            }
          }
        });
      }
    }

    private void onCompletedInBackground(Resource resource) {
    }

    /**
     * The listener is checked again on the main thread because an earlier post may already have
     * used and cleared it.
     */
    private void notifyError(final Throwable error) {
      if (onErrorListener != null) {
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (onErrorListener != null) {
              onErrorListener.onError(options.uri, error);
              onErrorListener = null;
            }
          }
        });
      }
    }

    private void notifyCancel() {
      if (onCancelListener != null) {
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (onCancelListener != null) {
              onCancelListener.onCancel(options.uri);
              onCancelListener = null;
            }
          }
        });
      }
    }

    /**
     * Unlike the other listeners this one is not cleared, since progress is reported many times.
     */
    private void publishProgress(final float progress) {
      if (progressListener != null) {
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (progressListener != null) {
              progressListener.onProgress(options.uri, progress);
            }
          }
        });
      }
    }

    /**
     * Detaches this request from its shared task; the fetch stops only if no other request
     * remains.
     */
    public void cancel(boolean mayInterruptIfRunning) {
      FetchAndProcessTask task = getTask();
      if (task != null) {
        task.cancelRequest(this, mayInterruptIfRunning);
        this.task = null;
      }
    }
  }

  /**
   * Placeholder wrapper that links a view back to its pending request, held weakly so a finished
   * request can be collected.
   */
  private static class AsyncDrawable extends DrawableWrapper {
    private WeakReference<LoadRequest> mRequest;

    AsyncDrawable(Drawable drawable, LoadRequest request) {
      super(drawable);
      mRequest = new WeakReference<>(request);
    }

    synchronized LoadRequest getRequest() {
      return mRequest != null ? mRequest.get() : null;
    }

    /**
     * Clears the link so the same request cannot be found and cancelled twice through the view.
     */
    synchronized LoadRequest getRequestAndReset() {
      LoadRequest r = getRequest();
      mRequest = null;
      return r;
    }
  }

  public void pause() {
    pauseTasks(true);
  }

  public void resume() {
    pauseTasks(false);
  }

  private final Object mPauseWorkLock = new Object();

  protected boolean mPauseWork = false;

  /**
   * Workers block in doInBackground while mPauseWork is true; resuming wakes them all.
   */
  private void pauseTasks(boolean pause) {
    if (pause != mPauseWork) {
      synchronized (mPauseWorkLock) {
        mPauseWork = pause;

        // Notify all blocked threads
        if (!mPauseWork) {
          mPauseWorkLock.notifyAll();
        }
      }
    }
  }

  public LoadRequest load(String url) {
    return load(Uri.parse(url));
  }

  public LoadRequest load(Uri uri) {
    return new LoadRequest(uri);
  }

  public EvictRequest evict(String url) {
    return evict(Uri.parse(url));
  }

  public EvictRequest evict(Uri uri) {
    return new EvictRequest(uri);
  }

  /**
   * Builds the path from the disk key plus ".0" whether or not the file exists; null when the disk
   * cache is off.
   */
  public File getCachedFile(Uri uri) {
    if (mDiskCache != null) {
      String key = getDiskCacheKey(uri);
      return new File(mDiskCache.getFolder(), key + ".0");
    }
    return null;
  }

  public File getCachedFile(String url) {
    return getCachedFile(Uri.parse(url));
  }

  /**
   * The memory key uses the given size, but the disk key uses only the uri, so disk removal
   * affects every size of that uri.
   */
  private void evict(Uri uri, int width, int height, boolean fromMemory, boolean fromDisk) {
    String key = getMemoryCacheKey(uri, width, height);

    // Cancel current task (and load request) if it's running
    synchronized (mTasks) {
      FetchAndProcessTask task = mTasks.get(key);
      if (task != null) {
        // FutureTask.cancel runs done() on this thread, which may already remove the key; the
        // explicit remove then does nothing.
        task.cancel(true);
        mTasks.remove(key);
      }
    }

    if (fromMemory && mMemoryCache != null) {
      mMemoryCache.remove(key);
    }

    if (fromDisk && mDiskCache != null) {
      mDiskCache.remove(getDiskCacheKey(uri));
    }
  }

  /**
   * Cancel all jobs
   */
  public void cancelAll() {
    // The values are copied first because cancelling runs done() synchronously, and done() removes
    // entries from mTasks under the same, reentrant lock.
    synchronized (mTasks) {
      List<FetchAndProcessTask> tasks = new ArrayList<>(mTasks.values());
      for (FetchAndProcessTask task : tasks)
        task.cancel(true);
      mTasks.clear();
    }
  }

  /**
   * Cancel current ImageView request
   *
   * @param view ImageView
   */
  public void cancel(ImageView view) {
    // A pending load is cancelled through its AsyncDrawable; otherwise the resource already shown
    // is released.
    Drawable drawable = view.getDrawable();
    if (drawable instanceof AsyncDrawable) {
      AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
      LoadRequest request = asyncDrawable.getRequestAndReset();
      if (request != null) {
        request.cancel(true);
      }
    } else {
      recycle(view);
    }
  }

  public void recycle(Resource resource) {
    resource.release();
  }

  /**
   * Releases the view's retained resource and lets it know it left the view; a non-poolable
   * resource is recycled once no view holds it.
   */
  public void recycle(ImageView view) {
    if (view != null) {
      Resource resource = mUsedResources.get(view);
      if (resource != null) {
        mUsedResources.remove(view);
        resource.release();
        resource.detachedFromView(view);
        if (!resource.isPoolable() && resource.isRecyclable()) {
          resource.recycle();
        }
      }
    }
  }

  public void addResourceHandler(ResourceHandler handler) {
    mResourceHandlers.add(handler);
  }

  /**
   * A duplicate scheme only logs a warning and the fetcher is still added, but fetchResource uses
   * the first fetcher that accepts a uri.
   */
  public void addFetcher(Fetcher fetcher) {
    String[] newSchemes = fetcher.getSchemes();

    for (Fetcher f : mFetchers) {
      String[] oldSchemes = f.getSchemes();
      for (String n : newSchemes) {
        for (String o : oldSchemes)
          if (n.equalsIgnoreCase(o)) {
            Log.w(TAG, "Scheme \"" + n + "\" already registered!");
          }
      }
    }

    mFetchers.add(fetcher);
  }

  /**
   * Cases fall through on purpose: UI_HIDDEN flushes the disk cache and then does everything
   * below, the critical levels clear the memory cache and pool, BACKGROUND and MODERATE clear only
   * the pool.
   */
  public void onTrimMemory(int level) {
    switch (level) {
      case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
        flush();
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
      case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
        if (mMemoryCache != null)
          mMemoryCache.clean();
      case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
      case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
        if (mResourcePool != null)
          mResourcePool.clean();
        break;
    }
  }

  public void cleanMemory() {
    if (mMemoryCache != null) {
      mMemoryCache.clean();
    }

    if (mResourcePool != null) {
      mResourcePool.clean();
    }
  }

  public void flush() {
    if (mDiskCache != null) {
      mDiskCache.flush();
    }
  }

  /**
   * Thrown by the task's Rescheduler to end a run on the short-task executor so done() can restart
   * it on the long-running one.
   */
  public interface Rescheduler {
    void reschedule() throws RescheduleException;
  }

  private static class RescheduleException extends Exception {

  }

  /**
   * Store of reusable objects: get returns an instance of the class that the callback accepts, and
   * put offers one back.
   */
  public interface Pool {
    <V> V get(Class<V> klazz, Callback<V> callback);

    void put(Object value);

    void clean();

    interface Callback<V> {
      boolean isReusable(V value);
    }
  }

  /**
   * Class to manage requests for a ImageView's data
   */
  private class FetchAndProcessTask implements Future<Resource>, ProgressListener {

    /**
     * Shared by every LoadRequest in mRequestList; all callback loops synchronize on that set.
     */
    private final RequestOptions mOptions;
    private final Set<LoadRequest> mRequestList = new HashSet<>();
    /**
     * 0 means running on mExecutor, 1 on mLongRunningExecutor; the Rescheduler acts only for 0.
     */
    private volatile int mExecutorType;
    private FutureTask<Resource> mFutureTask;
    private boolean mIsCanceled;
    private boolean mIsDone;
    private final Object mDoneLock = new Object();
    /**
     * Set by the Rescheduler before it throws, so done() restarts the task instead of finishing
     * it.
     */
    private volatile boolean mReschedule;

    FetchAndProcessTask(RequestOptions options) {
      this.mOptions = options;
    }

    synchronized void addRequest(LoadRequest request) {
      if (request != null) {
        synchronized (mRequestList) {
          mRequestList.add(request);
        }
      }
    }

    /**
     * When the last request leaves, the whole task is cancelled and this request gets no
     * notifyCancel here; otherwise only this request is told while the fetch continues for the
     * others.
     */
    synchronized void cancelRequest(LoadRequest request, boolean mayInterruptIfRunning) {
      if (request != null) {
        // Remove current request
        synchronized (mRequestList) {
          mRequestList.remove(request);
          if (mRequestList.isEmpty()) {
            cancel(mayInterruptIfRunning);
            return;
          }
        }
        request.notifyCancel();
      }
    }

    /**
     * Cancelling the FutureTask triggers done(), which sets mIsCanceled and notifies the requests.
     */
    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
      return mFutureTask != null && mFutureTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
      return mIsCanceled;
    }

    @Override
    public boolean isDone() {
      return mIsDone;
    }

    /**
     * Blocks on mDoneLock until done() sets mIsDone, then returns the FutureTask result or throws
     * its ExecutionException.
     */
    @Override
    public Resource get() throws InterruptedException, ExecutionException {
      if (!isDone()) {
        synchronized (mDoneLock) {
          if (!isDone()) {
            mDoneLock.wait();
          }
        }
      }
      return mFutureTask != null ? mFutureTask.get() : null;
    }

    @Override
    public Resource get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException,
        TimeoutException {
      if (!isDone()) {
        synchronized (mDoneLock) {
          if (!isDone()) {
            mDoneLock.wait(unit.toMillis(timeout));
          }
        }
      }
      return mFutureTask != null ? mFutureTask.get(timeout, unit) : null;
    }

    /**
     * Called first with mExecutor and again with mLongRunningExecutor on reschedule; the executor
     * identity sets mExecutorType.
     */
    synchronized void executeOnExecutor(Executor executor) {
      if (executor == mExecutor) {
        mExecutorType = 0;
      } else if (executor == mLongRunningExecutor) {
        mExecutorType = 1;
      }

      mReschedule = false;

      // A new FutureTask is made only when none exists or the previous one ended, so calling this
      // while it runs changes only the executor type.
      if (mFutureTask == null || mFutureTask.isDone()) {
        mFutureTask = new FutureTask<Resource>(new Callable<Resource>() {
          @Override
          public Resource call() throws Exception {
            return doInBackground();
          }
        }) {

          @Override
          protected void done() {
            FetchAndProcessTask.this.done();
          }
        };

        executor.execute(mFutureTask);
      }
    }

    /**
     * Pipeline order: wait while paused, disk cache, fetch, filter, memory cache, background
     * notification; a cancelled result becomes null.
     */
    public Resource doInBackground() throws Exception {
      Resource resource = null;

      // Wait if we are paused
      synchronized (mPauseWorkLock) {
        while (mPauseWork && !isCancelled()) {
          try {
            mPauseWorkLock.wait();
          } catch (InterruptedException ignored) {
          }
        }
      }

      // 1) Check if is somewhere in the DiskCache
      if (!isCancelled() && mDiskCache != null) {
        InputStream in = null;
        try {
          in = mDiskCache.get(getDiskCacheKey(mOptions));
          if (in != null) {
            // A stream no handler accepts gives null, so the resource is fetched from its source
            // instead.
            resource = loadResourceFromCache(in, mOptions.width, mOptions.height);
          }
        } finally {
          IoUtils.closeSilently(in);
        }
      }

      // 2) Fetch it from its source
      if (!isCancelled() && resource == null) {
        // The task is its own progress listener, forwarding progress to every attached request.
        resource = fetchResource(mOptions, this, new Rescheduler() {
          @Override
          public void reschedule() throws RescheduleException {
            // On the long-running executor this is a no-op, so the fetcher simply continues.
            if (mExecutorType == 0) {
              mReschedule = true;
              throw new RescheduleException();
            }
          }
        });
      }

      // 3) Apply filters
      if (!isCancelled() && resource != null) {
        if (mOptions.filter != null) {
          // The pool is passed so the filter can reuse objects.
          resource = mOptions.filter.filter(resource, mOptions, mResourcePool);
        }
      }

      // 4) Cache image in the memory
      if (!isCancelled() && resource != null) {
        if (mMemoryCache != null && mOptions.addToMemCache) {
          String memKey = getMemoryCacheKey(mOptions);
          // Stored under the uri-and-size key so later requests of the same size hit memory in
          // executeRequest.
          mMemoryCache.put(memKey, resource);
        }
      }

      // 5) Notify all listeners that are completed in the background
      if (!isCancelled() && resource != null) {
        synchronized (mRequestList) {
          for (LoadRequest r : mRequestList) {
            r.onCompletedInBackground(resource);
          }
        }
      }

      // Discard the result if cancelled
      if (isCancelled())
        resource = null;

      return resource;
    }

    /**
     * Called by the FutureTask on completion, cancellation or failure, in whichever thread caused
     * it.
     */
    void done() {
      if (mReschedule) {
        rescheduleTask(this);
      } else {
        synchronized (mDoneLock) {
          mIsDone = true;
          // Cancellation state comes from the FutureTask; doInBackground reads it through
          // isCancelled.
          mIsCanceled = mFutureTask.isCancelled();
          mDoneLock.notifyAll();
        }

        synchronized (mTasks) {
          String key = getMemoryCacheKey(mOptions);
          // Removes the entry only if it is still this task, since executeRequest may already have
          // put a new task under the key once this one counted as done.
          if (mTasks.get(key) == this) {
            mTasks.remove(key);
          }
        }

        if (isCancelled()) {
          onCancel();
        } else {
          try {
            // Returns at once because mIsDone is already set.
            Resource resource = get();
            if (resource != null) {
              // Records the key first so a view showing this resource is later recognised in
              // executeRequest.
              onTaskCompleted(this, resource);
              onComplete(resource);
            }
          } catch (InterruptedException e) {
            onCancel();
          } catch (ExecutionException e) {
            onError(e.getCause());
          }
        }
      }
    }

    /**
     * Always delivered as not from memory, so views cross-fade.
     */
    void onComplete(final Resource resource) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          synchronized (mRequestList) {
            for (LoadRequest r : mRequestList) {
              r.onComplete(resource, false);
            }
          }
        }
      });
    }

    void onCancel() {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          synchronized (mRequestList) {
            for (LoadRequest r : mRequestList) {
              r.notifyCancel();
            }
          }
        }
      });
    }

    void onError(final Throwable th) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          synchronized (mRequestList) {
            for (LoadRequest r : mRequestList) {
              r.notifyError(th);
            }
          }
        }
      });
    }

    @Override
    public void onProgress(Uri uri, float progress) {
      publishProgress(uri, progress);
    }

    private void publishProgress(Uri uri, final float progress) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          synchronized (mRequestList) {
            for (LoadRequest r : mRequestList) {
              r.publishProgress(progress);
            }
          }
        }
      });
    }
  }

  /**
   * Restarts the task on the long-running executor, where further Rescheduler calls do nothing.
   */
  private void rescheduleTask(FetchAndProcessTask task) {
    task.executeOnExecutor(mLongRunningExecutor);
  }

  /**
   * Wraps the cross-fade placeholder and reports the loaded image's size as its own, so both
   * TransitionDrawable layers share one intrinsic size.
   */
  private static class PlaceHolderDrawable extends DrawableWrapper {
    private final int mWidth;
    private final int mHeigth;
    private boolean mOverrideBounds;
    private boolean mBoundsChanged;

    public PlaceHolderDrawable(Drawable placeholder, int width, int height) {
      super(placeholder);
      mWidth = width;
      mHeigth = height;
      // Only a placeholder with its own positive size is letterboxed in draw; size-less ones take
      // bounds as given.
      mOverrideBounds = placeholder.getIntrinsicHeight() > 0 && placeholder.getIntrinsicWidth() > 0;
    }

    @Override
    public int getIntrinsicWidth() {
      return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
      return mHeigth;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
      if (mOverrideBounds) {
        // mark bounds as dirty
        mBoundsChanged = true;
      } else {
        super.onBoundsChange(bounds);
      }
    }

    @Override
    public void draw(Canvas canvas) {
      // Example: clip 400x200 with a 100x100 placeholder gives r = (400/100)/(200/100) = 2, so w =
      // 200, d = 100 and bounds become left 100, right 300, a centred square.
      if (mBoundsChanged) {
        // Reconstructing bounds according to image source size
        final Drawable wrappedDrawable = getWrappedDrawable();
        Rect bounds = canvas.getClipBounds();
        if (bounds.width() == 0 || bounds.height() == 0) {
          // Canvas bounds have not been set - using canvas sizes
          bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        // Ratio of the scale factors along each axis; above 1 the bounds are too wide, below 1 too
        // tall, equal to 1 untouched.
        float r = ((float) bounds.width() / wrappedDrawable.getIntrinsicWidth()) /
            ((float) bounds.height() / wrappedDrawable.getIntrinsicHeight());
        // check the aspect ratios
        if (r > 1) {
          int w = (bounds.height() * wrappedDrawable.getIntrinsicWidth()) / wrappedDrawable.getIntrinsicHeight();
          int d = (bounds.width() - w) / 2;
          bounds.left += d;
          bounds.right -= d;
        } else if (r < 1) {
          int h = (bounds.width() * wrappedDrawable.getIntrinsicHeight()) / wrappedDrawable.getIntrinsicWidth();
          int d = (bounds.height() - h) / 2;
          bounds.top += d;
          bounds.bottom -= d;
        }

        wrappedDrawable.setBounds(bounds);
        // Bounds changed applied
        mBoundsChanged = false;
      }
      // Drawing using the standard super implementation
      super.draw(canvas);
    }
  }

  private String getResourceKey(Resource resource) {
    String key = null;
    if (resource != null) {
      synchronized (mResourceKeys) {
        key = mResourceKeys.get(resource);
      }
    }
    return key;
  }

  private void putResourceKey(Resource resource, String key) {
    if (resource != null && key != null) {
      synchronized (mResourceKeys) {
        mResourceKeys.put(resource, key);
      }
    }
  }

  /**
   * Order: skip if the view already shows this key, follow a duplicate pending request, cancel the
   * view's old work, try memory, else join or start a task.
   */
  private Future<Resource> executeRequest(LoadRequest request) {
    Future<Resource> future = null;
    String key = getMemoryCacheKey(request);
    Resource resource = null;

    ImageView imageView = request.getView();
    if (imageView != null) {
      resource = mUsedResources.get(imageView);
      if (resource != null) {
        // The recorded key includes size, so the same uri at another size is loaded again.
        if (key.equals(getResourceKey(resource))) {
          // Current ImageView contains the correct image
          return new ResourceFuture(resource);
        }
      }

      LoadRequest currentRequest = requestFromView(imageView);
      if (currentRequest != null) {
        // The view's pending request already has this key and its task still runs. The new request
        // is dropped, and the returned future follows the earlier one. A request that failed or
        // was cancelled is loaded again.
        FetchAndProcessTask currentTask = currentRequest.getTask();
        if (key.equals(getMemoryCacheKey(currentRequest)) && currentTask != null && !currentTask.isDone()) {
          // Duplicate request
          return new ResourceFuture(currentRequest);
        }
      }

      // Cancel any pending request for image view
      cancel(imageView);

      if (request.placeholder == null)
        request.placeholder = sNullPlaceholder;

      // Replaces any AsyncDrawable so the cancelled request is no longer reachable from the view.
      imageView.setImageDrawable(request.placeholder);
    }

    // Try to get image from memory cache
    if (mMemoryCache != null) {
      // A hit is delivered through the main thread with fromMemory true and no cross-fade.
      resource = mMemoryCache.get(key);
      if (resource != null) {
        request.onComplete(resource, true);
        future = new ResourceFuture(resource);
      }
    }

    if (resource == null) {
      synchronized (mTasks) {
        boolean created = false;
        FetchAndProcessTask task = mTasks.get(key);
        // A finished task cannot take new requests, so a new one replaces it under the key.
        if (task == null || task.isDone()) {
          task = new FetchAndProcessTask(request.options);
          mTasks.put(key, task);
          created = true;
        }
        task.addRequest(request);
        request.task = new WeakReference<>(task);
        // Runs under the mTasks lock before the task starts, so the AsyncDrawable is in place
        // before any result can arrive.
        request.onStart();
        // Start task
        if (created) {
          task.executeOnExecutor(mExecutor);
        }
        future = new ResourceFuture(request);
      }
    }

    return future;
  }

  /**
   * Fetch resource with the first fetcher that accepts its uri
   */
  private Resource fetchResource(RequestOptions options,
                                 @Nullable ProgressListener progressAdapter,
                                 Rescheduler rescheduler) throws Exception {
    // Picks the first registered fetcher whose accept returns true; with none the result is null
    // and no resource is delivered.
    Fetcher fetcher = null;
    for (Fetcher f : mFetchers) {
      if (f.accept(options.uri)) {
        fetcher = f;
        break;
      }
    }

    // Fetchers receive the composite handler, so they can load and save any type a registered
    // handler supports.
    return fetcher != null ? fetcher.fetch(options, progressAdapter,
        mHandlerWrapper, mDiskCache, mResourcePool, rescheduler) : null;
  }

  /**
   * Returns the first handler's load whose check passes, or null when none matches.
   */
  private Resource loadResourceFromCache(InputStream inputStream, int maxWidth, int maxHeight) throws IOException {
    for (ResourceHandler h : mResourceHandlers) {
      if (h.check(inputStream)) {
        return h.load(inputStream, maxWidth, maxHeight, mResourcePool);
      }
    }
    return null;
  }

  /**
   * Returns memory Key for the request
   */
  private String getMemoryCacheKey(RequestOptions options) {
    return getMemoryCacheKey(options.uri, options.width, options.height);
  }

  /**
   * Format is uri#maxWidth#maxHeight; a load without maxSize gives uri#2147483647#2147483647.
   */
  private String getMemoryCacheKey(Uri uri, int maxWidth, int maxHeight) {
    StringBuilder builder = new StringBuilder();
    builder.append(uri.toString());
    builder.append('#');
    builder.append(maxWidth);
    builder.append('#');
    builder.append(maxHeight);
    return builder.toString();
  }

  private String getMemoryCacheKey(LoadRequest request) {
    return getMemoryCacheKey(request.options);
  }

  /**
   * Returns disk key for the request
   */
  private String getDiskCacheKey(Uri uri) {
    // Only the uri is hashed, so all sizes of one uri share a single disk entry and are scaled on
    // load.
    return CacheUtils.hashKeyForDisk(uri.toString());
  }

  private String getDiskCacheKey(RequestOptions options) {
    return getDiskCacheKey(options.uri);
  }

  private String getDiskCacheKey(LoadRequest request) {
    return getDiskCacheKey(request.options);
  }

  /**
   * Returns the request still linked from the view's AsyncDrawable, or null for any other drawable
   * or a cleared link.
   */
  private static LoadRequest requestFromView(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        return ((AsyncDrawable) drawable).getRequest();
      }
    }
    return null;
  }

  private static Resource resourceFromView(ImageView view) {
    return null;
  }

  /**
   * With crossFade 0 the drawable is set directly; otherwise the placeholder fades into the image
   * over crossFade milliseconds.
   */
  private static void setViewDrawable(ImageView view, Drawable drawable, Drawable placeholder, int crossFade) {
    if (drawable != null) {
      if (crossFade > 0) {
        // If not placeholder defined use a transparent drawable instead
        if (placeholder == null)
          placeholder = new ColorDrawable(Color.TRANSPARENT);

        // Clone placeholder drawable
        Drawable.ConstantState constantState = placeholder.getConstantState();
        // A new mutated copy from the constant state keeps bound changes off the shared
        // placeholder used by other views.
        Drawable placeholderWrapper = new PlaceHolderDrawable(constantState == null ? placeholder :
            constantState.newDrawable().mutate(),
            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        final TransitionDrawable td =
            new TransitionDrawable(new Drawable[]{placeholderWrapper, drawable});

        view.setImageDrawable(td);

        // Cross-fade hides the placeholder as the image appears, instead of drawing the image over
        // it.
        td.setCrossFadeEnabled(true);
        td.startTransition(crossFade);
      } else {
        view.setImageDrawable(drawable);
      }
    }
  }

  /**
   * Ties the resource to its memory key for the same-image check in executeRequest.
   */
  private void onTaskCompleted(FetchAndProcessTask task, Resource resource) {
    String key = getMemoryCacheKey(task.mOptions);
    putResourceKey(resource, key);
  }

  /**
   * Composite handler over mResourceHandlers that is passed to fetchers.
   */
  private final ResourceHandler mHandlerWrapper = new ResourceHandler() {
    @Override
    public boolean check(InputStream is) throws IOException {
      for (ResourceHandler h : mResourceHandlers) {
        if (h.check(is)) {
          return true;
        }
      }
      return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean save(OutputStream out, Resource resource) {
      for (ResourceHandler h : mResourceHandlers) {
        // Matches the exact runtime class, so a subclass of a handler's resource class is not
        // saved.
        if (h.getResourceClass().equals(resource.getClass())) {
          return h.save(out, resource);
        }
      }
      return false;
    }

    @Override
    public Resource load(InputStream is, int maxWidth, int maxHeight, @Nullable Pool pool) throws IOException {
      Resource resource = null;
      for (ResourceHandler h : mResourceHandlers) {
        if (h.check(is)) {
          resource = h.load(is, maxWidth, maxHeight, pool);
          break;
        }
      }
      return resource;
    }

    @Override
    public Class<? extends Resource> getResourceClass() {
      return Resource.class;
    }
  };


  /**
   * Soft references let the runtime reclaim pooled objects under memory pressure; cleared ones are
   * dropped during get.
   */
  private class PoolImpl implements Pool {
    private final Set<SoftReference> pool = Collections.synchronizedSet(new HashSet<SoftReference>());

    @SuppressWarnings("unchecked")
    @Override
    public <V> V get(Class<V> klazz, Callback<V> callback) {
      // Iterating a synchronized set requires holding its lock, which also makes find-and-remove
      // atomic.
      synchronized (pool) {
        Iterator<SoftReference> iterator = pool.iterator();
        Object o;
        while (iterator.hasNext()) {
          o = iterator.next().get();
          if (o == null) {
            iterator.remove();
            continue;
          }
          if (klazz.isInstance(o)) {
            if (callback.isReusable((V) o)) {
              iterator.remove();
              return (V) o;
            }
          }
        }
      }
      return null;
    }

    @Override
    public void put(Object value) {
      pool.add(new SoftReference<>(value));
    }

    @Override
    public void clean() {
      pool.clear();
    }
  }

  /**
   * Either already holds a resource (memory hit or same image) or follows the shared task of one
   * request.
   */
  private class ResourceFuture implements Future<Resource> {
    private Resource mResource;

    private LoadRequest mRequest;
    private FetchAndProcessTask mTask;
    private AtomicBoolean mCancelled;

    ResourceFuture(Resource resource) {
      mResource = resource;
    }

    ResourceFuture(LoadRequest request) {
      mRequest = request;
      mTask = request.getTask();
      mCancelled = new AtomicBoolean(false);
    }

    /**
     * A completed resource cannot be cancelled; otherwise only this request leaves the task.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      if (mResource != null)
        return false;
      mCancelled.set(true);
      mTask.cancelRequest(mRequest, mayInterruptIfRunning);
      return true;
    }

    @Override
    public boolean isCancelled() {
      if (mResource != null)
        return false;
      return mCancelled.get();
    }

    @Override
    public boolean isDone() {
      if (mResource != null)
        return true;
      // Done when the shared task is done, whichever request caused it.
      return mTask.isDone();
    }

    @Override
    public Resource get() throws InterruptedException, ExecutionException {
      if (mResource != null)
        return mResource;
      return mTask.get();
    }

    @Override
    public Resource get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException,
        TimeoutException {
      if (mResource != null)
        return mResource;
      return mTask.get(timeout, unit);
    }
  }
}
