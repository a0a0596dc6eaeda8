/*
 * Holds the module's shared state: one lazily created manager, a queue of event names and per-kind
 * timestamps that throttle that queue. pushPendingEvent is the only shown code that changes the
 * queue, and CloseAction feeds it close events. getPiPManagerByJs wraps the shared manager in a
 * proxy and registers it with the UTS bridge for JavaScript callers.
 */
package uts.sdk.modules.zasPipManager

import io.dcloud.uts.Date
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.compareTo
import io.dcloud.uts.dec
import io.dcloud.uts.minus

val ACTION_APPLICATION_DETAILS_SETTINGS: String = "android.settings.APPLICATION_DETAILS_SETTINGS";
val ACTION_PICTURE_IN_PICTURE_SETTINGS: String = "android.settings.PICTURE_IN_PICTURE_SETTINGS";
val ACTION_PIP_CLOSE: String = "com.zas.pip.CLOSE";
val ACTION_PIP_RESTORE: String = "com.zas.pip.RESTORE";
val EXTRA_ASPECT_X: String = "extra_aspect_x";
val EXTRA_ASPECT_Y: String = "extra_aspect_y";
val EXTRA_LIVE_ID: String = "extra_live_id";
val EXTRA_LIVE_OWNER_ID: String = "extra_live_owner_id";
val PURE_PIP_ACTIVITY_CLASS: String = "uts.sdk.modules.zasPipManager.kotlin.LivePiPActivity";

/**
 * Created on the first getPiPManager call and reused afterwards.
 */
var pipManagerImpl: PiPManagerImpl? = null;
/**
 * Ordered queue of event names: pushPendingEvent appends to it and may remove queued restores.
 */
val pendingEvents: UTSArray<String> = UTSArray<String>();
var lastPurePiPLaunchAt: Number = 0;
var lastPiPEnterRequestAt: Number = 0;
val PURE_PIP_ENTER_INFLIGHT_MS: Number = 5200;
var lastPureRestoreEventAt: Number = 0;
var lastPureCloseEventAt: Number = 0;
var lastPureStartEventAt: Number = 0;
/**
 * Set by each accepted start. Until the next accepted close, close and restore events skip their
 * time gaps.
 */
var lastPurePiPSessionStartAt: Number = 0;
var lastMetricsFixedEventAt: Number = 0;

// Queues an event, dropping repeats of the last event and events that arrive too soon after the same kind
val pushPendingEvent: (String) -> Unit = fun(event: String) {
	val now: Number = Date.now();
	// With an empty queue, no event counts as a repeat of the last one.
	val lastEvent: String = if (pendingEvents.length > 0) pendingEvents[pendingEvents.length - 1] else "";
	if (event == "android:pure_pip_restore") {
		// Restore passes if the session started after the last accepted close, or if 900 ms have
		// passed since that close. For example, a close at 1000 followed by a restore at 1500 is
		// dropped unless a start came between them.
		if ((lastPurePiPSessionStartAt > 0 && lastPureCloseEventAt < lastPurePiPSessionStartAt)
			|| now - lastPureCloseEventAt >= 900) {
			// A second gate keeps accepted restores at least 2600 ms apart.
			if (now - lastPureRestoreEventAt >= 2600 && lastEvent != event) {
				lastPureRestoreEventAt = now;
				pendingEvents.push(event);
			}
		}
		return;
	}
	if (event == "android:pure_pip_close") {
		if (((lastPurePiPSessionStartAt > 0 && lastPureCloseEventAt < lastPurePiPSessionStartAt)
				|| now - lastPureCloseEventAt >= 1200) && lastEvent != event) {
			lastPureCloseEventAt = now;
			// A close cancels any restore still waiting in the queue
			var index: Number = pendingEvents.length - 1;
			while (index >= 0) {
				if (pendingEvents[index] == "android:pure_pip_restore") {
					pendingEvents.splice(index, 1);
				}
				index--;
			}
			pendingEvents.push(event);
		}
		return;
	}
	if (event == "android:pure_pip_start") {
		if (now - lastPureStartEventAt >= 800 && lastEvent != event) {
			lastPureStartEventAt = now;
			lastPurePiPSessionStartAt = now;
			// Zeroing an earlier close keeps it from throttling the close and restore events of
			// the new session.
			if (lastPureCloseEventAt > 0 && lastPureCloseEventAt < now) {
				lastPureCloseEventAt = 0;
			}
			pendingEvents.push(event);
		}
		return;
	}
	if (event == "android:pip_metrics_fixed") {
		if (now - lastMetricsFixedEventAt >= 1500 && lastEvent != event) {
			lastMetricsFixedEventAt = now;
			pendingEvents.push(event);
		}
		return;
	}
	// Any other event name is queued without throttling or repeat checks.
	pendingEvents.push(event);
};

/**
 * Returns the bridge's id for a proxy around the shared manager, or 0 if no manager is available.
 */
fun getPiPManagerByJs(): Int {
	val _pipManager = getPiPManager();
	if (_pipManager != null) {
		return UTSBridge.registerJavaScriptClassInstance(PiPManagerByJsProxy(_pipManager));
	}
	return 0;
}

fun getPiPManager(): PiPManager? {
	if(pipManagerImpl == null) pipManagerImpl = PiPManagerImpl();
	return pipManagerImpl;
}
