package examples

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The example host's start (README "Start"): runs the script named by -Dscript under Robolectric.
 * Its name is not a test class name, so only `-Dtest=ExampleHost` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        // Without -Dscript the run fails at once, and the message shows how to name a script.
        val script = requireNotNull(System.getProperty("script")) { "name a script: -Dscript=examples/live.jsonl" }
        ScriptHost().runFile(File(script))
    }
}
