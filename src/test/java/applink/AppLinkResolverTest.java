/*
 * Drives WebViewAppLinkResolver end to end. A loopback MockWebServer serves a page with App Link
 * meta tags, and the resolver fetches it and loads it into a WebView. The test then plays the
 * script result a real WebView would deliver and checks the AppLink that is built from it. The
 * PageWebView shadow records which WebView received the page and whether that happened on the main
 * thread. The test needs this record because loading is asynchronous and has to be polled for.
 */
package applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import bolts.AppLink;
import bolts.Task;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLinkResolverTest.PageWebView.class)
public class AppLinkResolverTest {

    private static final String PAGE = "<html><head>"
            + "<meta property=\"al:android:package\" content=\"com.x\">"
            + "<meta property=\"al:web:url\" content=\"http://example.org/w\">"
            + "</head></html>";
    // What the resolver's script hands back for PAGE in a real WebView.
    private static final String TAGS = "[{\"property\":\"al:android:package\",\"content\":\"com.x\"},"
            + "{\"property\":\"al:web:url\",\"content\":\"http://example.org/w\"}]";

    /** Keeps the WebView that got the page, and whether that was on the main thread. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * These fields are static so the test can poll them without holding the shadow, and
         * loadDataWithBaseURL sets them.
         */
        static WebView loaded;
        static boolean onMainThread;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The super call keeps ShadowWebView's record of the last load, which the test later
            // reads through getLastLoadDataWithBaseURL.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            loaded = real;
        }
    }

    // A page from a loopback server -> WebView on the main thread -> AppLink.
    @Test
    public void appLinkOfAServedPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(PAGE));
        server.start();
        try {
            Uri url = Uri.parse(server.url("/p").toString());
            Task<AppLink> task = new WebViewAppLinkResolver(RuntimeEnvironment.getApplication())
                    .getAppLinkFromUrlInBackground(url);
            // takeRequest blocks for up to five seconds, showing that the resolver requested /p
            // before the test waits for the WebView.
            assertEquals("/p", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // This polls up to 500 times at 10 ms each, about five seconds in all. Each round
            // idles the main looper so that work posted to it, including the WebView load, gets to
            // run.
            for (int i = 0; i < 500 && PageWebView.loaded == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(PageWebView.onMainThread);
            PageWebView webView = Shadow.extract(PageWebView.loaded);
            ShadowWebView.LoadDataWithBaseURL load = webView.getLastLoadDataWithBaseURL();
            assertEquals(url.toString(), load.baseUrl);
            assertEquals(PAGE, load.data);
            // The served Content-Type carries a charset parameter, but the load records plain
            // text/html.
            assertEquals("text/html", load.mimeType);

            // Robolectric's WebView runs no scripts: play the page script's call to the resolver's interface.
            Object result = webView.getJavascriptInterface("boltsWebViewAppLinkResolverResult");
            // setValue is reached by reflection, with setAccessible so that access checks on the
            // interface object's class don't block the call.
            Method setValue = result.getClass().getMethod("setValue", String.class);
            setValue.setAccessible(true);
            setValue.invoke(result, TAGS);
            // waitForCompletion returns false if the task is still unfinished after five seconds.
            assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
            AppLink link = task.getResult();
            assertEquals(url, link.getSourceUrl());
            // The single target comes from the al:android:package tag, and the web URL comes from
            // al:web:url.
            assertEquals(1, link.getTargets().size());
            assertEquals("com.x", link.getTargets().get(0).getPackageName());
            assertEquals(Uri.parse("http://example.org/w"), link.getWebUrl());
        } finally {
            server.shutdown();
        }
    }
}
