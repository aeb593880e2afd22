/*
 * Wraps FrequentIcons' address lookup in a DoriaRequest that answers whether a URL is already on
 * the home grid. Each call builds a new request around the same shared check.
 */
package com.qihoo.browser.homepage.frequent;

import com.doria.request.DoriaRequest;

/** The home grid's catalog: whether a URL is already on the grid. */
public class IconCatalog {
    public static final IconCatalog instance = new IconCatalog();

    public DoriaRequest<String, Boolean> getCatalog() {
        return new DoriaRequest<>((emitter, url) -> FrequentIcons.IconCatalog.hasSite(url));
    }
}
