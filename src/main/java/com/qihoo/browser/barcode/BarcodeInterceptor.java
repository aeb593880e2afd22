/*
 * Declares one callback that receives a content string and returns a boolean.
 */
package com.qihoo.browser.barcode;

import com.qihoo.messenger.annotation.Keep;

@Keep
public interface BarcodeInterceptor {

	public boolean process(String content);

}
