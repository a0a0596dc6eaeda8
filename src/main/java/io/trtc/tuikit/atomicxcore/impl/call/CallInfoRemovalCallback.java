/*
 * Handles the engine's reply to a call-record removal. On success, it removes the returned call
 * ids from the CallInfo set that the call store holds in participantIdsFlow, then notifies the
 * CompletionHandler. On error, only the handler is told. On success, the store update finishes
 * before the handler hears of it.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.api.call.CallInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class CallInfoRemovalCallback implements TUICommonDefine.ValueCallback {
    public final CallStoreImpl callStore;
    public final CompletionHandler completion;

    public CallInfoRemovalCallback(CallStoreImpl callStoreImpl, CompletionHandler completionHandler) {
        this.callStore = callStoreImpl;
        this.completion = completionHandler;
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            if (errMsg == null) {
                errMsg = "";
            }
            completionHandler.onFailure(errCode, errMsg);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        // A null or empty list skips the store update but still reports success.
        List list = (List) obj;
        if (!(list == null || list.isEmpty())) {
            // Drop every stored call whose id is in the returned list.
            Set set = CollectionsKt.toSet(list);
            MutableStateFlow callInfos = this.callStore.participantIdsFlow;
            Object current;
            ArrayList arrayList;
            // Each pass rebuilds the set from the latest snapshot, and if another writer swapped
            // the value meanwhile, compareAndSet fails and the filter runs again. Example: stored
            // calls a, b, c with returned ids [b] leave a and c in their original order, because
            // the result is collected into a LinkedHashSet.
            do {
                current = callInfos.getValue();
                LinkedHashSet linkedHashSet = (LinkedHashSet) current;
                arrayList = new ArrayList();
                for (Object next : linkedHashSet) {
                    if (!set.contains(((CallInfo) next).getCallId())) {
                        arrayList.add(next);
                    }
                }
            } while (!callInfos.compareAndSet(current, (LinkedHashSet) CollectionsKt.toCollection(arrayList, new LinkedHashSet())));
        }
        CompletionHandler completionHandler = this.completion;
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
