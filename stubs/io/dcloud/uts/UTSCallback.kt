// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSCallback (a script function handed to native code).
package io.dcloud.uts

/**
 * The native handle of a script function, made by the runtime for each function argument. invoke
 * hands the arguments to the script function (here: to the function the host gave, or to an
 * override). fnJS is a slot native code may use to cache its own wrapper of this function.
 */
open class UTSCallback(private val function: (args: List<Any?>) -> Any? = { null }) {
    var fnJS: Any? = null

    open operator fun invoke(vararg args: Any?): Any? = function(args.asList())
}
