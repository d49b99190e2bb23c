/*
 * Fetches JavaScript text by URL on one background thread shared by all instances, looking first
 * in a process-wide in-memory map of soft references, then in a per-key file in a private app
 * directory, and finally over HTTP GET. Whatever is found or downloaded goes to the instance's
 * listener on that worker thread and is never returned to the caller. Downloads are stored on disk
 * through a temporary file and then in memory, and disk hits are copied into memory. The
 * constructor registers the instance with CacheManager and ServerConfigurationService. release()
 * removes the configuration registration, clears the context and listener, and stops the shared
 * thread.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * This class represents JavaScript Cache functionality.
 * It resolves and caches JavaScript by request in in-memory and in disc.
 * In addition it uses special thread for web requests.<br/>
 * I. <EM>Caching guidelines:</EM>
 * <ul>
 *   <li>Only non-empty content with a non-null key is cached</li>
 *   <li>First JavaScript cache will look in in-memory cache otherwise in disc cache otherwise at web</li>
 * </ul>
 * II. <EM>Cache clean up strategy:</EM>
 * <ul>
 * <li>In-memory cache keeps values in soft references, so they live until the garbage collector clears them</li>
 * </ul>
 * In general nothing should call this class methods directly, use CacheManager for global control
 * of caching process
 *
 * @see CacheManager
 * @see ICache
 */
final class JavaScriptCache implements ICache<Void>,
		IServerConfigurable {
    /**
     * Receives the resources that the {@link JavaScriptCache} loads.
     */
    interface IResourceListener {
        /**
         * @param resource the resource, or null when it could not be loaded
         */
        void onResourceLoaded(String resource);
    }

    /**
     * Name passed to Context.getDir, which opens or creates a private directory for it; every
     * cache file lives there, named by the decimal hashCode of its key.
     */
    private static final String JAVA_SCRIPT_CACHE_DIR = "JavaScriptCache";
    private static final String TAG = "JavaScriptCache";
    /**
     * Charset name used both to decode HTTP bodies and to read and write cache files, so disk
     * content round-trips in the same encoding.
     */
    private static final String UTF8 = "utf8";

    /**
     * Static, so every instance shares one map keyed by URL. It is a plain HashMap: within this
     * class, getFromCache and putToCache are reached only from tasks on the single worker thread.
     * Entries whose soft reference was cleared stay in the map and simply read back as null.
     */
    private static final Map<String, Reference<String>> CACHE =
            new HashMap<String, Reference<String>>();
    static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Instance of worker queue to use for caching tasks.
     */
    private static volatile ExecutorService sWorkerQueue;
    /**
     * Reference to resource listener used to notify about arrived resources.
     */
    volatile IResourceListener mResourceListener;
    /**
     * Current application context, null once released.
     */
    private volatile Context mContext;

    /**
     * Constructor.
     *
     * @param currentContext
     *            current application context to use it for file manipulations
     * @param listener
     *            not null listener to notify back when resource is loaded
     */
    JavaScriptCache(Context currentContext, IResourceListener listener) {
        mContext = currentContext;
        // The executor is static and is created only when none exists, so all instances queue onto
        // the same single thread and their loads run strictly one after another; after release()
        // sets it to null, the next constructor creates a new one.
        if (sWorkerQueue == null) {
            sWorkerQueue = Executors.newSingleThreadExecutor();
        }
        // Rejected here because tasks deliver their only result through the listener; the field
        // becomes null only through release().
        Utils.checkNotNull(listener, "Resource listener can not be null");
        mResourceListener = listener;
        // Registration makes the instance reachable from CacheManager, which the class comment
        // names as the place for global cache control.
        CacheManager.registerCache(this);
        ServerConfigurationService.addRecipient(this);
    }

    /**
     * {@inheritDoc}
     * <br/>
     * In the background will be started caching process
     * @see #loadFromWeb(String)
     * @see #getFromCache(String)
     */
    public Void getResource(final String key) {
        // sWorkerQueue is null once release() has run; the call then does nothing and the listener
        // is never called. The return value is always null because the content arrives only
        // through the listener.
        if (sWorkerQueue != null) {
            sWorkerQueue.execute(new Runnable() {
                public void run() {
                    // Example: the first request for a URL misses memory and disk, downloads,
                    // stores and notifies; a second request for the same URL finds it in memory,
                    // or on disk if the soft reference was cleared, and sends no HTTP request.
                    String value = getFromCache(key);
                    if (value == null) {
                        // If the download fails, value stays null, putToCache stores nothing, and
                        // the listener receives null.
                        value = loadFromWeb(key);
                        // thread safety because of
                        // only one thread works with cache at the same time
                        putToCache(key, value);
                    }
                    // the cache may have been released while this task ran
                    final IResourceListener listener = mResourceListener;
                    // The volatile field is read once into a local, so the null check and the call
                    // use the same object even if release() clears the field in between.
                    if (listener != null) {
                        listener.onResourceLoaded(value);
                    }
                }
            });
        }
        return null;
    }

    /**
     * Retrieves previously cached string content by given key.
     * This method search at in-memory cache and then at in-disc cache if needs.<br>
     * Note that this method works synchronously, so from the code perspective it can easily
     * block application, but it will never called from UI thread
     *
     * @param key
     *            string that can be used as cached resource key
     * @return cached content from in-memory cache if it still in there,
     * in-disc cache if the file exists or <code>null</code> otherwise
     */
    String getFromCache(String key) {
        // The lookup order is memory first, then disk; only the caller in getResource goes to the
        // web.
        String value = lookUpInMemoryCache(key);
        if (value == null) {
            value = lookUpInDiscCache(key);
            // A disk hit is copied into memory so the next lookup skips the file read; a disk miss
            // passes null, which putInMemoryCache ignores.
            putInMemoryCache(key, value);
        }
        return value;
    }

    /**
     * Puts given value to in-memory and to in-disc cache.
     * Note that <code>null</code> or empty values are not cached
     * @param key key to use
     * @param value value to store
     */
    void putToCache(String key, String value) {
        // Disk goes first, then memory; each method applies its own null and empty checks, so a
        // null value from a failed download writes nothing to either.
        putToDiscCache(key, value);
        putInMemoryCache(key, value);
    }
    /**
     * Loads content from given url string.
     * This method works synchronously, so from the code perspective it can easily
     * block application, but it will never called from UI thread
     * @param url url to get content from
     * @return string content of given <code>url</code> resource or
	 * <code>null</code> if load was not completed
	 * successfully.
     */
    String loadFromWeb(String url) {
        String value = null;
        try {
            // Any exception from the request or from reading the entity, including a null response
            // or entity, is caught below and gives a null result.
            final HttpResponse response = Utils.makeGetRequest(url);
            HttpEntity entity = response.getEntity();
            final int statusCode = response.getStatusLine().getStatusCode();
            final long length = entity.getContentLength();
            // getContentLength returns -1 when the length is unknown, so such responses still
            // pass; only a non-200 status or a declared length of 0 is refused. For example, a 404
            // is logged with its code and null is returned.
            if (statusCode == HttpStatus.SC_OK && length != 0) {
                value = EntityUtils.toString(entity, UTF8);
            } else {
                LOG.logError(TAG, "Request to {0} has ended with "
                        + "return code {1} and content length {2}",
                        url, statusCode, length);
            }
        } catch (Exception e) {
            LOG.logError(TAG, "Request to {0} was not completed! Cause: {1}",
                    url, e.getMessage());
        }
        return value;
    }

    /**
     * Searches given key in in-disc cache and if it was found
     * returns it as string ojbect.
     * @param key key to hashCode method to get disc file name
     * @return content of previously cached disc file or <code>null</code>
     * if file was not found or can not be read or the cache has been released
     */
    private String lookUpInDiscCache(String key) {
        String discValue = null;
        // release() sets mContext to null; taking a local copy makes the check and the use below
        // see the same value.
        final Context context = mContext;
        if (context == null) {
            return discValue;
        }
        final File dir = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        // The file name is the decimal hashCode of the key; a key whose hashCode is 12345 maps to
        // the file "12345". putToDiscCache uses the same rule.
        final File discFile = new File(dir, String.valueOf(key.hashCode()));
        // A missing file is an ordinary miss and yields null without calling readDiscCache.
        if (discFile.exists()) {
            discValue = readDiscCache(discFile);
        }
        return discValue;
    }
    /**
     * Puts given value to in-disc cache.
     * Note that nothing is written if <code>key</code> or <code>value</code> is null,
     * <code>value</code> is empty or the cache has been released.<br>
     * This method works synchronously
     * @param key key to use
     * @param value value to store
     */
    private void putToDiscCache(String key, String value) {
        final Context context = mContext;
        // The same filter as putInMemoryCache, plus a check that the context has not been
        // released.
        if (key != null && value != null && value.length() != 0 && context != null) {
            final File dir = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
            final String name = String.valueOf(key.hashCode());
            // Content goes to "_" plus the final name, for example "_12345", and is then renamed
            // to "12345". lookUpInDiscCache only opens the final name, so it never reads the
            // temporary file.
            final File tempFile = new File(dir, "_" + name);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), Charset.forName(UTF8)));
                writer.write(value);
                // moving file when it has ben completely written
                renameFile(dir, tempFile, name);
            } catch (Exception e) {
                // A write failure is only logged; putToCache still stores the value in memory, and
                // the listener is unaffected.
                LOG.logError(TAG, "Can not write {0}  file to disc cache! Cause: {1}", key, e.getMessage());
            } finally {
                // The writer is closed on every path, success or failure.
                Utils.closeStream(writer);
            }
        }
    }
    /**
     * Moves temporal cache file to its final state.
     * It can be used to avoid synchronization issues when
     * we want set one file name, but before all process will finish,
     * there can be threads that try to access file previously and if
     * blocking mechanism is not used it will cause a lot of troubles,
     * in this case we firstly write the whole inputString to temporal file and
     * only after the whole process gets success we mark this file as complete.
     * Note that this method relies that system persist file as is
     * before <code>file.renameTo()</code> call
     * @param dir cache dir name
     * @param tempFile temp cash file
     * @param finalFileName final version of file name
     */
    private static void renameFile(final File dir, final File tempFile, String finalFileName) {
        tempFile.renameTo(new File(dir, finalFileName));
    }
    /**
     * Reads given cached file.
     * @param file file to read from
     * @return content file as string or null if file can not be read
     */
    private static String readDiscCache(final File file) {
        String result = null;
        final StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            // Chars are read in chunks of at most 8192, so a 10000-char file typically takes two
            // passes, 8192 chars and then 1808.
            final CharBuffer outputBuffer = CharBuffer.allocate(8192);
            reader = new InputStreamReader(new FileInputStream(file), Charset.forName(UTF8));
            // read(CharBuffer) returns -1 only at end of stream; a read of 0 chars just loops
            // again.
            while (reader.read(outputBuffer) != -1){
                // switching buffer to read mode
                outputBuffer.flip();
                // After flip, toString yields only the chars between position and limit, that is,
                // exactly the chars just read; clear then resets the buffer for the next read.
                builder.append(outputBuffer.toString());
                outputBuffer.clear();
            }
            // An empty file gives an empty string, not null. getFromCache returns it, so
            // getResource skips the web and notifies with "", while putInMemoryCache does not keep
            // it.
            result = builder.toString();
        } catch (Exception e) {
            // Read errors are logged and yield null, which getFromCache treats as a miss, so the
            // web is tried next.
            LOG.logError(TAG, "Cached js file {0} can not be read! Cause: {1}", file.getName(), e.getMessage());
        } finally {
            Utils.closeStream(reader);
        }
        return result;
    }
    /**
     * Retrieves given key from in-memory cache.
     * @param key key to use
     * @return string value resolved from its {@link Reference} or <code>null</code>
     * if it is absent or has been cleared
     */
    private static String lookUpInMemoryCache(String key) {
        Reference<String> ref = CACHE.get(key);
        // A cleared soft reference returns null, so an entry reclaimed by the garbage collector
        // counts as a miss and the lookup falls through to disk.
        return ref != null ? ref.get() : null;
    }
    /**
     * Puts given key and value to in-memory cache, wrapped in a {@link SoftReference}.
     * Nothing is stored if <code>key</code> or <code>value</code> is null or
     * <code>value</code> is empty.
     * @param key key to use
     * @param value string value to store
     */
    private static void putInMemoryCache(String key, String value) {
        // Null keys, null values and empty strings are skipped; an existing entry for the key is
        // replaced with a fresh reference.
        if (key != null && value != null && value.length() != 0) {
            CACHE.put(key, new SoftReference<String>(value));
        }
    }
    /**
     * Gets reference to the resource listener object.
     * @return reference to single instance of listener
     */
    IResourceListener getResourceListener() {
        return mResourceListener;
    }
    /**
     * Sets resource listener.
     * @param listener listener to notify about operations with resources
     */
    void setResourceListener(IResourceListener listener) {
        Utils.checkNotNull(listener, "Resource listener can not be null");
        mResourceListener = listener;
    }
    /**
     * {@inheritDoc}
     */
    public long getTtl() {
        return 0;
    }
    /**
     * {@inheritDoc}
     */
    public File getCacheDir() {
        return mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
    }
    /**
     * {@inheritDoc}
     */
    public void release() {
        // Clearing mContext and mResourceListener makes running or queued tasks skip disk access
        // and notification. shutdownNow interrupts the running task and drops queued ones, and
        // because the executor is static this stops loads for every instance.
        mContext = null;
        mResourceListener = null;
        sWorkerQueue.shutdownNow();
        sWorkerQueue = null;
        ServerConfigurationService.removeRecipient(this);
    }
    /**
     * {@inheritDoc}
     * Note that now there is no configurable parameters
     */
    public void configure(Map<String, Object> config) {
    }
    /**
     * {@inheritDoc}
     */
    public boolean isConstantRecepient() {
        return false;
    }

}
