package com.qihoo.browser.v5plugin.api.model;

/** Which plugin to fetch: product, plugin name, package. */
public class V5Params {
    public final String product;
    public final String name;
    public final String packageName;

    public V5Params(String product, String name, String packageName) {
        this.product = product;
        this.name = name;
        this.packageName = packageName;
    }
}
