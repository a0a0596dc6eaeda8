// Stand-in for the hybrid-app runtime's io.dcloud.feature.uniapp.ui.action.AbsComponentData (a component's page data).
package io.dcloud.feature.uniapp.ui.action

/** What the page declared for a component (ref, attributes); the plug-ins only pass it on. */
open class AbsComponentData<T>
