/*
 * Checks how script-side parameter objects become the stores' types: numeric codes turn into
 * enums, fractional numbers are cut to whole ones, fields left out take defaults, and enum names
 * match only when their case is exact.
 */
package io.trtc.tuikit.atomicxcore.plugin

import io.dcloud.uts.UTSArray
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import org.junit.Assert.assertEquals
import org.junit.Test
import uts.sdk.modules.tuikitAtomicX.LiveInfoParam
import uts.sdk.modules.tuikitAtomicX.ParamsCovert
import uts.sdk.modules.tuikitAtomicX.UserProfileParam

/** How the plug-in turns a script's parameters into the stores' types. */
class ParamsCovertTest {

    @Test
    fun profileCodesBecomeEnumsAndMissingOnesTheirDefaults() {
        // Gender 2 and allowType 2 come out as FEMALE and DENY_ANY. Level 3.7 comes out as 3, so
        // the fraction is dropped rather than rounded.
        val given = ParamsCovert.convertUserProfile(UserProfileParam("u1", "Ann", gender = 2, allowType = 2, level = 3.7))
        assertEquals(Gender.FEMALE, given.gender)
        assertEquals(AllowType.DENY_ANY, given.allowType)
        assertEquals(3, given.level)
        // A profile built with no arguments shows the defaults for every field the script left
        // out.
        val empty = ParamsCovert.convertUserProfile(UserProfileParam())
        assertEquals("", empty.userID)
        assertEquals(Gender.UNKNOWN, empty.gender)
        assertEquals(AllowType.ALLOW_ANY, empty.allowType)
        assertEquals(null, empty.role)
    }

    @Test
    fun liveInfoNamesAndFlagsMapExactlyWithDefaultsForTheRest() {
        // The category list mixes 1 and 2.9, and both come back as Ints 1 and 2. Fields not given
        // keep defaults such as layout template 600.
        val info = ParamsCovert.convertLiveInfo(LiveInfoParam("live-1", seatMode = "FREE", categoryList = UTSArray.ofAll<Number>(1, 2.9)))
        assertEquals(TakeSeatMode.FREE, info.seatMode)
        assertEquals(listOf(1, 2), info.categoryList)
        assertEquals(600, info.seatLayoutTemplateID)
        assertEquals(true, info.isPublicVisible)
        // Lower-case "free" is not matched, so the mode falls back to APPLY. In the same way,
        // "notice" below becomes NONE while the list keeps its length and order.
        assertEquals(TakeSeatMode.APPLY, ParamsCovert.convertLiveInfo(LiveInfoParam("live-1", seatMode = "free")).seatMode)
        assertEquals(
            listOf(LiveInfo.ModifyFlag.NOTICE, LiveInfo.ModifyFlag.NONE),
            ParamsCovert.convertModifyFlagList(UTSArray.ofAll("NOTICE", "notice"))
        )
    }
}
