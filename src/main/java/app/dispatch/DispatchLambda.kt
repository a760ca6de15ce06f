/*
 * Adapts one function object to many unrelated callbacks. The integer id picks the behaviour and
 * the captured target supplies the object it works on. invoke is the single entry point: it
 * handles most ids inline, and sends the rest to helper methods. Those helpers are protectSocket,
 * matchesDescriptor, typeFor, onEvent, onConfig and onLabels, and each of them branches on the
 * same id again. The cases cover several areas: Koin startup, dialog and label updates, VPN socket
 * protection, payload rotation, and reflective reading of class members and annotations. An id and
 * its target must be paired correctly, because every branch casts target to the type it expects
 * and a mismatch fails with ClassCastException.
 */
package app.dispatch

import android.net.VpnService
import android.text.Spanned
import androidx.core.text.HtmlCompat

import com.andromedavpn.pro.R
import com.quatanix.DtApplication
import com.velrifen.service.DtVpnService

import java.lang.reflect.Method
import java.net.Socket
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import app.dialogs.AccountDialog
import app.context.AndroidContextDefinition
import org.koin.core.KoinApplication
import app.events.ClickAction
import app.event.Event
import org.koin.core.logger.Level
import app.modules.AppModules
import app.payload.PayloadRotation
import app.reflect.annotations.AnnotationMapper
import app.reflect.args.AnnotationArguments
import app.reflect.binary.AnnotationLoader
import app.reflect.binary.AnnotationStorage
import app.reflect.binary.BinaryClass
import app.reflect.binary.MemberSignature
import app.reflect.binary.MemberVisitor
import app.reflect.builtins.PrimitiveKind
import app.reflect.builtins.UnsignedKind
import app.reflect.collections.SmartSet
import app.reflect.context.ResolverContext
import app.reflect.descriptors.CallableMember
import app.reflect.descriptors.ClassDeclaration
import app.reflect.descriptors.MemberKind
import app.reflect.descriptors.ModuleDeclaration
import app.reflect.deserialize.PackageProvider
import app.reflect.enhancement.QualifierPresets
import app.reflect.enhancement.SignatureBuilder
import app.reflect.impl.FunctionMember
import app.reflect.impl.ValueParameterImpl
import app.reflect.impl.VariableImpl
import app.reflect.java.ReflectClass
import app.reflect.java.ReflectClassUtils
import app.reflect.java.ReflectClassifierType
import app.reflect.java.ReflectMethod
import app.reflect.java.ReflectTypeParameter
import app.reflect.lazy.LazyAnnotations
import app.reflect.lazy.TypeParameterResolver
import app.reflect.lazyjava.ClassScopeIndex
import app.reflect.lazyjava.LazyClassMemberScope
import app.reflect.lazyjava.LazyJavaClass
import app.reflect.lazyjava.LazyTypeParameter
import app.reflect.load.FqNameSettings
import app.reflect.load.SpecialSignatures
import app.reflect.membersig.MemberSignatures
import app.reflect.model.JavaAnnotationLike
import app.reflect.model.JavaClassLike
import app.reflect.model.JavaClassifierTypeLike
import app.reflect.names.QualifiedName
import app.reflect.names.SimpleName
import app.reflect.names.SpecialNames
import app.reflect.platform.PlatformMappings
import app.reflect.resolve.ResolveUtils
import app.reflect.runtime.ReflectAnnotationSource
import app.reflect.runtime.ReflectBinaryClass
import app.reflect.signatures.SignatureScope
import app.reflect.support.ContextCopies
import app.reflect.types.ResolvedType
import app.labels.LabelMap
import app.config.ThemeConfig
import app.text.HtmlUtils
import app.timing.ModulesLoader
import app.tunnel.ServiceHolder
import app.ui.AppDialog
import app.dialogs.ConnectionDialog as CheckUserFragment
import app.dialogs.DialogMessage as HomeMessageFragment
import app.dialogs.ConfigDialogImport as ImportConfigFragment
import app.dialogs.AppUpdateDialog as ThemeUpdateController
import app.dialogs.DialogUpdateConfigConfirmation as UpdateFragment
import app.util.Utils
import app.viewmodel.ConfigVersionTask
import app.vpn.VpnHolder

/**
 * Shared function object: [id] selects the behaviour and [target] is the captured value it works on.
 */
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
class DispatchLambda(@JvmField val id: Int, @JvmField val target: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Id 11 reaches the VPN service through a ServiceHolder, and every other id reaches it through
     * a VpnHolder. The result is whatever VpnService.protect returns: true when the socket was
     * excluded from the VPN tunnel, false otherwise.
     */
    fun protectSocket(socket: Socket): Boolean {
        when (id) {
            11 -> {
                // The holder's service must be a DtVpnService, or this cast throws before protect
                // is called.
                val service: VpnService = (target as ServiceHolder).service as DtVpnService
                return service.protect(socket)
            }

            else -> return (target as VpnHolder).service.protect(socket)
        }
    }

    /**
     * Id 14 checks the given descriptor against the platform class mappings. Every other id
     * ignores the descriptor entirely. Instead it looks up the signature of the captured
     * FunctionMember in SpecialSignatures, so the answer is fixed for a given target.
     */
    fun matchesDescriptor(descriptor: CallableMember): Boolean {
        when (id) {
            14 -> {
                val result: Boolean
                // Only members of kind DECLARATION can match. Any other kind returns false without
                // its containing class being examined.
                if (descriptor.kind() == MemberKind.DECLARATION) {
                    val classDeclaration = descriptor.containingDeclaration() as ClassDeclaration
                    val fqName = ResolveUtils.fqNameOf(classDeclaration)
                    result = PlatformMappings.classesByFqName.containsKey(fqName)
                } else {
                    result = false
                }
                return result
            }

            else -> return SpecialSignatures.signatures.containsKey(Utils.signatureOf(target as FunctionMember))
        }
    }

    /**
     * Id 15 builds a primitive array type from the module's built-ins, using the kind's array
     * name. Id 27 builds an unsigned array type. Every other id returns the captured ResolvedType
     * unchanged, whatever module is passed.
     */
    fun typeFor(module: ModuleDeclaration): ResolvedType {
        when (id) {
            15 -> return module.builtIns().primitiveArrayType((target as PrimitiveKind).arrayName())
            27 -> return module.builtIns().unsignedArrayType(target as UnsignedKind)
            else -> return target as ResolvedType
        }
    }

    /**
     * Id 7 shows the theme update dialog. Other ids run the config update check on the captured
     * UpdateFragment. A handled event produces no action in either branch.
     */
    fun onEvent(event: Event<*>?) {
        when (id) {
            7 -> {
                // For id 7 the event must be non-null, because the !! throws on null. The event is
                // consumed before the dialog is shown, so the same event cannot trigger the dialog
                // again. If the controller has no dialog, the event is still consumed and nothing
                // is shown.
                if (!event!!.handled) {
                    event.consume()
                    (target as ThemeUpdateController).dialog?.show()
                }
            }

            else -> {
                // A null event is ignored here, unlike in the id 7 branch.
                if (event != null) {
                    val fragment = target as UpdateFragment
                    if (!event.handled) {
                        val viewModel = fragment.updateViewModel()
                        // This blocks the calling thread until ConfigVersionTask finishes, then
                        // reads its result as an Int. That value fills {oldVersion}, and 0 skips
                        // the dialog entirely.
                        val intValue = (Utils.runBlocking(ConfigVersionTask(viewModel, null)) as Number).toInt()
                        val notes = fragment.updateViewModel().remoteConfigVersionNotes
                        // The notes dialog is only built when the value is non-zero and there are
                        // release notes. In every other case control falls through to applyUpdate
                        // with no dialog shown.
                        if (intValue != 0) {
                            if (notes.isNotEmpty()) {
                                val version = fragment.updateViewModel().remoteConfigVersion
                                val details = fragment.updateViewModel().remoteConfigDetails
                                val labels = fragment.labelsViewModel.labels.value
                                val titleLabel = labels?.get("LBL_UPDATE_CONFIG", "NOTAS DE ATUALIZA\u00c7\u00c3O")
                                val buttonLabel = labels?.get("LBL_UPDATE", "ATUALIZAR")
                                val dialog = fragment.updateDialog
                                dialog.setTitle(titleLabel?.text)
                                // Both placeholders are replaced literally, case-sensitive. For
                                // example, notes "from {oldVersion} to {newVersion}" with value 3
                                // and remote version 5 become "from 3 to 5".
                                dialog.setMessage(
                                    notes.replace("{oldVersion}", intValue.toString(), false)
                                        .replace("{newVersion}", version.toString(), false)
                                )
                                val buttonText: CharSequence? = buttonLabel?.text
                                // Label text that is a plain String is converted to styled text
                                // through HtmlUtils. A null or already styled value is assigned as
                                // it is.
                                dialog.binding.confirmButton.text =
                                    if (buttonText is String) HtmlUtils.toSpanned(buttonText) else buttonText
                                val appConfig = fragment.configViewModel.appConfig().value
                                var autoUpdate = false
                                if (appConfig != null) {
                                    // Auto update is on only when the config value is exactly
                                    // true. A missing config, a null value or any other value
                                    // leaves it false.
                                    autoUpdate = appConfig.get("APP_CONFIG_AUTO_UPDATE").value == true
                                }
                                // With auto update on, the update is applied straight away and the
                                // prepared dialog is dismissed without ever being shown.
                                if (autoUpdate) {
                                    UpdateFragment.applyUpdate(fragment)
                                    dialog.dismiss()
                                    return
                                } else {
                                    // Without auto update, the update waits for the user: the
                                    // confirm button is wired to ClickAction with selector 3.
                                    dialog.setOnConfirm(ClickAction(fragment, 3, dialog))
                                }
                                dialog.setDetails(details)
                                dialog.show()
                                return
                            }
                        }
                        // Reached when the value is 0 or the notes are empty, so the update is
                        // applied with no confirmation.
                        UpdateFragment.applyUpdate(fragment)
                    }
                }
            }
        }
    }

    /**
     * Id 3 stores the check-user flag in a BooleanRef, and id 6 stores the error-dialog flag in an
     * AtomicBoolean. All other ids decide whether to show the configured home message.
     */
    fun onConfig(config: ThemeConfig) {
        when (id) {
            3 -> {
                val ref = target as Ref.BooleanRef
                // Compares with == true, so a missing or non-Boolean value gives false instead of
                // throwing.
                ref.element = config.get("APP_CHECKUSER_DIALOG_ENABLED").value == true
            }

            6 -> {
                val atomicBoolean = target as AtomicBoolean
                // The cast accepts only a Boolean or null. Null becomes false, while a value of
                // any other type throws ClassCastException.
                val enabled = config.get("APP_DIALOG_ERROR_ENABLED").value as Boolean?
                atomicBoolean.set(enabled ?: false)
            }

            else -> {
                // Nothing happens when no APP_MESSAGE text is configured. A null, empty or "NONE"
                // type never shows the message, and neither does an unknown type.
                val message = config.text("APP_MESSAGE").value as String?
                if (message != null) {
                    val type = config.text("APP_MESSAGE_TYPE").value as String?
                    val fragment = target as HomeMessageFragment
                    // ALERT is always shown, WELCOME only on first start, INFO only when the text changed
                    val show: Boolean
                    if (!type.isNullOrEmpty() && type != "NONE") {
                        show = when (type) {
                            "ALERT" -> true
                            "WELCOME" -> {
                                // The first-time flag is cleared as soon as a WELCOME message is
                                // accepted, before the labels are checked. If labels are not
                                // loaded yet, the welcome message is used up without ever being
                                // displayed.
                                if (!fragment.sharedPreferences.getBoolean("KEY_FIRST_TIME", true)) {
                                    false
                                } else {
                                    fragment.sharedPreferences.edit().putBoolean("KEY_FIRST_TIME", false).apply()
                                    true
                                }
                            }

                            "INFO" -> {
                                // The last shown INFO text is remembered. For example, if "Hi" is
                                // stored, "Hi" is skipped, while "Hello" is stored and shown. A
                                // missing preference defaults to an empty string.
                                if (fragment.sharedPreferences.getString("KEY_LAST_INFO_MESSAGE", "") == message) {
                                    false
                                } else {
                                    fragment.sharedPreferences.edit().putString("KEY_LAST_INFO_MESSAGE", message).apply()
                                    true
                                }
                            }

                            else -> false
                        }
                    } else {
                        show = false
                    }
                    if (show) {
                        // The message needs loaded labels for its title. While labels are null,
                        // nothing is shown, even though the preference updates above have already
                        // been written.
                        val labels = fragment.labelsViewModel.labels.value
                        if (labels != null) {
                            val title: String?
                            if (!type.isNullOrEmpty() && type != "NONE") {
                                // The title comes from the label matching the message type, with
                                // an empty default. Null is only possible for a type other than
                                // the three accepted ones.
                                title = when (type) {
                                    "WELCOME" -> labels.get("LBL_WELCOME", "").text
                                    "ALERT" -> labels.get("LBL_ALERT", "").text
                                    "INFO" -> labels.get("LBL_INFO", "").text
                                    else -> null
                                }
                            } else {
                                title = null
                            }
                            if (title != null) {
                                fragment.showMessage(title, message, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on id. Ids 3, 6 and 8 go through onConfig, 4 and 5 through onLabels, and 7 and 9
     * through onEvent. Ids 11 and 12 go through protectSocket, 14 and 17 through
     * matchesDescriptor, and 15, 27 and 28 through typeFor. Any id not listed falls to the
     * PackageProvider lookup at the end. Callbacks with no meaningful result return Unit.
     */
    override fun invoke(p0: Any?): Any? {
        when (id) {
            0 -> {
                // Finishes a FileStore operation. A non-null Throwable is first published as a
                // FailedState, and then the file's path is always released, whether or not there
                // was an error.
                val error = p0 as Throwable?
                if (error != null) {
                    (target as FileStore).state.publish(FailedState(error))
                }
                val store = target as FileStore
                // The file is no longer in use once the store completes
                synchronized(FileStore.activeFilesLock) {
                    // The lock keeps other users of the shared activeFiles collection from
                    // modifying it during this removal. The key is the absolute path, so it
                    // matches only if the path was added in the same form.
                    FileStore.activeFiles.remove(store.file().absolutePath)
                }
                return Unit
            }

            1 -> {
                // Koin startup for the captured application. The "[init]" message is logged only
                // when INFO logging is enabled.
                val koinApplication = p0 as KoinApplication
                val application = target as DtApplication
                val koin = koinApplication.koin
                val level = Level.INFO
                if (koin.logger.isAt(level)) {
                    koin.logger.log(level, "[init] declare Android Context")
                }
                // The Android context module is loaded before the six application modules, so
                // their definitions can depend on the application context.
                koin.loadModules(listOf(Utils.module(AndroidContextDefinition(application, 0))), true)
                val list = listOf(
                    AppModules.dataModule,
                    AppModules.repositoryModule,
                    AppModules.viewModelModule,
                    AppModules.serviceModule,
                    AppModules.configModule,
                    AppModules.uiModule
                )
                // The modules are timed and counted only when INFO logging is on. Either way they
                // are loaded with overrides allowed (true, Koin's default).
                if (koin.logger.isAt(level)) {
                    // With INFO logging on, loading is delegated to ModulesLoader inside
                    // measureDuration, which yields the elapsed time.
                    val duration = Utils.measureDuration(ModulesLoader(koinApplication, 22, list))
                    // The definition count is read from the instance registry after loading, so it
                    // also includes the Android context definition loaded earlier.
                    val size = (koin.instanceRegistry.instances as Map<*, *>).size
                    val logger = koin.logger
                    val message = "loaded $size definitions - $duration ms"
                    logger.log(level, message)
                } else {
                    koinApplication.koin.loadModules(list, true)
                }
                return Unit
            }

            2 -> {
                // False disables the refresh button and starts the refresh task. True re-enables
                // the button, stops the icon's running animation and resets its rotation to 0.
                val enabled = p0 as Boolean
                val fragment = target as AccountDialog
                if (!enabled) {
                    fragment.binding.refreshButton.isEnabled = false
                    fragment.refreshTask.run()
                } else {
                    fragment.binding.refreshButton.isEnabled = true
                    fragment.binding.refreshIcon.animate().cancel()
                    fragment.binding.refreshIcon.rotation = 0.0f
                }
                return Unit
            }

            3 -> {
                onConfig(p0 as ThemeConfig)
                return Unit
            }

            4 -> {
                onLabels(p0 as LabelMap?)
                return Unit
            }

            5 -> {
                onLabels(p0 as LabelMap?)
                return Unit
            }

            6 -> {
                onConfig(p0 as ThemeConfig)
                return Unit
            }

            7 -> {
                onEvent(p0 as Event<*>?)
                return Unit
            }

            8 -> {
                onConfig(p0 as ThemeConfig)
                return Unit
            }

            9 -> {
                onEvent(p0 as Event<*>?)
                return Unit
            }

            10 -> {
                val matchResult = p0 as MatchResult
                val sequence: CharSequence = matchResult.groupValues[1]
                // The first regex group is split on any of the characters , ; | @ or #. An empty
                // group still gives one element, an empty string.
                val split = Regex("[,;|@#]").split(sequence, 0)
                val ref = target as Ref.IntRef
                // Advance to the next value of this group on every match
                val index = ((PayloadRotation.counters[ref.element] ?: 0) + 1) % split.size
                // The counter is keyed by the IntRef's current value. For example, "a,b;c" with no
                // stored counter gives (0+1)%3 = 1, so this match returns "b" and stores 1; the
                // next use of that key gives 2, returning "c".
                PayloadRotation.counters[ref.element] = index
                // Incrementing the ref after each match gives every successive match in the same
                // pass its own counter key.
                ref.element++
                return split[index]
            }

            11 -> return protectSocket(p0 as Socket)

            12 -> return protectSocket(p0 as Socket)

            // Returns a placeholder when the element is the collection itself, so that printing a
            // collection that contains itself does not recurse forever.
            13 -> return if (p0 === target) "(this Collection)" else p0.toString()

            14 -> return matchesDescriptor(p0 as CallableMember)

            15 -> return typeFor(p0 as ModuleDeclaration)

            16 -> {
                // Keeps only non-synthetic methods. For enum classes it also drops values() with
                // no parameters and valueOf taking a single String; an overload with other
                // parameters is kept.
                val method = p0 as Method
                val keep: Boolean
                if (!method.isSynthetic) {
                    if ((target as ReflectClass).isEnum()) {
                        val name = method.name
                        // Compiler-generated enum helpers are skipped
                        val enumHelper: Boolean = if (name == "values") {
                            method.parameterTypes.isEmpty()
                        } else if (name == "valueOf") {
                            Arrays.equals(method.parameterTypes, arrayOf<Class<*>>(String::class.java))
                        } else {
                            false
                        }
                        keep = !enumHelper
                    } else {
                        keep = true
                    }
                } else {
                    keep = false
                }
                return keep
            }

            17 -> return matchesDescriptor(p0 as CallableMember)

            18 -> {
                // Finds the settings value for the closest configured package. A key matches only
                // when it equals the name itself or its direct parent; the root name has no
                // parent, so only an exact match works for it.
                val fqName = p0 as QualifiedName
                val values = (target as FqNameSettings).values
                val map = LinkedHashMap<Any?, Any?>()
                for ((key, value) in values) {
                    val packageName = key
                    if (fqName == packageName || (if (fqName.isRoot()) null else fqName.parent()) == packageName) {
                        map[key] = value
                    }
                }
                // Null when nothing matched. Otherwise the key with the shortest Utils.tail string
                // wins, and on a tie the earliest entry in the settings' iteration order wins.
                val nonEmpty = if (map.isEmpty()) null else map
                var result: Any? = null
                if (nonEmpty != null) {
                    // The closest package wins
                    val closest = nonEmpty.entries.minByOrNull {
                        Utils.tail(it.key as QualifiedName, fqName).asString().length
                    }
                    if (closest != null) {
                        result = closest.value
                    }
                }
                return result
            }

            19 -> {
                // Converts the Java annotation using the lazy annotations' resolver context and
                // their fromSource flag.
                val annotation = p0 as JavaAnnotationLike
                val annotations = target as LazyAnnotations
                return AnnotationMapper.mapAnnotation(annotations.context, annotation, annotations.fromSource)
            }

            20 -> {
                // Returns null for a type parameter that the resolver does not own. Otherwise it
                // creates a lazy type parameter in a child context that carries the owner's
                // annotations.
                val typeParameter = p0 as ReflectTypeParameter
                val resolver = target as TypeParameterResolver
                val index = resolver.typeParameters[typeParameter]
                var result: Any? = null
                if (index != null) {
                    val context = resolver.context
                    val childContext = ResolverContext(context.components, resolver, context.defaultQualifiers)
                    val owner = resolver.owner
                    val annotatedContext = ContextCopies.withAnnotations(childContext, owner.annotations())
                    // The position is shifted by the resolver's offset. For example, an offset of
                    // 2 and a local index of 1 give index 3.
                    result = LazyTypeParameter(annotatedContext, typeParameter, resolver.indexOffset + index, owner)
                }
                return result
            }

            21 -> {
                // Method filter for class member scopes: the index's own filter must accept the
                // method first.
                val method = p0 as ReflectMethod
                val keep: Boolean
                // A method the filter rejects is dropped without the interface checks below.
                if ((target as ClassScopeIndex).memberFilter.invoke(method)) {
                    val declaringClass = (method.member() as Method).declaringClass
                    var objectMethod = false
                    // Object members redeclared in interfaces are left out
                    if (declaringClass.isInterface) {
                        objectMethod = when (method.name().asString()) {
                            "toString" -> (method.valueParameters() as ArrayList<*>).isEmpty()
                            "hashCode" -> (method.valueParameters() as ArrayList<*>).isEmpty()
                            "equals" -> {
                                // An interface equals counts as the Object member only with
                                // exactly one parameter whose classifier is java.lang.Object. Any
                                // other parameter type, or any other parameter count, keeps the
                                // method.
                                val parameter = method.valueParameters().singleOrNull()
                                val parameterType = parameter?.type
                                val classifierType = parameterType as? JavaClassifierTypeLike
                                if (classifierType == null) {
                                    false
                                } else {
                                    val classifier = (classifierType as ReflectClassifierType).classifier
                                    classifier is JavaClassLike &&
                                            (classifier as ReflectClass).fqName().asString() == "java.lang.Object"
                                }
                            }

                            else -> false
                        }
                    }
                    keep = !objectMethod
                } else {
                    keep = false
                }
                return keep
            }

            22 -> {
                // Builds a member scope for the captured lazy Java class and ignores the argument.
                // The fourth argument is true only when the class has a declared supertype.
                val owner = target as LazyJavaClass
                return LazyClassMemberScope(
                    owner.context,
                    owner,
                    owner.sourceClass,
                    owner.declaredSupertype != null,
                    owner.outerScope
                )
            }

            23 -> {
                // Sets the signature's return type to java.util's Spliterator, using the default
                // qualifier preset in both qualifier positions.
                val builder = p0 as SignatureBuilder
                val spliterator = SignatureScope.javaUtil("Spliterator")
                val qualifier = QualifierPresets.defaultQualifiers
                builder.returns(spliterator, qualifier, qualifier)
                return Unit
            }

            24 -> {
                val member = p0 as CallableMember
                // Returns the type of the parameter at the same index as the captured parameter.
                // The member must have at least index + 1 value parameters, or the lookup throws.
                val parameter = member.valueParameters()[(target as ValueParameterImpl).index] as VariableImpl
                return parameter.type
            }

            25 -> {
                // Reads a runtime class's annotations by reflection into an AnnotationStorage. It
                // walks declared methods, then constructors, then fields. Members are keyed by
                // name and descriptor, in the form of a JVM member signature.
                val binaryClass = p0 as BinaryClass
                val loader = target as AnnotationLoader
                val methodAnnotations = HashMap<MemberSignature, MutableList<Any>>()
                val constants = HashMap<MemberSignature, Any>()
                val defaults = HashMap<MemberSignature, Any>()
                // The visitor writes method-level results into methodAnnotations and constants,
                // and these two maps are what reach the returned storage.
                val visitor = MemberVisitor(loader, methodAnnotations, constants)
                val klass = (binaryClass as ReflectBinaryClass).klass
                for (method in klass.declaredMethods) {
                    val name = SimpleName.identifier(method.name)
                    val builder = StringBuilder("(")
                    for (parameterType in method.parameterTypes) {
                        builder.append(ReflectClassUtils.descriptorOf(parameterType))
                    }
                    // Parameter descriptors are concatenated inside the parentheses and followed
                    // by the return descriptor, as in a JVM method descriptor.
                    val desc = builder.append(")").append(ReflectClassUtils.descriptorOf(method.returnType)).toString()
                    val methodVisitor = visitor.visitMethod(name, desc)
                    for (annotation in method.declaredAnnotations) {
                        val annotationClass = annotation.annotationClass.java
                        val argumentVisitor = methodVisitor.visitAnnotation(
                            ReflectClassUtils.classIdOf(annotationClass),
                            ReflectAnnotationSource(annotation)
                        )
                        if (argumentVisitor != null) {
                            AnnotationArguments.process(argumentVisitor, annotation, annotationClass)
                        }
                    }
                    val parameterAnnotations = method.parameterAnnotations
                    for (i in parameterAnnotations.indices) {
                        for (annotation in parameterAnnotations[i]) {
                            val annotationClass = annotation.annotationClass.java
                            val argumentVisitor = methodVisitor.visitParameterAnnotation(
                                i,
                                ReflectClassUtils.classIdOf(annotationClass),
                                ReflectAnnotationSource(annotation)
                            )
                            if (argumentVisitor != null) {
                                AnnotationArguments.process(argumentVisitor, annotation, annotationClass)
                            }
                        }
                    }
                    // Each method's visit is closed before the next method begins.
                    methodVisitor.visitEnd()
                }
                for (constructor in klass.declaredConstructors) {
                    val name = SpecialNames.constructorName
                    val builder = StringBuilder("(")
                    for (parameterType in constructor.parameterTypes) {
                        builder.append(ReflectClassUtils.descriptorOf(parameterType))
                    }
                    // Constructors always use the void return descriptor V after their parameter
                    // list.
                    val desc = builder.append(")V").toString()
                    val methodVisitor = visitor.visitMethod(name, desc)
                    for (annotation in constructor.declaredAnnotations) {
                        val annotationClass = annotation.annotationClass.java
                        val argumentVisitor = methodVisitor.visitAnnotation(
                            ReflectClassUtils.classIdOf(annotationClass),
                            ReflectAnnotationSource(annotation)
                        )
                        if (argumentVisitor != null) {
                            AnnotationArguments.process(argumentVisitor, annotation, annotationClass)
                        }
                    }
                    val parameterAnnotations = constructor.parameterAnnotations
                    if (parameterAnnotations.isNotEmpty()) {
                        // Synthetic leading parameters may have no annotation entries
                        val start = constructor.parameterTypes.size - parameterAnnotations.size
                        // Parameter annotation indexes are shifted by start. For example, three
                        // parameter types with two annotation arrays give start 1, so annotation
                        // array 0 is reported for parameter 1.
                        for (i in parameterAnnotations.indices) {
                            for (annotation in parameterAnnotations[i]) {
                                val annotationClass = annotation.annotationClass.java
                                val argumentVisitor = methodVisitor.visitParameterAnnotation(
                                    i + start,
                                    ReflectClassUtils.classIdOf(annotationClass),
                                    ReflectAnnotationSource(annotation)
                                )
                                if (argumentVisitor != null) {
                                    AnnotationArguments.process(argumentVisitor, annotation, annotationClass)
                                }
                            }
                        }
                    }
                    methodVisitor.visitEnd()
                }
                for (field in klass.declaredFields) {
                    val name = SimpleName.identifier(field.name)
                    val desc = ReflectClassUtils.descriptorOf(field.type)
                    // Fields are keyed by name and type descriptor. Their annotations go straight
                    // to the loader instead of through a member visit.
                    val key = MemberSignatures.fromField(name.asString(), desc)
                    val annotationVisits = ArrayList<Any>()
                    for (annotation in field.declaredAnnotations) {
                        val annotationClass = annotation.annotationClass.java
                        val classId = ReflectClassUtils.classIdOf(annotationClass)
                        val source = ReflectAnnotationSource(annotation)
                        val argumentVisitor = visitor.loader.loadAnnotation(classId, source, annotationVisits)
                        if (argumentVisitor != null) {
                            AnnotationArguments.process(argumentVisitor, annotation, annotationClass)
                        }
                    }
                    // A field gets an entry only when at least one annotation was recorded for it.
                    if (annotationVisits.isNotEmpty()) {
                        visitor.fieldAnnotations[key] = annotationVisits
                    }
                }
                // The defaults map is handed over without any entries added here.
                return AnnotationStorage(methodAnnotations, constants, defaults)
            }

            26 -> {
                val set = target as SmartSet<Any>
                // Adds the argument to the captured set. A null argument throws
                // NullPointerException through the !!.
                set.add(p0!!)
                return Unit
            }

            27 -> return typeFor(p0 as ModuleDeclaration)

            28 -> return typeFor(p0 as ModuleDeclaration)

            else -> {
                // Looks up the package by its name. When a package is found, it is initialized
                // with the provider's components before being returned. An unknown name returns
                // null.
                val fqName = p0 as QualifiedName
                val provider = target as PackageProvider
                val fragment = provider.findPackage(fqName)
                if (fragment != null) {
                    fragment.initialize(provider.components)
                }
                return fragment
            }
        }
    }

    /**
     * Id 4 retitles the check-user dialog. Other ids fill the import-config dialog's title,
     * message and button. Nothing is done while the fragment has no dialog.
     */
    fun onLabels(labels: LabelMap?) {
        when (id) {
            4 -> {
                val fragment = target as CheckUserFragment
                val dialog = fragment.dialog
                if (dialog != null) {
                    var title: Spanned? = null
                    if (labels != null) {
                        // The string resource is only the fallback for a missing label. When
                        // labels are null, the title stays null.
                        val fallback = fragment.requireContext().resources.getString(R.string.check_user_title)
                        val value = labels.get("LBL_CHECK_USER_TITLE", fallback).text
                        title = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                    // Null labels clear the title instead of leaving the earlier one.
                    dialog.setTitle(title)
                }
            }

            else -> {
                val fragment = target as ImportConfigFragment
                val dialog = fragment.dialog
                if (dialog != null) {
                    val title: Spanned?
                    if (labels != null) {
                        // Each text is parsed as legacy-mode HTML. Null labels set the title and
                        // message to null.
                        val value = labels.get("LBL_CONFIG_IMPORT_TITLE", "IMPORTAR CONFIGURA\u00c7\u00c3O").text
                        title = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        title = null
                    }
                    dialog.setTitle(title)
                    val message: Spanned?
                    if (labels != null) {
                        val value = labels.get(
                            "LBL_CONFIG_IMPORT_MESSAGE",
                            "FOI ENCONTRADO UMA CONFIGURA\u00c7\u00c3O NA AREA DE TRANSFER\u00caNCIA. DESEJA IMPORTAR?"
                        ).text
                        message = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        message = null
                    }
                    dialog.setMessage(message)
                    var buttonText: CharSequence? = null
                    if (labels != null) {
                        val value = labels.get("LBL_CONFIG_IMPORT_BTN_IMPORT", "IMPORTAR").text
                        buttonText = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                    // fromHtml returns styled text rather than a String, so the label text is
                    // assigned directly here. With null labels the button text becomes null.
                    dialog.binding.confirmButton.text =
                        if (buttonText is String) HtmlUtils.toSpanned(buttonText) else buttonText
                    // The confirm button is wired to ClickAction with selector 2, while the update
                    // dialog uses selector 3.
                    dialog.setOnConfirm(ClickAction(fragment, 2, dialog))
                }
            }
        }
    }
}
