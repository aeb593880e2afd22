// Stand-in for the vendor's plugin messenger library (com.qihoo.messenger), which no registry serves: marks a type
// whose name a plugin reaches, so that it is kept as it is.
package com.qihoo.messenger.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
