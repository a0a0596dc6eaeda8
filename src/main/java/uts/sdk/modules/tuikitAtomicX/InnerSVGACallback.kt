/*
 * Adapts SVGA player callbacks to a UTS component: when an animation finishes, it logs and emits
 * "onFinished" on the wrapped SVGAAnimationView component, and it ignores pause, repeat and step
 * events.
 */
package uts.sdk.modules.tuikitAtomicX

import com.opensource.svgaplayer.SVGACallback

import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

import uts.sdk.modules.tuikitAtomicX.kotlin.SVGAAnimationView

open class InnerSVGACallback(comp: UTSComponent<SVGAAnimationView>) :
    SVGACallback {
    private var comp: UTSComponent<SVGAAnimationView>
    override fun onFinished() {
        console.log(SVGA_TAG + " onFinished")
        comp.`$emit`("onFinished")
    }

    override fun onPause() {}

    override fun onRepeat() {}

    override fun onStep(frame: Int, percentage: Double) {}

    init {
        this.comp = comp
    }
}
