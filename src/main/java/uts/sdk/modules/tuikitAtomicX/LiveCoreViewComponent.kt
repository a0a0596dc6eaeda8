/*
 * Binds a uni-app native component to a LiveRenderView. The three string props are stored in
 * fields and dispatched by name to the watchers set up in $init. NVLoad builds the view and pushes
 * the current field values into it, so props set before loading reach it at creation. Later
 * changes reach the view through $el in those watchers, and the two JS methods switch PiP frame
 * interception on or off. The remaining lifecycle hooks only log or do nothing.
 */
package uts.sdk.modules.tuikitAtomicX

import android.util.Log

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

import uts.sdk.modules.tuikitAtomicX.kotlin.LiveRenderView

open class LiveCoreViewComponent : UTSComponent<LiveRenderView> {
	constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {}
	
	/**
	 * These defaults are what NVLoad passes to the view when the matching prop was never set.
	 */
	open var liveID = ""
	open var viewType = "PLAY_VIEW"
	open var pipUserId = ""
	
	@WXComponentProp(name = "liveID")
    open fun componentSetLiveID(value: String) {
        this.liveID = value
        // The dispatch is keyed by prop name, and the matching $watch callback in $init is what
        // updates an existing view.
        `$componentWatchDispatch`("liveID", value)
    }

    @WXComponentProp(name = "viewType")
    open fun componentSetViewType(value: String) {
        this.viewType = value
        `$componentWatchDispatch`("viewType", value)
    }

    @WXComponentProp(name = "pipUserId")
    open fun componentSetPipUserId(value: String) {
        this.pipUserId = value
        `$componentWatchDispatch`("pipUserId", value)
    }
	
	override fun created () {
        console.log(STREAM_TAG + " created")
		Log.e(STREAM_TAG, "created ")
	}

	override fun NVLoaded() {
		console.log(STREAM_TAG + " NVLoaded")
		Log.e(STREAM_TAG, "NVLoaded ")
	}

	open override fun NVLoad(): LiveRenderView {
		// $androidContext is force-unwrapped, so NVLoad throws a NullPointerException if no
		// context is attached.
		val roomView = LiveRenderView(this.`$androidContext`!!);
		roomView.updateViewType(this.viewType);
		roomView.updatePiPUserId(this.pipUserId);
		// The render target is applied last, after the view type and PiP user are already
		// configured.
		roomView.updateRenderView(this.liveID);
        console.log(STREAM_TAG + " NVLoad, " + roomView)
		Log.e(STREAM_TAG, "NVLoad ")
		return roomView
	}

	override fun NVBeforeUnload() {
		
	}

	override fun NVUnloaded() {
		console.log(STREAM_TAG + " NVUnloaded")
		Log.e(STREAM_TAG, "NVUnloaded ")
	}
	
	override fun NVLayouted() {
		
	}
	
	override fun unmounted () {
		console.log(STREAM_TAG + " unmounted")
		Log.e(STREAM_TAG, "unmounted ")
	}
	
	@JSMethod(uiThread = false)
	open fun enablePiPFrameIntercept(userId: String, playUrl: String = "") {
		console.log("[PiP Frontend Method] enablePiPFrameIntercept called with " + userId + ", playUrl: " + playUrl)
		this.`$el`?.updatePiPUserId(userId)
		// Interception is switched by a string flag, "1" here and "0" in disablePiPFrameIntercept;
		// before the view exists, $el is null and both calls do nothing.
		this.`$el`?.updatePiPInterceptEnabled("1")
	}
	
	@JSMethod(uiThread = false)
	open fun disablePiPFrameIntercept(userId: String) {
		console.log("[PiP Frontend Method] disablePiPFrameIntercept called with " + userId)
		this.`$el`?.updatePiPUserId(userId)
		this.`$el`?.updatePiPInterceptEnabled("0")
	}
	
	override fun `$init`() {
        this.`$watch`("liveID", fun (newValue: String, oldValue: String) {
        console.log(STREAM_TAG + " liveID newValue, " + newValue)
		Log.e(STREAM_TAG, "liveID newValue, " + newValue)
        // Keeping the field in sync means a later NVLoad starts from the newest liveID, not the
        // one first set.
        this.liveID = newValue
        this.`$el`?.updateRenderView(newValue)
        });
        this.`$watch`("viewType", fun (newValue: String, oldValue: String) {
        console.log(STREAM_TAG + " liveID newValue, " + newValue)
        this.`$el`?.updateViewType(newValue)
        });
        this.`$watch`("pipUserId", fun (newValue: String, oldValue: String) {
        this.`$el`?.updatePiPUserId(newValue)
        });
    }
}
