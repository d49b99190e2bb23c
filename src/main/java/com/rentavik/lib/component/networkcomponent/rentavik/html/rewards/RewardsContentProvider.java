/*
 * Supplies the rewards bridge JavaScript and injects a script tag for it into page HTML.
 * loadRewardsBridge lazily creates one JavaScriptCache from the stored context and listener and
 * asks it for a URL; the content arrives later through that listener, not as a return value.
 * destroy releases the cache and drops the stored references.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.util.LoggerExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that retrieves content (playing role of content provider) for
 * RewardsWebViewClient
 * 
 */
final class RewardsContentProvider {

	static final String BRIDGE_PATH = "https://rewards-cdn.example/lib/pd/rewards_bridge_android_v1.js";

	private static final String SCRIPT_TAG = "<script src=\""
			+ BRIDGE_PATH + "\" type=\"text/javascript\"></script>";

	/**
	 * Matches an opening tag that contains "head". After "<" only chars other than "<" and "/" may
	 * appear, which keeps closing tags such as "</head>" out and stops a match from reaching back
	 * across an earlier tag. Case is ignored, so "<HEAD lang=en>" matches.
	 */
	private static final Pattern HEAD_TAG_PATTERN = Pattern.compile(
			"<[\\s\\S&&[^</]]*?head.*?>", Pattern.CASE_INSENSITIVE);

	/**
	 * Same form as HEAD_TAG_PATTERN, applied to the body tag.
	 */
	private static final Pattern BODY_TAG_PATTERN = Pattern.compile(
			"<[\\s\\S&&[^</]]*?body.*?>", Pattern.CASE_INSENSITIVE);

	private static final String TAG = "RewardsContentProvider";

    private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Current application context.
	 */
	private Context mCurrentContext;

	/**
	 * Reference to strategy that will be used for retrieving content.
	 */
	private ICache<Void> mJavascriptCache;

	/**
	 * Listener notified when a requested resource is loaded.
	 */
	private JavaScriptCache.IResourceListener mResourceListener;

	/**
	 * Constructor.
	 * 
	 * @param currentContext
	 *            application context to use it for file manipulations
	 * @param listener
	 *            not null listener to notify back when resource is loaded.
	 */
	RewardsContentProvider(Context currentContext, JavaScriptCache.IResourceListener listener) {
		mCurrentContext = currentContext;
		mResourceListener = listener;
	}

	/**
	 * Loads rewards bridge from given path.
	 * @param path path (url) of rewards that must be retrieved.
	 */
	void loadRewardsBridge(String path) {

		// The cache is created on first use only, so repeated calls share one cache and its
		// in-memory entries.
		if (mJavascriptCache == null) {
			mJavascriptCache = new JavaScriptCache(mCurrentContext,
					mResourceListener);
		}

		// Returns at once; the script text, or null, reaches mResourceListener later on the
		// cache's worker thread.
		mJavascriptCache.getResource(path);

	}

	/**
	 * Injects the rewards bridge script tag into passed <code>html</code>.
	 * The tag is placed right after the head tag; if there is no head tag a
	 * head section is inserted before the body tag; if there is neither, the
	 * whole content is wrapped into an html document.
	 * 
	 * @param html
	 *            html text as {@link String}
	 * @return <code>html</code> with the bridge script tag applied
	 */
	@Deprecated
	String prepareWrappedContent(String html) {
		final StringBuilder htmlBuilder = new StringBuilder(html);
		final Matcher headMatcher = HEAD_TAG_PATTERN.matcher(html);
		if (headMatcher.find()) {
			// For example, in "<html><head><title>" the match is "<head>", and the tag goes right
			// after it, before "<title>".
			htmlBuilder.insert(headMatcher.end(), SCRIPT_TAG);
		} else {
			LOG.logInfo(TAG, "Rewards page doesn't have a head tag. Wrapping...");
			// try and append right before body tag
			headMatcher.usePattern(BODY_TAG_PATTERN);
			if (headMatcher.find(0)) {
				// The new head section goes before the body tag, at the match start, and carries a
				// viewport meta that disables user scaling.
				htmlBuilder
						.insert(headMatcher.start(),
								"<head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />"
										+ SCRIPT_TAG + "</head>");
			} else {
				LOG.logInfo(TAG, "Rewards page has neither head nor body tag. Wrapping...");
				// couldn't find head and body...wrap the entire contents with
				// html...
				htmlBuilder
						.insert(0,
								"<html>"
										+ "<head>"
										+ "<meta name='viewport' content='user-scalable=no initial-scale=1.0' />"
										+ SCRIPT_TAG
										+ "</head>"
										+ "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\"><div align=\"center\">");
				// Content with neither tag is wrapped whole: the prefix opens html, head, body and
				// a centered div, and this suffix closes body and html.
				htmlBuilder.append("</body></html>");
			}
		}
		return htmlBuilder.toString();
	}

	void destroy() {
		// Only a cache that was actually created is released; the fields are cleared either way,
		// so this can run more than once.
		if(mJavascriptCache != null) {
			mJavascriptCache.release();
		}
		mJavascriptCache = null;
		mCurrentContext = null;
		mResourceListener = null;
	}
}
