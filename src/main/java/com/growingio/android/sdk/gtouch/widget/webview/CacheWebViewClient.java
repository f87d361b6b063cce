/*
 * Serves WebView requests for static web resources from an OkHttp client with a disk cache, so
 * pages can load from local storage. setCache builds the shared client once. A network interceptor
 * rewrites cache headers so every fetched response is kept for a year. loadWebViewCache warms the
 * cache on a background thread by fetching page URLs and, for small pages, their http image URLs.
 * At load time, interceptRequest forwards cacheable http requests through the same client and
 * hands the body to the WebView. It returns null to fall back to the WebView's own loading.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.WrapWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheWebViewClient extends WrapWebViewClient {
    private static final String TAG = "CacheWebViewClient";
    /**
     * Null until setCache runs; interceptRequest checks for this, but the prefetch paths call it
     * directly and need setCache to have run first.
     */
    private static OkHttpClient sWebHttpClient;

    /**
     * One worker thread, so prefetch batches run one after another in submission order.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Compared against the lowercased extension from getFileExtensionFromUrl, so "LOGO.PNG" counts
     * as "png".
     */
    private static final HashSet<String> CACHE_EXTENSIONS = new HashSet<String>() {{
        add("html");
        add("htm");
        add("js");
        add("ico");
        add("css");
        add("png");
        add("jpg");
        add("jpeg");
        add("gif");
        add("bmp");
        add("ttf");
        add("woff");
        add("woff2");
        add("otf");
        add("eot");
        add("svg");
        add("xml");
        add("swf");
        add("txt");
        add("text");
        add("conf");
        add("webp");
    }};

    /**
     * 100 * 1024 * 1024 = 104857600 bytes, the disk cache limit handed to OkHttp's Cache.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * Each call replaces the shared client with a new cache on the given directory; interception
     * stays off until this has run once.
     */
    public static void setCache(File cacheDir) {
        sWebHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, MAX_CACHE_SIZE))
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response originResponse = chain.proceed(request);
                        // 清除响应头部里的消息
                        return originResponse.newBuilder()
                                .removeHeader("pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", "max-age=31536000")
                                .build();
                    }
                })
                .build();
    }

    public static void loadWebViewCache(Set<String> htmlUrls) {
        if (htmlUrls != null && !htmlUrls.isEmpty()) {
            SINGLE_THREAD_EXECUTOR.execute(new LoadWebViewCacheRunnable(htmlUrls));
        }
    }

    /**
     * Returns null on an unsuccessful status or missing body; on success the body is read fully
     * and its images are inlined.
     */
    private static String getHtmlString(String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        Response response = sWebHttpClient.newCall(builder.build()).execute();
        String html;
        if (response.isSuccessful() && response.body() != null) {
            html = response.body().string();
            html = replaceImagesToBase64(html);
        } else {
            response.close();
            html = null;
        }
        return html;
    }

    /**
     * Each http image URL found is downloaded and every occurrence in the HTML is replaced with a
     * data: URI labelled image/png. A single failed image makes the whole result null, and an
     * empty input also yields null.
     */
    private static String replaceImagesToBase64(String html) throws IOException {
        if (!TextUtils.isEmpty(html)) {
            Set<String> images = matchImgUrlFromHtmlString(html);
            for (String image : images) {
                Request.Builder builder = new Request.Builder().url(image);
                Response response = sWebHttpClient.newCall(builder.build()).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String imageBase64 = "data:image/png;base64," +
                            Base64.encodeToString(response.body().bytes(), Base64.DEFAULT);
                    html = html.replace(image, imageBase64);
                } else {
                    response.close();
                    html = null;
                    break;
                }
            }
        } else {
            html = null;
        }
        return html;
    }

    /**
     * Returns the distinct http and https src values of img tags; an empty input yields an empty
     * set.
     */
    private static Set<String> matchImgUrlFromHtmlString(String htmlString) {
        Set<String> imgs = new HashSet<>();

        if (!TextUtils.isEmpty(htmlString)) {
            String pat = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
            Pattern r = Pattern.compile(pat);
            // 现在创建 matcher 对象
            Matcher m = r.matcher(htmlString);
            while (m.find()) {
                String group = m.group();
                String regex = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
                Matcher mImg = Pattern.compile(regex).matcher(group);
                while (mImg.find()) {
                    String imgUrl = mImg.group(1);
                    if (imgUrl.startsWith("http")) {
                        imgs.add(imgUrl);
                    }
                }
            }
        }
        return imgs;
    }

    private static final class LoadWebViewCacheRunnable implements Runnable {
        private final Set<String> mHtmlUrls;

        private LoadWebViewCacheRunnable(Set<String> htmlUrls) {
            this.mHtmlUrls = htmlUrls;
        }

        @Override
        public void run() {
            // Each URL is independent: an exception is logged and the loop moves on to the next
            // URL.
            for (String htmlUrl : mHtmlUrls) {
                try {
                    Logger.d(TAG, "Load cache url: " + htmlUrl);
                    Response htmlResponse = loadCache(htmlUrl);
                    // An error response is closed here so its connection is released; it is not
                    // cached as a usable page.
                    if (!htmlResponse.isSuccessful() || htmlResponse.body() == null) {
                        Logger.e(TAG, "Load cache failed, code = " + htmlResponse.code());
                        htmlResponse.close();
                        continue;
                    }
                    String html = htmlResponse.body().string();
                    // Only pages under 20000 characters are scanned for images, which bounds the
                    // regex work on large documents.
                    if (html.length() < 20000) {
                        Set<String> images = matchImgUrlFromHtmlString(html);
                        for (String image : images) {
                            // The image is fetched only so the interceptor's response lands in the
                            // cache; its body is closed unread.
                            Response imgResponse = loadCache(image);
                            if (imgResponse.body() != null) {
                                imgResponse.close();
                            }
                        }
                    }
                    Logger.d(TAG, "Load cache successfully");
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }

        private Response loadCache(String url) throws IOException {
            Request.Builder builder = new Request.Builder().url(url);
            return sWebHttpClient.newCall(builder.build()).execute();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptRequest(url, new HashMap<String, String>());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptRequest(request);
    }

    /**
     * Only http(s) URLs with a listed extension go through OkHttp, and only once a client exists.
     * The call is synchronous on the thread the WebView uses for interception. An IOException is
     * logged and yields null, so the WebView loads the resource itself.
     */
    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        WebResourceResponse response = null;
        if (canCache(url) && sWebHttpClient != null) {
            try {
                Request.Builder builder = new Request.Builder().url(url);
                // The WebView's request headers are copied so the server sees the same request;
                // the deprecated string overload passes an empty map.
                for (final String requestHeader : headers.keySet()) {
                    builder.addHeader(requestHeader, headers.get(requestHeader));
                }
                Response networkResponse = sWebHttpClient.newCall(builder.build()).execute();
                // An error status is not served: the WebView then loads the resource itself and
                // sees the real status.
                if (networkResponse.isSuccessful() && networkResponse.body() != null) {
                    String mimeType = getMimeTypeFromUrl(url);
                    // The empty encoding and the MIME type come from the URL, not the response
                    // headers; the WebView reads and closes the body stream.
                    response = new WebResourceResponse(mimeType, "", networkResponse.body().byteStream());
                } else {
                    networkResponse.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    private static boolean canCache(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            String extension = getFileExtensionFromUrl(url);
            result = CACHE_EXTENSIONS.contains(extension);
        }
        return result;
    }

    private static String getFileExtensionFromUrl(String url) {
        String name = url.toLowerCase();

        if (!TextUtils.isEmpty(name)) {
            final int fragment = name.lastIndexOf('#');
            if (fragment > 0) {
                name = name.substring(0, fragment);
            }

            final int query = name.lastIndexOf('?');
            if (query > 0) {
                name = name.substring(0, query);
            }

            final int filenamePos = name.lastIndexOf('/');
            if (filenamePos >= 0) {
                name = name.substring(filenamePos + 1);
            }

            // if we have a name, try finding the extension
            if (!name.isEmpty()) {
                final int dotPos = name.lastIndexOf('.');
                if (dotPos >= 0) {
                    return name.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    /**
     * MimeTypeMap returns null for an extension it does not know, and that null is passed to the
     * WebResourceResponse as is.
     */
    private static String getMimeTypeFromUrl(String url) {
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        return singleton.getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }
}
