// Stands in for the vendor's web engine (com.qihoo.webkit): a value handed back by the engine.
package com.qihoo.webkit;

public interface ValueCallback {
    void onReceiveValue(Object value);
}
