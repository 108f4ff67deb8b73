package com.taobao.weex.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the Weex host's mark of a module method that JS may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod
{
    boolean uiThread() default true;
}
