// Stand-in for the hybrid-app runtime's weex annotation com.taobao.weex.ui.component.WXComponentProp (a component prop setter).
package com.taobao.weex.ui.component

/** Marks the setter the runtime calls when the page sets the component prop name. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class WXComponentProp(val name: String)
