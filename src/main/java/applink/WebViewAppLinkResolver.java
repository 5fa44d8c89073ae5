/*
 * Resolves App Link data for a URL in three chained tasks: a background thread fetches the page
 * body and content type, a WebView on the UI thread loads that HTML and runs a script that
 * collects the al: meta tags as JSON, and a final step turns those tags into an AppLink. Two
 * Capture holders carry the body and content type from the first task to the second. buildMetaTree
 * nests the colon-separated property names into lists of maps, and createAppLink reads android
 * targets and the web fallback out of that tree.
 */
package applink;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bolts.AppLink;
import bolts.AppLinkResolver;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public class WebViewAppLinkResolver implements AppLinkResolver {

    /**
     * Keys looked up in the meta tree; each one matches a single colon-separated segment of an al:
     * property name.
     */
    private static final String KEY_ANDROID = "android";
    private static final String KEY_WEB = "web";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_CLASS = "class";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_URL = "url";
    private static final String KEY_SHOULD_FALLBACK = "should_fallback";
    /**
     * Key under which a node's content attribute is stored; the other keys always hold lists of
     * child maps.
     */
    private static final String KEY_VALUE = "value";

    /**
     * Sent with an empty value on each connection the fetch loop opens.
     */
    private static final String HEADER_PREFER_HTML_META_TAGS = "Prefer-Html-Meta-Tags";

    /**
     * Javascript that extracts all of the "al:" meta tags on the page, used in
     * WebView app link resolution.
     */
    private static final String META_TAGS_SCRIPT = "javascript:"
            + "boltsWebViewAppLinkResolverResult.setValue((function() {"
            + "  var metaTags = document.getElementsByTagName('meta');"
            + "  var results = [];"
            + "  for (var i = 0; i < metaTags.length; i++) {"
            + "    var property = metaTags[i].getAttribute('property');"
            + "    if (property && property.substring(0, 'al:'.length) === 'al:') {"
            + "      var tag = { \"property\": metaTags[i].getAttribute('property') };"
            + "      if (metaTags[i].hasAttribute('content')) {"
            + "        tag['content'] = metaTags[i].getAttribute('content');"
            + "      }"
            + "      results.push(tag);"
            + "    }"
            + "  }"
            + "  return JSON.stringify(results);"
            + "})())";

    private static final String EMPTY = "";

    /**
     * Used only to build the WebView in the UI-thread step.
     */
    private final Context context;

    public WebViewAppLinkResolver(Context context) {
        this.context = context;
    }

    /**
     * The returned task completes only after the page script calls setValue, because the middle
     * step hands back a TaskCompletionSource's task; onSuccess runs createAppLink only when that
     * task succeeded, so errors pass through to the caller.
     */
    @Override
    public Task<AppLink> getAppLinkFromUrlInBackground(final Uri url) {
        // Set by the background fetch and read in the UI-thread continuation, which starts only
        // after the fetch task has finished.
        final Capture<String> htmlBody = new Capture<>();
        final Capture<String> contentType = new Capture<>();

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                URL currentUrl = new URL(url.toString());
                URLConnection connection = null;
                // Follow redirects manually, one connection per hop.
                boolean redirect;
                // Each pass opens a fresh connection to currentUrl; a 3xx status swaps in the
                // Location header and loops, so a 301 from A to B followed by a 200 at B leaves
                // connection holding B's response.
                do {
                    redirect = false;
                    connection = currentUrl.openConnection();
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
                    }
                    // Request properties must be set before connect, which is why the header is
                    // added on each new connection.
                    connection.setRequestProperty(HEADER_PREFER_HTML_META_TAGS, EMPTY);
                    connection.connect();
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                        // If there's a redirect, follow it.
                        if (httpURLConnection.getResponseCode() >= 300 && httpURLConnection.getResponseCode() < 400) {
                            redirect = true;
                            // A missing Location header gives null here, and the URL constructor
                            // then throws, failing the task.
                            currentUrl = new URL(httpURLConnection.getHeaderField("Location"));
                            // The redirect response is released before the next pass opens its own
                            // connection.
                            httpURLConnection.disconnect();
                        }
                    }
                } while (redirect);

                try {
                    // Load the HTML from the URL
                    htmlBody.set(readBody(connection));
                    // Kept whole here; the WebView step later cuts it down to the MIME type.
                    contentType.set(connection.getContentType());
                } finally {
                    // Disconnecting in finally releases the final connection even when reading the
                    // body throws.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                return null;
            }
        }).continueWithTask(new Continuation<Void, Task<JSONArray>>() {
            @Override
            public Task<JSONArray> then(Task<Void> task) throws Exception {
                // Execute the meta tag search in the WebView after loading up the HTML
                final TaskCompletionSource<JSONArray> taskSource = new TaskCompletionSource<>();
                // A WebView has to be created and used on the UI thread, which is why this
                // continuation runs on UI_THREAD_EXECUTOR.
                WebView webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                // Reports the network as unavailable to scripts in the loaded page.
                webView.setNetworkAvailable(false);
                webView.setWebViewClient(new WebViewClient() {
                    // Both callbacks below can fire, and onLoadResource can fire many times, so
                    // this flag makes sure the script is loaded only once.
                    private boolean scriptInjected = false;

                    private void injectScript(WebView view) {
                        if (!scriptInjected) {
                            scriptInjected = true;
                            view.loadUrl(META_TAGS_SCRIPT);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        injectScript(view);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        injectScript(view);
                    }
                });
                // Exposes setValue under the name the script calls; valid JSON becomes the task
                // result, and a parse error fails the task.
                webView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void setValue(String value) {
                        try {
                            taskSource.setResult(new JSONArray(value));
                        } catch (JSONException e) {
                            taskSource.setError(e);
                        }
                    }
                }, "boltsWebViewAppLinkResolverResult");

                String mimeType;
                if (contentType.get() != null) {
                    // Only the part before the first semicolon is passed on, so text/html;
                    // charset=utf-8 becomes text/html.
                    mimeType = contentType.get().split(";")[0];
                } else {
                    mimeType = null;
                }
                // The requested URL is the base, so relative references in the HTML resolve
                // against it; the encoding and history URL are left null.
                webView.loadDataWithBaseURL(url.toString(), htmlBody.get(), mimeType, null, null);

                return taskSource.getTask();
            }
        }, Task.UI_THREAD_EXECUTOR).onSuccess(new Continuation<JSONArray, AppLink>() {
            @Override
            public AppLink then(Task<JSONArray> task) throws Exception {
                // The JSON tag list is first turned into the nested tree, then the tree into
                // targets and a web URL.
                return createAppLink(buildMetaTree(task.getResult()), url);
            }
        });
    }

    /**
     * Converts a list of meta tags to a tree structure, keyed by the
     * colon-separated parts of each property after the first one.
     */
    private static Map<String, Object> buildMetaTree(JSONArray array) throws JSONException {
        // Each key maps to a list of child maps, so repeated tags can sit side by side as
        // siblings.
        Map<String, Object> resultMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String[] propertyArray = obj.getString("property").split(":");
            // Tags whose first segment is not exactly al are skipped.
            if (!propertyArray[0].equals("al")) {
                continue;
            }
            Map<String, Object> parentMap = resultMap;
            // Each step descends into the last map in the key's list, creating one if the list is
            // empty, but on the final segment a new map is always appended; so the tags
            // al:android, al:android:url, al:android, al:android:url give two android maps, each
            // holding one url.
            for (int j = 1; j < propertyArray.length; j++) {
                String property = propertyArray[j];
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> subList = (List<Map<String, Object>>) parentMap.get(property);
                if (subList == null) {
                    subList = new ArrayList<>();
                    parentMap.put(property, subList);
                }
                // Picks the most recent sibling, so later tags attach to the group that the latest
                // shorter tag opened.
                Map<String, Object> newParentMap = subList.size() > 0 ? subList.get(subList.size() - 1) : null;
                if (newParentMap == null || j == propertyArray.length - 1) {
                    newParentMap = new HashMap<>();
                    subList.add(newParentMap);
                }
                parentMap = newParentMap;
            }
            if (!obj.has("content")) {
                // child with no value (no content tag)
                continue;
            }
            if (obj.isNull("content")) {
                // tag for this node with a null value ({ "value": null })
                parentMap.put(KEY_VALUE, null);
            } else {
                // tag for this node with a non-null value ({ "value": "foo" })
                parentMap.put(KEY_VALUE, obj.getString("content"));
            }
        }
        return resultMap;
    }

    /**
     * Returns an empty list for a missing key, so callers can check size and loop without a null
     * check.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getList(Map<String, Object> map, String key) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(key);
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Builds an App Link from the passed in meta tags.
     */
    private static AppLink createAppLink(Map<String, Object> tree, Uri originalUrl) {
        List<AppLink.Target> targets = new ArrayList<>();
        // Each android map is one group; inside it, the i-th url, package, class and app_name
        // entries together form one target.
        List<Map<String, Object>> appLinkList = (List<Map<String, Object>>) tree.get(KEY_ANDROID);
        if (appLinkList == null) {
            appLinkList = Collections.emptyList();
        }
        for (Map<String, Object> appLink : appLinkList) {
            List<Map<String, Object>> urlList = getList(appLink, KEY_URL);
            List<Map<String, Object>> packageList = getList(appLink, KEY_PACKAGE);
            List<Map<String, Object>> classNameList = getList(appLink, KEY_CLASS);
            List<Map<String, Object>> appNameList = getList(appLink, KEY_APP_NAME);

            // The target count is the longest of the four lists, and shorter lists leave that
            // field null: two urls and one package give two targets, the second with a null
            // package.
            int maxSize = Math.max(urlList.size(), Math.max(packageList.size(), Math.max(classNameList.size(), appNameList.size())));
            for (int i = 0; i < maxSize; i++) {
                Uri url = null;
                if (urlList.size() > i) {
                    // A url node with no content has no value, so parseUri yields a null Uri.
                    url = parseUri((String) urlList.get(i).get(KEY_VALUE));
                }
                String packageName = null;
                if (packageList.size() > i) {
                    packageName = (String) packageList.get(i).get(KEY_VALUE);
                }
                String className = null;
                if (classNameList.size() > i) {
                    className = (String) classNameList.get(i).get(KEY_VALUE);
                }
                String appName = null;
                if (appNameList.size() > i) {
                    appName = (String) appNameList.get(i).get(KEY_VALUE);
                }
                targets.add(new AppLink.Target(packageName, className, url, appName));
            }
        }
        // The requested URL remains the web URL when no al:web tag exists.
        Uri webUrl = originalUrl;
        if (tree.get(KEY_WEB) != null && ((List<Map<String, Object>>) tree.get(KEY_WEB)).size() > 0) {
            // Only the first web group is read; any later ones are ignored.
            Map<String, Object> webTree = ((List<Map<String, Object>>) tree.get(KEY_WEB)).get(0);
            List<Map<String, Object>> webUrlList = (List<Map<String, Object>>) webTree.get(KEY_URL);
            List<Map<String, Object>> shouldFallbackList = (List<Map<String, Object>>) webTree.get(KEY_SHOULD_FALLBACK);
            boolean shouldFallback = true;
            if (shouldFallbackList != null && shouldFallbackList.size() > 0) {
                String shouldFallbackString = (String) shouldFallbackList.get(0).get(KEY_VALUE);
                // Fallback is turned off when the first should_fallback value, lowercased, is "",
                // "false" or "0"; a value such as True or 1 keeps it on.
                shouldFallback = !Arrays.asList("", "false", "0").contains(shouldFallbackString.toLowerCase());
            }
            // With fallback on but no web url tag, webUrl keeps the requested URL.
            if (shouldFallback && webUrlList != null && webUrlList.size() > 0) {
                webUrl = parseUri((String) webUrlList.get(0).get(KEY_VALUE));
            }
            // Turning fallback off gives a null web URL, even when a web url tag is present.
            if (!shouldFallback) {
                webUrl = null;
            }
        }
        return new AppLink(originalUrl, targets, webUrl);
    }

    /**
     * Maps null to null instead of passing it to Uri.parse.
     */
    private static Uri parseUri(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url);
    }

    /**
     * Read the body from a {@code URLConnection}.
     */
    private static String readBody(URLConnection connection) throws IOException {
        InputStream in;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            // For HTTP error statuses getInputStream throws, so the error stream is read instead,
            // which lets a page served with an error code still be parsed.
            try {
                in = connection.getInputStream();
            } catch (Exception e) {
                in = httpConnection.getErrorStream();
            }
        } else {
            in = connection.getInputStream();
        }
        try {
            // Copies the whole stream into memory in chunks of 1024 bytes until read returns -1.
            final int BUFFER_SIZE = 1024;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = in.read(bytes)) != -1) {
                out.write(bytes, 0, bytesRead);
            }

            // Read in the encoding.
            String encoding = connection.getContentEncoding();
            // Content-Encoding is taken as the charset name when present; otherwise UTF-8 is used
            // unless the Content-Type carries a charset parameter.
            if (encoding == null) {
                // Try to find the encoding based on the separate content type header.
                // Try to find an encoding matching "charset=${encoding}".
                encoding = "UTF-8";
                // Example: text/html; charset=ISO-8859-1 splits into two segments, and the trimmed
                // second one yields ISO-8859-1.
                for (String contentTypeSegment : connection.getContentType().split(";")) {
                    contentTypeSegment = contentTypeSegment.trim();
                    final String charsetPrefix = "charset=";
                    if (contentTypeSegment.startsWith(charsetPrefix)) {
                        encoding = contentTypeSegment.substring(charsetPrefix.length());
                        break;
                    }
                }
            }
            // An unknown charset name makes this constructor throw UnsupportedEncodingException,
            // which fails the fetch.
            return new String(out.toByteArray(), encoding);
        } finally {
            // Closed in finally so the stream is released even when reading or decoding throws.
            in.close();
        }
    }
}
