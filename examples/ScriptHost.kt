package examples

import android.app.Activity
import android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taobao.weex.ui.component.WXComponentProp
import com.tencent.cloud.tuikit.engine.call.CallServer
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.imsdk.v2.IMServer
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.component.UTSComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import uts.sdk.modules.tuikitAtomicX.RTCRoomEngineManagerByJs
import uts.sdk.modules.zasPipManager.kotlin.LivePiPActivity
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.TimeUnit

/**
 * Does the hybrid runtime's part for the live plug-in: runs script lines (one JSON object each) and
 * prints (to out) every callback invocation, listener and state event, and component event.
 *
 * - `{"call": name, "args": [...]}`: an exported function of the modules' file classes, or a method
 *   of the one `RTCRoomEngineManagerByJs`; `"on": handle` calls an object handed out by UTSBridge.
 * - `{"component": "LiveCoreViewComponent" | "SvgaPlayerComponent", "props": {...}, "call": name,
 *   "args": [...]}`: the first use mounts the component and shows its view in the page's activity;
 *   `"unmount": true` takes it away.
 * - `{"server": "RoomServer" | "IMServer" | "CallServer" | "LiveConnectionServer", "call", "args"}`:
 *   another user's action through a stand-in server.
 * - `{"pip": "close" | "expand"}`: the user closes or expands the picture-in-picture window. The
 *   host does the system's part after each line: it shows a `LivePiPActivity` the module started,
 *   reports its PiP window once it asked for one, and ends it once it finishes. It prints each
 *   service the module starts or stops (`service started: ...`, `service stopped: ...`).
 * - `{"wait": ms}`: lets time pass.
 *
 * Arguments are converted as the runtime does: an option object becomes its `...JSONObject` with the
 * declared properties set by key; any value where a function is expected becomes the UTSCallback
 * named by it (a string: that name, else the key), one per name; typed nested objects are built by
 * constructor parameter name; arrays give UTSArray, maps io.dcloud.uts.Map, untyped objects
 * UTSJSONObject. After each line the main looper runs what was posted.
 */
class ScriptHost(private val out: (String) -> Unit = ::println) {
    private val gson = Gson()
    val manager = RTCRoomEngineManagerByJs()
    /**
     * call takes the first method that fits, so the modules' top-level functions win over manager
     * methods with the same name and argument count. A null target means the methods are static.
     */
    private val exported: List<Pair<Any?, Class<*>>> = listOf(
        null to Class.forName("uts.sdk.modules.tuikitAtomicX.IndexKt"),
        null to Class.forName("uts.sdk.modules.zasPipManager.IndexKt"),
        manager to manager.javaClass,
    )
    private val servers = mapOf<String, Any>(
        "RoomServer" to RoomServer.getInstance(), "IMServer" to IMServer.getInstance(),
        "CallServer" to CallServer.getInstance(), "LiveConnectionServer" to LiveConnectionServer.getInstance(),
    )
    val components = HashMap<String, UTSComponent<*>>()
    /** The activity showing the page (components' views are put in it), on a device with picture-in-picture. */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        // The feature is declared before any module code runs, so the module's picture-in-picture
        // check already sees it.
        shadowOf(it.packageManager).setSystemFeature(FEATURE_PICTURE_IN_PICTURE, true)
        UTSAndroid.setUniActivity(it)
    }
    /** The live's picture-in-picture page, while it is shown. */
    private var pipPage: ActivityController<LivePiPActivity>? = null
    /**
     * Lazy, so the page is made only when the first component is mounted; every component event
     * goes through fireEvent and is printed.
     */
    private val page by lazy { object : UniSDKInstance(activity) {
        override fun fireEvent(component: Any, event: String, args: List<Any?>) =
            out("${component.javaClass.simpleName} $event${args.joinToString(", ", "(", ")", transform = ::show)}")
    } }

    /** The script functions by name; a test may put its own. */
    val callbacks = HashMap<String, UTSCallback>()

    /**
     * Blank lines and lines starting with // are skipped, so scripts can hold comments.
     */
    fun runFile(file: File) = file.readLines().filter { it.isNotBlank() && !it.trimStart().startsWith("//") }.forEach(::run)

    fun run(line: String) {
        out("> $line")
        val step = JsonParser.parseString(line).asJsonObject
        val name = step.get("call")?.asString
        // A missing args array is the same as calling with no arguments.
        val args = step.getAsJsonArray("args") ?: JsonArray()
        try {
            when {
                step.has("wait") -> ShadowLooper.idleMainLooper(step.get("wait").asLong, TimeUnit.MILLISECONDS)
                step.has("pip") -> pipWindow(step.get("pip").asString)
                // If call is missing, name!! throws; the catch below prints the error and the
                // script goes on.
                step.has("server") -> call(listOf(servers.getValue(step.get("server").asString).let { it to it.javaClass }), name!!, args)
                step.has("on") -> call(listOf(UTSBridge.getJavaScriptClassInstance(step.get("on").asInt)!!.let { it to it.javaClass }), name!!, args)
                step.has("component") -> component(step, name, args)
                else -> call(exported, name!!, args)
            }
        } catch (e: Throwable) {
            // Reflection wraps the called method's exception, so its cause is printed instead. No
            // error ever stops the script.
            out("! ${(if (e is InvocationTargetException) e.cause else e)}")
        }
        // Posted work runs even after a failed line. The PiP and service checks come after it, so
        // they see what that work started.
        ShadowLooper.idleMainLooper()
        pipSystem()
        services()
    }

    /** Prints the services the module started or stopped (a foreground service with its notification text). */
    private fun services() {
        val app = shadowOf(activity.application)
        // Each nextStartedService call takes one entry off the list, so every service is printed
        // exactly once.
        generateSequence { app.nextStartedService }.forEach {
            out("service started: ${it.component?.className} ('${it.getStringExtra("title")}', '${it.getStringExtra("description")}')")
        }
        generateSequence { app.nextStoppedService }.forEach { out("service stopped: ${it.component?.className}") }
    }

    /** The user closes the PiP window (the system finishes the page) or expands it (the page leaves PiP and resumes). */
    private fun pipWindow(action: String) {
        val page = checkNotNull(pipPage) { "no picture-in-picture window" }
        when (action) {
            "close" -> page.get().finish()
            "expand" -> {
                page.pause()
                // Robolectric's enterPictureInPictureMode only sets the flag; the system clears it.
                ReflectionHelpers.setField(shadowOf(page.get()), "isInPictureInPictureMode", false)
                // The page hears that it left PiP before it resumes, in the same order the system
                // uses.
                page.get().onPictureInPictureModeChanged(false)
                page.resume()
            }
            else -> throw IllegalArgumentException("close or expand, not $action")
        }
    }

    private fun pipSystem() {
        // This consumes every activity started since the last line. Each LivePiPActivity gets its
        // own page and the last becomes pipPage; any other activity is dropped.
        generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.component?.className == LivePiPActivity::class.java.name }
            .forEach { intent ->
                val page = Robolectric.buildActivity(LivePiPActivity::class.java, intent).setup()
                pipPage = page
                // A page is told it entered PiP only if it asked for PiP during setup.
                if (page.get().isInPictureInPictureMode) page.get().onPictureInPictureModeChanged(true)
            }
        // A finishing page goes through pause, stop and destroy, so its onDestroy runs, and is
        // then forgotten.
        pipPage?.takeIf { it.get().isFinishing }?.let {
            it.pause().stop().destroy()
            pipPage = null
        }
        // Runs what the page's lifecycle posted.
        ShadowLooper.idleMainLooper()
    }

    private fun component(step: JsonObject, name: String?, args: JsonArray) {
        val type = step.get("component").asString
        // There is one instance per component type: later lines with the same type reuse it until
        // it is unmounted.
        val component = components.getOrPut(type) {
            val cls = Class.forName("uts.sdk.modules.tuikitAtomicX.$type")
            val made = cls.getConstructor(UniSDKInstance::class.java, AbsVContainer::class.java, AbsComponentData::class.java)
                .newInstance(page, AbsVContainer<Any>(), AbsComponentData<Any>()) as UTSComponent<*>
            activity.addContentView(made.mount(), ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            made
        }
        // If no setter carries the prop name, first throws and the line fails.
        step.getAsJsonObject("props")?.entrySet()?.forEach { (key, value) ->
            val setter = component.javaClass.methods.first { it.getAnnotation(WXComponentProp::class.java)?.name == key }
            setter.invoke(component, convert(value, setter.genericParameterTypes[0], key))
        }
        // Props are set before the call, so a call on the same line already sees them.
        if (name != null) call(listOf(component to component.javaClass), name, args)
        // Unmount runs last on the line. The view leaves its parent first, then the component is
        // dropped, so the next use mounts a new one.
        if (step.get("unmount")?.asBoolean == true) {
            component.`$el`?.let { (it.parent as ViewGroup).removeView(it) }
            components.remove(type)!!.unmount()
        }
    }

    /** Calls the first method of that name and argument count whose arguments convert; prints what it gives. */
    private fun call(targets: List<Pair<Any?, Class<*>>>, name: String, args: JsonArray) {
        // Conversion errors are kept in case no method fits; then the first of them is thrown.
        val failures = ArrayList<Throwable>()
        for ((target, type) in targets) {
            for (method in type.methods.filter { it.name == name && it.parameterCount == args.size() }) {
                val values = try {
                    method.genericParameterTypes.mapIndexed { i, t -> convert(args[i], t, "$name#$i") }
                } catch (e: Exception) {
                    failures.add(e)
                    continue
                }
                // An exception from the method itself is not caught here, so no other method is
                // tried after it.
                val result = method.invoke(target, *values.toTypedArray())
                // A null or Unit result prints nothing.
                if (result != null && result != Unit) out("= ${show(result)}")
                return
            }
        }
        throw failures.firstOrNull() ?: NoSuchMethodException("$name with ${args.size()} arguments")
    }

    fun convert(value: JsonElement?, type: Type, key: String): Any? {
        // A missing or JSON null value gives null for every type, even where a callback is
        // expected.
        if (value == null || value.isJsonNull) return null
        // Generic types are matched by their raw class; a type variable or wildcard here fails
        // this cast.
        val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        return when {
            // For example, "done" gives the callback named done, while an object passed as the
            // first argument of f gives the callback f#0.
            UTSCallback::class.java.isAssignableFrom(raw) -> callback(if (value.isJsonPrimitive) value.asString else key)
            // Any and Number get the value JSON.parse makes, as the runtime would pass it.
            raw == Any::class.java || raw == Number::class.java -> JSON.parse(value.toString())
            UTSJSONObject::class.java.isAssignableFrom(raw) -> {
                val obj = raw.getConstructor().newInstance() as UTSJSONObject
                for ((k, v) in value.asJsonObject.entrySet()) {
                    // Fields are searched up through the superclasses; a key with no matching
                    // field is stored as a plain entry.
                    val field = generateSequence<Class<*>>(raw) { it.superclass }.firstNotNullOfOrNull { c -> c.declaredFields.find { it.name == k } }
                    if (field == null) obj[k] = JSON.parse(v.toString())
                    else field.apply { isAccessible = true }.set(obj, convert(v, field.genericType, k))
                }
                obj
            }
            UTSObject::class.java.isAssignableFrom(raw) -> construct(raw, value.asJsonObject)
            // Elements are converted by the declared element type; without a type argument, Any is
            // used.
            UTSArray::class.java.isAssignableFrom(raw) -> UTSArray(value.asJsonArray.map { convert(it, typeArgument(type, 0), key) })
            io.dcloud.uts.Map::class.java.isAssignableFrom(raw) -> io.dcloud.uts.Map<String, Any?>().apply {
                for ((k, v) in value.asJsonObject.entrySet()) put(k, convert(v, typeArgument(type, 1), k))
            }
            else -> gson.fromJson<Any?>(value, type)
        }
    }

    /** By the primary constructor's parameter names; parameters not given take their defaults. */
    private fun construct(type: Class<*>, value: JsonObject): Any {
        // Kotlin's default-argument constructor ends with this marker type, so it is left out when
        // choosing the primary constructor.
        val isMarker = { c: Class<*> -> c.name == "kotlin.jvm.internal.DefaultConstructorMarker" }
        // The public constructor with the most parameters counts as primary; maxBy throws if there
        // is none.
        val primary = type.constructors.filter { it.parameterTypes.none(isMarker) }.maxBy { it.parameterCount }
        val withDefaults = type.declaredConstructors.find { it.parameterTypes.lastOrNull()?.let(isMarker) == true }
        var mask = 0
        val values = primary.parameters.mapIndexed { i, p ->
            if (value.has(p.name)) convert(value.get(p.name), p.parameterizedType, p.name)
            else {
                // Bit i marks parameter i as not given. For example, parameters (a, b, c) with
                // only b given give mask 0b101 = 5.
                mask = mask or (1 shl i)
                // A missing parameter gets a placeholder of the matching JVM kind; the
                // default-argument constructor replaces it with the declared default.
                if (p.type == java.lang.Boolean.TYPE) false else if (p.type.isPrimitive) 0 else null
            }
        }
        // When every parameter is given, or there is no default-argument constructor, the values
        // go in as they are.
        return if (mask == 0 || withDefaults == null) primary.newInstance(*values.toTypedArray())
        else withDefaults.newInstance(*values.toTypedArray(), mask, null)
    }

    private fun typeArgument(type: Type, index: Int): Type {
        val arg = (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: return Any::class.java
        // A wildcard such as `out Foo` gives its upper bound, Foo.
        return if (arg is WildcardType) arg.upperBounds[0] else arg
    }

    /**
     * One callback per name, so a name used again later gets the same object, and a test can put
     * its own in beforehand.
     */
    private fun callback(name: String) = callbacks.getOrPut(name) {
        UTSCallback { args -> out("$name${args.joinToString(", ", "(", ")", transform = ::show)}"); null }
    }

    /**
     * Strings print bare; everything else prints as JSON.
     */
    private fun show(value: Any?): String = if (value is String) value else JSON.stringify(value)
}
