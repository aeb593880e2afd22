// Stand-in for the vendor's network library (com.doria.box), which no registry serves: the address of a local file
// for the image loader.
package com.doria.box.image.path;

public class UrlResolver {
    public static String resolve(String path) {
        return path.startsWith("/") ? "file://" + path : path;
    }
}
