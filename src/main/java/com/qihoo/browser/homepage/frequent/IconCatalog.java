package com.qihoo.browser.homepage.frequent;

import com.doria.request.DoriaRequest;
import com.qihoo.browser.AppContext;

/** The home grid's catalog: whether a URL is already on the grid. */
public class IconCatalog {
    public static final IconCatalog instance = new IconCatalog();

    public DoriaRequest<String, Boolean> getCatalog() {
        return new DoriaRequest<>((emitter, url) -> FrequentIcons.contains(AppContext.getContext(), url));
    }
}
