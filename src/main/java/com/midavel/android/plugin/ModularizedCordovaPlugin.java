/*
 * Dispatches Cordova actions to JsAPI-annotated methods found on the concrete plugin class and on
 * registered external PluginModule classes. The constructor first resolves the origin and method
 * pairs, reusing a static per-class cache. It then creates one instance per module class seen
 * among those origins. Finally it maps each Java method name to an executor bound to either that
 * module instance or the plugin itself. execute looks up the action name in that map and runs the
 * executor with the raw JSON arguments.
 */
package com.midavel.android.plugin;

import com.midavel.android.plugin.ActionMethodLoader.ActionMethod;
import com.midavel.android.plugin.ActionMethodLoader.ActionMethodOrigin;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Cordova plugin whose actions are methods annotated with {@link JsAPI}, declared either in the plugin
 * itself or in its {@link PluginModule}s.
 */
public class ModularizedCordovaPlugin extends CordovaPlugin {

  /**
   * Shared by all instances and keyed by the runtime subclass, so each plugin subclass scans its
   * methods only once.
   */
  private final static Map<Class<? extends ModularizedCordovaPlugin>, Iterable<Pair<ActionMethodOrigin, ActionMethod>>> rawActionMethodCache = new HashMap<>();
  /**
   * Read by loadActionMethods. A module added after a plugin class has been cached is not seen by
   * later instances of that class, because the cached list is reused.
   */
  private final static List<Class<? extends PluginModule>> externalModules = new ArrayList<>();

  private final Iterable<Pair<ActionMethodOrigin, ActionMethod>> originsAndActionMethods;
  private final Map<String, ActionExecutor> actionExecutors;
  private final Map<Class<? extends PluginModule>, PluginModule> pluginModules;

  public ModularizedCordovaPlugin() {
    final Class<? extends ModularizedCordovaPlugin> concreteClass = getClass();
    // action methods are looked up once per concrete plugin class and then reused
    originsAndActionMethods = Maps.get(rawActionMethodCache, concreteClass).getOrElse(() -> loadActionMethods());
    rawActionMethodCache.put(concreteClass, originsAndActionMethods);
    // Order matters: modules are built from the resolved origins, and the executors need those
    // module instances to choose their receivers.
    pluginModules = instantiateModules();
    actionExecutors = createActionExecutors();
  }

  public static void addExternalModule(Class<? extends PluginModule> module) {
    externalModules.add(module);
  }

  /**
   * Starts with the loader's list for the plugin class and appends the methods of each external
   * module in registration order.
   */
  final List<Pair<ActionMethodOrigin, ActionMethod>> loadActionMethods() {

    ActionMethodLoader actionMethodLoader = new ActionMethodLoader(getClass());
    List<Pair<ActionMethodOrigin, ActionMethod>> methods = actionMethodLoader.loadActionMethods();
    for (Class<? extends PluginModule> module : externalModules) {
      Fn.forEach(actionMethodLoader.<PluginModule>loadActionMethods(module), (it) -> methods.add(it));
    }
    return methods;
  }

  private Map<Class<? extends PluginModule>, PluginModule> instantiateModules() {
    // unique() makes all actions declared in the same module class share one module instance.
    return Maps.<Class<? extends PluginModule>, PluginModule>map(Sequences
        .sequence(originsAndActionMethods)
        .map(Pair::first)
        .filter(ActionMethodOrigin::isFromModule)
        .map(ActionMethodOrigin::getModuleClass)
        .unique()
        .<Pair<Class<? extends PluginModule>, PluginModule>>map(moduleClass -> Pair.pair(moduleClass, instantiateModule(moduleClass))));
  }

  /**
   * Each module class must declare a constructor with a single CordovaPlugin parameter; this
   * plugin is passed to it.
   */
  private PluginModule instantiateModule(Class<? extends PluginModule> moduleClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
    return moduleClass.getDeclaredConstructor(CordovaPlugin.class).newInstance(this);
  }

  private Map<String, ActionExecutor> createActionExecutors() {

    return Maps.map(Sequences.<Pair<ActionMethodOrigin, ActionMethod>>sequence(originsAndActionMethods).map(originAndMethod -> {
      ActionMethodOrigin origin = originAndMethod.first();
      ActionMethod actionMethod = originAndMethod.second();
      // Module actions run on their module instance; actions declared on the plugin, or whose
      // module lookup yields nothing, run on the plugin itself.
      Object receiver = Option.<ActionMethodOrigin>some(origin)
          .filter(ActionMethodOrigin::isFromModule)
          .map(ActionMethodOrigin::getModuleClass)
          .map(pluginModules::get)
          .flatMap(Fn.tryCast(Object.class))
          .getOrElse(ModularizedCordovaPlugin.this);
      ActionExecutor actionExecutor = new ActionExecutor(receiver, actionMethod);
      // The action name a caller passes to execute must equal the Java method name.
      return Pair.pair(actionMethod.method.getName(), actionExecutor);
    }));
  }

  @Override
  public boolean execute(String action, JSONArray rawArgs, CallbackContext callbackContext) throws JSONException {
    try {
      ActionExecutor actionExecutor = actionExecutors.get(action);
      Fn.enforce(actionExecutor != null, IllegalArgumentException.class, () -> String.format("no executor found for action '%s', check your JsAPI annotation", action));
      Timber.d("-- executing action '%s' with arguments:\n%s", action, rawArgs.toString());
      actionExecutor.execute(rawArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Always reports the action as handled, even when no executor exists or the call throws;
    // failures are only printed as a stack trace.
    return true;
  }
}
