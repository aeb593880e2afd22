// Stands in for the vendor's "doria box" URL resolver (package com.doria.box.image.source.url): turns a local path into an address image loaders take.
package com.doria.box.image.source.url;

public class UrlResolver {
    public static String resolve(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) return path;
        return "file://" + path;
    }
}
