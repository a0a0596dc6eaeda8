// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSObject and JsonNotNull (typed script objects).
package io.dcloud.uts

/**
 * Base of the typed objects a script passes or receives (options, params, listeners). The runtime
 * builds them by primary-constructor parameter name; JSON.stringify writes their declared
 * properties, leaving out functions.
 */
open class UTSObject

/** Marks a property or constructor parameter the script must give (kept at run time for the host). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull
