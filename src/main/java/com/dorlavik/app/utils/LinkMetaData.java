package com.dorlavik.app.utils;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches a web page in the background and reads its link preview (Open Graph tags). The result
 * goes, on the main thread, to the listener set by the time it arrives.
 */
public class LinkMetaData {

    private Listener listener;
    /**
     * Results are posted through the main looper, so listeners may update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onResponse(Model model);

        void onFailure(String message);
    }

    public static class Model {
        private final String image, title, description, url;

        Model(String image, String title, String description, String url) {
            this.image = image;
            this.title = title;
            this.description = description;
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }

    public void setMetaDataListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts fetching the page at url; ends in onResponse, or onFailure when it can't be fetched.
     */
    public void url(final String url) {
        // Network access can't run on the main thread, so each call starts its own thread. Results
        // of overlapping calls may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An invalid URL, an HTTP error status or a timeout throws here and ends in
                    // onFailure.
                    Document doc = Jsoup.connect(url).get();
                    String title = meta(doc, "og:title", "", "content");
                    // Fallbacks: the title falls back to the page's <title>, the description to
                    // the plain description meta tag and then "", and the url to the requested
                    // one. abs: resolves a relative image path against the page's address.
                    final Model model = new Model(
                            meta(doc, "og:image", "", "abs:content"),
                            title.isEmpty() ? doc.title() : title,
                            meta(doc, "og:description", meta(doc, "description", "", "content"), "content"),
                            meta(doc, "og:url", url, "content"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the result is delivered, so one set or
                            // cleared in the meantime decides who gets it.
                            if (listener != null) listener.onResponse(model);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFailure("" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    // The attribute of the meta tag whose property or name is key, or fallback when there is none.
    private static String meta(Document doc, String key, String fallback, String attribute) {
        // A tag matches by either property or name, and the first match in document order wins.
        Element element = doc.selectFirst("meta[property=" + key + "], meta[name=" + key + "]");
        String value = element == null ? "" : element.attr(attribute);
        // An empty attribute counts as missing and gives the fallback.
        return value.isEmpty() ? fallback : value;
    }
}
