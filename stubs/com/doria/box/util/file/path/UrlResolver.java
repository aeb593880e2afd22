// Stands in for the vendor's "doria box" URL resolver (package com.doria.box.util.file.path): turns a local path into an address image loaders take.
// The resolvers of com.doria.box.image.path, image.source.url and common.image.url are this one.
package com.doria.box.util.file.path;

public class UrlResolver {
    public static String resolve(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) return path;
        return "file://" + path;
    }
}
