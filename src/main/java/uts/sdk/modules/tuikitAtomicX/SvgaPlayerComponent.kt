/*
 * Exposes an SVGA animation view as a uni-app UTS component. NVLoad creates the SVGAAnimationView
 * and registers an InnerSVGACallback bound to this component. The script-callable startPlay and
 * stopPlay reach that view through `$el`. The remaining lifecycle overrides only log or are empty.
 */
package uts.sdk.modules.tuikitAtomicX

import android.util.Log

import com.taobao.weex.annotation.JSMethod

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

import uts.sdk.modules.tuikitAtomicX.kotlin.SVGAAnimationView

class SvgaPlayerComponent : UTSComponent<SVGAAnimationView> {
    constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(
        instance,
        parent,
        componentData
    ) {
    }

    override fun created() {
        console.log("${SVGA_TAG} created")
        Log.e(SVGA_TAG, "created ")
    }

    /**
     * 初始化组件视图，并为其设置 SVGACallback 回调
     */
    override fun NVLoad(): SVGAAnimationView {
        // The Android context is force-unwrapped, so NVLoad throws if the component has no context
        // at that point.
        val view = SVGAAnimationView(this.`$androidContext`!!)
        view.setCallback(InnerSVGACallback(this))
        console.log("${SVGA_TAG} NVLoad, ${view}")
        Log.e(SVGA_TAG, "NVLoad ")
        return view
    }

    override fun NVLoaded() {
    }

    override fun NVLayouted() {
    }

    override fun NVUnloaded() {
        console.log("${SVGA_TAG} NVUnloaded")
        Log.e(SVGA_TAG, "NVUnloaded ")
    }

    override fun unmounted() {
        console.log("${SVGA_TAG} unmounted")
        Log.e(SVGA_TAG, "unmounted ")
    }

    /**
     * Declared with uiThread = false, so the framework does not post this call to the UI thread
     * before running it.
     */
    @JSMethod(uiThread = false)
    fun startPlay(url: String) {
        console.log("${SVGA_TAG} startAnimation, url: ${url}")
        Log.e(SVGA_TAG, "startAnimation, url: ${url}")
        // If the view has not been loaded, `$el` is null and the call does nothing.
        this.`$el`?.let {
            it.startAnimation(url)
        }
    }

    @JSMethod(uiThread = false)
    fun stopPlay() {
        console.log("${SVGA_TAG} stop")
        Log.e(SVGA_TAG, "stopAnimation ")
        this.`$el`?.let {
            it.stopAnimation()
        }
    }
}
