/*
 * Builds, once during class initialization, an array that turns a GroupMemberRole ordinal into a
 * case number from 1 to 4. Constants not listed read 0.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole;

// Ordinal-to-case table for switches over GroupMemberRole.
public abstract class GroupMemberRoleSwitchMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$group$GroupMemberRole;

    static {
        // Sized from values(); each entry's own try lets a missing constant leave just that slot
        // at 0.
        int[] roles = new int[GroupMemberRole.values().length];
        try {
            roles[GroupMemberRole.OWNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            roles[GroupMemberRole.ADMIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            roles[GroupMemberRole.MEMBER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // ALL gets its own number (4), so it can be branched on apart from the three single
            // roles.
            roles[GroupMemberRole.ALL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$group$GroupMemberRole = roles;
    }
}
