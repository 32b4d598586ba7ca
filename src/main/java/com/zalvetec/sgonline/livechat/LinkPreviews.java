/*
 * Keeps link previews in two process-wide sets. One is a cache of finished previews. The other
 * holds the URLs whose request is still running, which stops duplicate requests. fetch starts at
 * most one request per URL. A reply always fills the cache and tells the listener, while a failure
 * only frees the URL so a later fetch can try again.
 */
package com.zalvetec.sgonline.livechat;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.LinkPreview;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Link previews of URLs in chat messages, fetched once per URL from the
 * server's {@code linkPreview} and kept for the life of the process.
 */
public final class LinkPreviews
{

    /** Told on the main thread when the preview of url has arrived. */
    public interface Listener
    {
        void onPreview(String url);
    }

    /**
     * Never shrinks: every URL that got a reply stays for the process lifetime.
     */
    private static final Map<String, LinkPreview> cache = new HashMap<>();
    private static final Set<String> loading = new HashSet<>();

    private LinkPreviews() { }

    /** The preview of url, or null while it is not fetched yet; a fetched preview may have ok false. */
    public static LinkPreview get(String url)
    {
        return cache.get(url);
    }

    /** Fetch the preview of url unless it is known or on its way. */
    public static void fetch(String mob, String usessid, String url, Listener listener)
    {
        // Set.add returns false when the URL is already loading, so a second fetch during a
        // request does nothing.
        if (cache.containsKey(url) || !loading.add(url)) {
            return;
        }
        UrlFile.getInstance1().getMyApi1().linkPreview(mob, usessid, url).enqueue(new Callback<LinkPreview>()
        {
            @Override
            public void onResponse(Call<LinkPreview> call, Response<LinkPreview> response)
            {
                loading.remove(url);
                LinkPreview preview = response.body();
                // A missing body is kept as "no preview" so the URL is not asked for again.
                cache.put(url, preview != null ? preview : new LinkPreview());
                // Only the listener of the request that ran hears of it; fetch calls turned away
                // meanwhile get no callback.
                listener.onPreview(url);
            }

            @Override
            public void onFailure(Call<LinkPreview> call, Throwable t)
            {
                // Not cached: the next bind of the message asks again.
                loading.remove(url);
            }
        });
    }
}
