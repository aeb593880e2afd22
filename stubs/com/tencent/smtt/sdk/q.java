// Stand-in for the X5 web engine's obfuscated ValueCallback name "q" (com.tencent.smtt.sdk).
package com.tencent.smtt.sdk;

public interface q<T> extends ValueCallback<T> {
}
