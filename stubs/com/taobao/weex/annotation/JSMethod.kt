// Stand-in for the hybrid-app runtime's weex annotation com.taobao.weex.annotation.JSMethod (a component method scripts call).
package com.taobao.weex.annotation

/** Marks a component method a script calls by name; uiThread: whether the runtime calls it on the main thread. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JSMethod(val uiThread: Boolean = true)
