/*
 * Turns each emitted set of call participants into the ids of those whose status is not None, and
 * hands that id set to CallGridView.syncParticipants. It returns Unit directly and does not
 * suspend.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo;
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ParticipantIdCollector implements FlowCollector {
   public final CallGridView gridView;

   public ParticipantIdCollector(CallGridView gridView) {
      this.gridView = gridView;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      // The emitted value must be a LinkedHashSet of CallParticipantInfo; any other type fails
      // here with ClassCastException.
      Iterable participants = (LinkedHashSet) value;
      ArrayList activeParticipants = new ArrayList();

      for (Object participant : participants) {
         // Participants with status None are dropped, so an empty set or one where every status is
         // None syncs an empty id set.
         if (((CallParticipantInfo) participant).getStatus() != CallParticipantStatus.None) {
            activeParticipants.add(participant);
         }
      }

      // collectionSizeOrDefault sizes the list to the filtered count, so it does not grow while
      // ids are added.
      ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeParticipants, 10));

      for (Object participant : activeParticipants) {
         ids.add(((CallParticipantInfo) participant).getId());
      }

      // toSet collapses repeated ids: two active entries with the same id give one element.
      Set allVisibleIds = CollectionsKt.toSet(ids);
      this.gridView.syncParticipants(allVisibleIds);
      return Unit.INSTANCE;
   }
}
