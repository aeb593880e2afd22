// Stand-in for the vendor's keep-alive framework (com.qihoo.browpf): marks a screen its alive
// statistics leave out.
package com.qihoo.browpf.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NotCountAlive {
}
