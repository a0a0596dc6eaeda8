// Stand-in for the hybrid-app runtime's io.dcloud.feature.uniapp.ui.component.AbsVContainer (a component's parent container).
package io.dcloud.feature.uniapp.ui.component

/** The container a component sits in; the plug-ins only pass it on. */
open class AbsVContainer<T>
