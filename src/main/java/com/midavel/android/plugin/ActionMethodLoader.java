/*
 * Finds the methods annotated with JsAPI that are declared directly on a Cordova plugin class and
 * on the module classes listed in its UseModules annotation, and pairs each one with an origin
 * saying where it came from. The no-argument loadActionMethods first reads the module list and
 * rejects repeated modules. It then collects plugin methods followed by module methods, rejects
 * any two that share a method name, and finally rejects any method whose return type is not void.
 * Each check throws a subclass of ModuleLoadingException, so a name clash is reported before a
 * return type problem. The overload taking one module class runs the same name and return-type
 * checks on that class alone.
 */
package com.midavel.android.plugin;

import android.support.annotation.NonNull;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Group;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.cordova.CordovaPlugin;

import static com.midavel.android.plugin.ActionMethodLoader.ActionMethodOrigin.fromModule;
import static com.midavel.android.plugin.ActionMethodLoader.ActionMethodOrigin.fromPlugin;
import static com.midavel.tools.functional.Fn.tryCast;
import static com.googlecode.totallylazy.Option.option;
import static com.googlecode.totallylazy.Pair.pair;
import static com.googlecode.totallylazy.Sequences.sequence;

/**
 * This class finds all action methods in plugin and modules.
 */
class ActionMethodLoader {
    /**
     * Holds the reflected method together with the deserializeArguments value read from its JsAPI
     * annotation when the method was collected.
     */
    public static class ActionMethod {
        public final Method method;
        public final JsAPI.DeserializeArguments deserializeArguments;

        public ActionMethod(Method method, JsAPI.DeserializeArguments deserializeArguments) {
            this.method = method;
            this.deserializeArguments = deserializeArguments;
        }
    }

    /**
     * Describes where action method is coming from.
     * `Plugin` -- it was declared in a plugin class.
     * `Module` -- it was declared in a module class.
     */
    public static class ActionMethodOrigin {
        /**
         * The factory methods define exactly one of these two options, so an origin is either a
         * module origin or a plugin origin.
         */
        private final Option<Class<? extends PluginModule>> moduleClass;
        private final Option<Class<? extends CordovaPlugin>> pluginClass;

        public static ActionMethodOrigin fromModule(Class<? extends PluginModule> moduleClass) {
            return new ActionMethodOrigin(Option.some(moduleClass), Option.none());
        }

        public static ActionMethodOrigin fromPlugin(Class<? extends CordovaPlugin> pluginClass) {
            return new ActionMethodOrigin(Option.none(), Option.some(pluginClass));
        }

        private ActionMethodOrigin(Option<Class<? extends PluginModule>> moduleClass,
                                   Option<Class<? extends CordovaPlugin>> pluginClass) {
            this.moduleClass = moduleClass;
            this.pluginClass = pluginClass;
        }

        public boolean isFromModule() {
            return moduleClass.isDefined();
        }

        /**
         * Calls get on the option without checking it, so only call this after isFromModule
         * returns true.
         */
        public Class<? extends PluginModule> getModuleClass() {
            return moduleClass.get();
        }

        /**
         * Equality compares both options, so two origins built from the same module class, or from
         * the same plugin class, are equal.
         */
        @Override
        public boolean equals(Object other) {
            return
                tryCast(other, ActionMethodOrigin.class)
                    .is(otherOrigin ->
                           moduleClass.equals(otherOrigin.moduleClass) &&
                           pluginClass.equals(otherOrigin.pluginClass)
                    );
        }

        /**
         * Hashes the same two fields that equals compares, so equal origins get equal hash codes.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                    .append(moduleClass)
                    .append(pluginClass)
                    .toHashCode();
        }
    }

    /**
     * The plugin whose declared methods and UseModules annotation are scanned by the no-argument
     * loadActionMethods.
     */
    private final Class<? extends CordovaPlugin> pluginClass;

    public ActionMethodLoader(Class<? extends CordovaPlugin> pluginClass) {
        this.pluginClass = pluginClass;
    }

    /**
     * Iterates all action methods in plugin and modules, enforces unique method name rule and
     * enforces correct return type rule (return type must be void).
     *
     * @return A list containing all action methods with their origins.
     */
    public List<Pair<ActionMethodOrigin, ActionMethod>> loadActionMethods() {
        // This may throw DuplicateModulesException before any method is collected.
        Sequence<Class<? extends PluginModule>> moduleClasses = getModuleClasses();

        Sequence<Pair<ActionMethodOrigin, ActionMethod>> pluginActionMethods =
            collectActionMethods(pluginClass)
                .map(am -> pair(fromPlugin(pluginClass), am));

        Sequence<Pair<ActionMethodOrigin, ActionMethod>> moduleActionMethods =
            sequence(moduleClasses)
                .flatMap(moduleClass ->
                    collectActionMethods(moduleClass)
                        .map(am -> pair(fromModule(moduleClass), am))
                );

        // join puts plugin methods ahead of module methods, and toList materialises the lazy
        // sequences so both checks below walk the same fixed list.
        List<Pair<ActionMethodOrigin, ActionMethod>> actionMethods =
            pluginActionMethods.join(moduleActionMethods).toList();

        // The handler always throws, so this method never returns a list that contains a name
        // clash. In the message, each group shows the name and a colon, then each clashing method
        // indented four spaces on its own line. The groups are separated and closed by dashed
        // lines.
        enforceNoMethodDuplicates(actionMethods, duplicates -> {
            String message =
                "the following action methods have duplicates:\n" +
                sequence(duplicates).map(duplicateMethod ->
                    duplicateMethod.key() + ":\n" +
                    duplicateMethod
                        .map(am -> "    " + am.method.toString())
                        .appendTo(new StringBuilder(), "\n")
                ).appendTo(new StringBuilder(), "", "\n------------------------\n", "\n------------------------");
            throw new DuplicateActionMethodsException(message);
        });

        // Checks the methods in list order and throws WrongReturnTypeException at the first one
        // that is not void.
        sequence(actionMethods)
            .map(Pair::second)
            .each(Fn.toCallable(am -> enforceActionMethodCorrectness(am.method)));

        return actionMethods;
    }

    /**
     * Loads action methods from a single module class.
     */
    public List<Pair<ActionMethodOrigin, ActionMethod>> loadActionMethods(Class<? extends PluginModule> plugin) {
        // Wraps the single class in a sequence so the same flatMap pipeline as the plugin case can
        // be used. Duplicates here can only come from overloads within that one class.
        Iterable<Class<? extends PluginModule>> moduleClasses = sequence(plugin);
        List<Pair<ActionMethodOrigin, ActionMethod>> actionMethods =
            sequence(moduleClasses)
                .flatMap(moduleClass ->
                    collectActionMethods(moduleClass)
                        .map(am -> pair(fromModule(moduleClass), am))
                )
                .toList();

        enforceNoMethodDuplicates(actionMethods, duplicates -> {
            String message =
                "the following action methods have duplicates:\n" +
                sequence(duplicates).map(duplicateMethod ->
                                             duplicateMethod.key() + ":\n" +
                                             duplicateMethod
                                                 .map(am -> "    " + am.method.toString())
                                                 .appendTo(new StringBuilder(), "\n")
                ).appendTo(new StringBuilder(), "", "\n------------------------\n", "\n------------------------");
            throw new DuplicateActionMethodsException(message);
        });

        sequence(actionMethods)
            .map(Pair::second)
            .each(Fn.toCallable(am -> enforceActionMethodCorrectness(am.method)));

        return actionMethods;
    }

    /**
     * Checks whether this plugin has UseModules annotation.
     *
     * @return List of module classes from UseModules annotation, or an empty list.
     */
    @NonNull
    private Sequence<Class<? extends PluginModule>> getModuleClasses() {
        // A missing annotation gives an empty sequence, so a plugin without modules yields only
        // its own action methods.
        Sequence<Class<? extends PluginModule>> moduleClasses =
            option(pluginClass.getAnnotation(UseModules.class))
                .map(annotation -> sequence(annotation.value()))
                .getOrElse(() -> Sequences.empty());

        enforceNoModuleDuplicates(moduleClasses, duplicates -> {
            String commaSeparatedClassNames =
                sequence(duplicates)
                    .map(Class::getSimpleName)
                    .appendTo(new StringBuilder(), ", ")
                    .toString();

            throw new DuplicateModulesException(
                String.format("duplicate module classes in UseModule annotation of class %s: %s",
                              pluginClass.getName(), commaSeparatedClassNames));
        });

        return moduleClasses;
    }

    /**
     * Checks if there are duplicated module classes in UseModules annotation.
     */
    private void enforceNoModuleDuplicates(Iterable<Class<? extends PluginModule>> moduleClasses,
                                           Fn.VoidUnary<Iterable<Class<? extends PluginModule>>> duplicateHandler) {
        // Groups classes by equality with themselves. For example, {A, B, A} gives group A of size
        // 2 and group B of size 1, so the duplicates are [A].
        Sequence<Class<? extends PluginModule>> duplicateSequence =
            sequence(moduleClasses)
                .groupBy(c -> c) // group classes by themselves
                .filter(g -> g.size() > 1)
                .map(Group::key);

        // The handler is called only when at least one class repeats, and it receives each
        // repeated class once.
        Collection<Class<? extends PluginModule>> duplicates = duplicateSequence.toList();
        if (!duplicates.isEmpty()) {
            duplicateHandler.apply(duplicates);
        }
    }

    /**
     * getDeclaredMethods includes private methods but excludes inherited ones. Methods without a
     * JsAPI annotation get a null annotation and are dropped by the filter.
     */
    private Sequence<ActionMethod> collectActionMethods(Class<?> originClass) {
        return
            sequence(originClass.getDeclaredMethods())
                .map(method -> pair(method, method.getAnnotation(JsAPI.class)))
                .filter(p -> p.second() != null)
                .map(p -> new ActionMethod(p.first(), p.second().deserializeArguments()));
    }

    /**
     * Checks that no two action methods share the same name.
     */
    private void enforceNoMethodDuplicates(
        Iterable<Pair<ActionMethodOrigin, ActionMethod>> actionMethods,
        Fn.VoidUnary<Iterable<Group<String, ActionMethod>>> duplicateHandler)
    {
        // Grouping uses the method name alone, so overloads with different parameters count as
        // duplicates, and so does the same name declared in the plugin and in a module. The final
        // map drops the origins and keeps only the ActionMethod values for the message.
        List<Group<String, ActionMethod>> duplicates = sequence(actionMethods)
            .groupBy(p -> p.second().method.getName())
            .filter(g -> g.size() > 1)
            .map(g -> new Group<>(g.key(), g.map(Pair::second)))
            .toList();

        if (!duplicates.isEmpty()) {
            duplicateHandler.apply(duplicates);
        }
    }

    /**
     * Action methods must have void return type.
     */
    private void enforceActionMethodCorrectness(Method method) {
        // Compares against the primitive void class, so a method returning boolean, or the boxed
        // Void type, is rejected.
        if (method.getReturnType() != void.class) {
            throw new WrongReturnTypeException(
                String.format("method return type is not void: %s", method));
        }
    }

    /**
     * Common base class for all three loading failures, so callers can catch them with a single
     * handler.
     */
    public static class ModuleLoadingException extends RuntimeException {
        public ModuleLoadingException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class DuplicateModulesException extends ModuleLoadingException {

        public DuplicateModulesException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class DuplicateActionMethodsException extends ModuleLoadingException {

        public DuplicateActionMethodsException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class WrongReturnTypeException extends ModuleLoadingException {

        public WrongReturnTypeException(String detailMessage) {
            super(detailMessage);
        }
    }
}
