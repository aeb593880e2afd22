// Stand-in for the vendor's network library (com.qihoo.net), which no registry serves: a request's text result.
package com.qihoo.net;

public abstract class StringCallback extends ResultCallback<String> {
}
