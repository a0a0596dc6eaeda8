// Stand-in for the hybrid-app runtime's io.dcloud.uts.component.UTSComponent (base of a plug-in's native view component).
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

/**
 * A native view component of a script page. The runtime drives its life: mount() runs `$init`,
 * created, NVLoad (its view becomes `$el`), NVLoaded and NVLayouted; unmount() runs NVBeforeUnload,
 * NVUnloaded and unmounted. Props reach the `@WXComponentProp` setters and script calls the
 * `@JSMethod` methods. `$emit` sends an event to the page (UniSDKInstance.fireEvent); `$watch`
 * callbacks run with (new, old) when `$componentWatchDispatch` reports a changed value.
 */
abstract class UTSComponent<T : View>(
    private val instance: UniSDKInstance,
    private val parent: AbsVContainer<*>,
    private val componentData: AbsComponentData<*>
) {
    private val watchers = HashMap<String, MutableList<(Any?, Any?) -> Unit>>()
    private val watchedValues = HashMap<String, Any?>()

    val `$androidContext`: Context?
        get() = instance.context

    var `$el`: T? = null
        private set

    open fun `$init`() {}
    open fun created() {}
    abstract fun NVLoad(): T
    open fun NVLoaded() {}
    open fun NVLayouted() {}
    open fun NVBeforeUnload() {}
    open fun NVUnloaded() {}
    open fun unmounted() {}

    /** Runtime: creates the component's view; gives it. */
    fun mount(): T {
        `$init`()
        created()
        val view = NVLoad()
        `$el` = view
        NVLoaded()
        NVLayouted()
        return view
    }

    /** Runtime: takes the view away. */
    fun unmount() {
        NVBeforeUnload()
        NVUnloaded()
        unmounted()
        `$el` = null
    }

    fun `$emit`(event: String, vararg args: Any?) {
        instance.fireEvent(this, event, args.asList())
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> `$watch`(name: String, callback: (V, V) -> Unit) {
        watchers.getOrPut(name) { ArrayList() }.add(callback as (Any?, Any?) -> Unit)
    }

    /** The value named name is now value: runs its watchers with (value, old value) if it changed. */
    fun `$componentWatchDispatch`(name: String, value: Any?) {
        val known = watchedValues.containsKey(name)
        val old = watchedValues[name]
        if (known && old == value) return
        watchedValues[name] = value
        watchers[name]?.toList()?.forEach { it(value, old) }
    }
}
