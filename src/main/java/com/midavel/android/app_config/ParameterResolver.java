/*
 * Fills an AppConfig by reflection in three passes. collect walks the Param fields recursively,
 * giving each field its full key and each section a fresh object, and records the leaf fields.
 * apply then resolves every leaf from the server JSON, else the preset JSON, following the
 * overriddenBy, deprecatedBy and fallback links through rawValue. Finally each new section is
 * assigned to its owner. Leaves inside sections are written to the fresh objects, so the live
 * AppConfig sees them only in the last pass. The adapters map decides how Color and Bitmap text is
 * read; other classes go through convert.
 */
package com.midavel.android.app_config;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.context.SliderContext;
import com.midavel.tools.cache.stream.JsonStreamIO;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;
import com.midavel.tools.log.Logger;
import com.googlecode.totallylazy.Maps;
import com.googlecode.totallylazy.Option;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fills an AppConfig from the Param annotations of its fields. Every section (a field whose type
 * has Param fields of its own) is created anew. Each value is looked up by its full key, e.g.
 * "config.pull_down.arrow_color", first in the server settings, then in the bundled preset
 * raw/app_config_preset (same shape, bitmaps given as drawable names). A key set in neither gets
 * its adapter's default value, a Dictionary gets no entries, and other fields keep their initial
 * value.
 */
public class ParameterResolver {

    /**
     * First segment of every full key, so both JSON sources need a top-level "config" object.
     */
    private static final String ROOT_KEY = "config";
    private static final Logger LOGGER = new Logger(ParameterResolver.class.getSimpleName());

    private final SliderContext context;
    private final Map<Class<?>, ParameterIoAdapter> adapters = new HashMap<>();

    public ParameterResolver(SliderContext context) {
        this.context = context;
        // Only these classes have adapters. Any other class is read by convert, and a key set
        // nowhere leaves such a field at its initial value.
        adapters.put(Color.class, new ColorParameterIoAdapter());
        adapters.put(Bitmap.class, new BitmapParameterIoAdapter(context));
    }

    /**
     * Progress is the fraction of keys applied so far, from above 0 up to 1. The new sections are
     * assigned only after all keys are applied, innermost first, so a reader on another thread
     * never sees a half-filled section.
     */
    public void applyServerConfig(AppConfig appConfig,
                                  JSONObject serverConfig,
                                  Option<Fn.VoidUnary<Double>> progressCallback) {
        // LinkedHashMap keeps the order collect found the fields in, which fixes the order keys
        // are applied in and the progress steps.
        final Map<String, Binding> bindings = new LinkedHashMap<>();
        final List<Binding> sections = new ArrayList<>();
        collect(appConfig, ROOT_KEY, bindings, sections);

        // Read once per call. An IOException here aborts the whole call with IllegalStateException
        // before any field is set.
        final JSONObject preset = readPreset();
        int applied = 0;
        for (Binding binding : bindings.values()) {
            apply(binding, bindings, serverConfig, preset);
            // With 40 keys the first callback gets 0.025 and the last 1.0. With no keys the loop
            // never runs, so nothing divides by zero.
            final double progress = (double) ++applied / bindings.size();
            // Iterating the Option runs the callback only when one was given.
            for (Fn.VoidUnary<Double> callback : progressCallback) {
                callback.apply(progress);
            }
        }

        // The order holds because collect adds a section to the list only after recursing into it.
        for (Binding section : sections) {
            set(section, section.value);
        }
    }

    /**
     * Depth first: a section's own fields get keys under the section's key. Only fields declared
     * on the owner's own class are seen, not inherited ones.
     */
    private void collect(Object owner, String prefix, Map<String, Binding> bindings, List<Binding> sections) {
        for (Field field : owner.getClass().getDeclaredFields()) {
            final Param param = field.getAnnotation(Param.class);
            if (param == null) {
                continue;
            }
            final Binding binding = new Binding(owner, field, param, prefix + "." + param.name());
            if (isSection(field.getType())) {
                // The fresh section needs a public no-argument constructor. The owner keeps its
                // old section until the final pass assigns this one.
                binding.value = newSection(field.getType());
                collect(binding.value, binding.key, bindings, sections);
                sections.add(binding);
            } else {
                // A full key seen twice keeps the later binding.
                bindings.put(binding.key, binding);
            }
        }
    }

    /**
     * A type counts as a section when any field it declares carries Param, so String or Color
     * fields are leaves.
     */
    private static boolean isSection(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Param.class)) {
                return true;
            }
        }
        return false;
    }

    private void apply(Binding binding, Map<String, Binding> bindings, JSONObject serverConfig, JSONObject preset) {
        final Option<Object> serverValue = rawValue(binding.key, bindings, serverConfig);
        final Option<Object> value = serverValue.orElse(() -> rawValue(binding.key, bindings, preset));
        // SERVER when the server source gave a value, even through its own fallback or deprecated
        // key; a value found only in the preset is DEFAULT.
        final Parameter.Priority priority = serverValue.isDefined() ? Parameter.Priority.SERVER : Parameter.Priority.DEFAULT;
        // For example, a Dictionary field with valueClass Color converts every entry with the
        // Color adapter, and a float field without valueClass uses float.
        final Class<?> valueClass = binding.param.valueClass() == Object.class ? binding.field.getType() : binding.param.valueClass();
        final ParameterIoAdapter adapter = adapters.get(valueClass);

        try {
            // A Dictionary field is always replaced, with an empty one when nothing usable is
            // found.
            if (binding.field.getType() == Dictionary.class) {
                set(binding, dictionary(value.flatMap(Fn.tryCast(JSONObject.class)), valueClass, priority));
            } else if (value.isDefined()) {
                set(binding, convert(value.get().toString(), valueClass, priority));
            } else if (adapter != null && binding.param.hasDefaultValue()) {
                set(binding, adapter.read(new Parameter(adapter.defaultValue(), Parameter.Priority.DEFAULT)));
            }
        } catch (NumberFormatException e) {
            // A number the server sends as other text leaves the field at its initial value.
            LOGGER.log("%s: %s", binding.key, e.getMessage());
        }
    }

    /**
     * The settings value of key in source. Nothing while the key's overriddenBy key has a value.
     * Otherwise the key's own value, else the value of a key it replaced (deprecatedBy), else the
     * value of its fallback key.
     */
    private Option<Object> rawValue(String key, Map<String, Binding> bindings, JSONObject source) {
        // A key with no binding, such as a fallback key that is not itself a field, is still
        // looked up but has no links to follow.
        final Option<Param> param = Maps.get(bindings, key).map(binding -> binding.param);
        // overriddenBy is resolved through rawValue, so the overriding key also counts as set
        // through its own links. Links must not form a cycle, since each one is followed
        // recursively.
        if (param.is(p -> !p.overriddenBy().isEmpty() && rawValue(p.overriddenBy(), bindings, source).isDefined())) {
            return Option.none();
        }
        return lookup(source, key)
                .orElse(() -> deprecatedValue(key, param.map(Param::group).getOrElse(""), bindings, source))
                .orElse(() -> param
                        .filter(p -> !p.fallback().isEmpty())
                        .flatMap(p -> rawValue(p.fallback(), bindings, source)));
    }

    /**
     * A deprecated key is used only while no key of the newer key's group is set, so the old and
     * the new settings of one background are never mixed.
     */
    private static Option<Object> deprecatedValue(String key, String group, Map<String, Binding> bindings, JSONObject source) {
        // First loop: if any key sharing the newer key's group is set in this source, no
        // deprecated value is used. An empty group skips this check.
        for (Binding binding : bindings.values()) {
            if (!group.isEmpty() && binding.param.group().equals(group) && lookup(source, binding.key).isDefined()) {
                return Option.none();
            }
        }
        for (Binding binding : bindings.values()) {
            final Option<Object> value = lookup(source, binding.key);
            // Bindings are scanned in collect order, so when two deprecated keys name the same
            // newer key, the first one found set wins.
            if (binding.param.deprecatedBy().equals(key) && value.isDefined()) {
                return value;
            }
        }
        return Option.none();
    }

    /**
     * Walks the nested objects of source along the dot-separated key. JSON null counts as unset.
     */
    private static Option<Object> lookup(JSONObject source, String key) {
        Object node = source;
        for (String name : key.split("\\.")) {
            // "config.pull_down.arrow_color" reads source.config.pull_down.arrow_color. A missing
            // level, or a non-object on the path, makes node null.
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        // JSONObject.NULL is a real object, so this filter is what lets an explicit null fall
        // through to the next source.
        return Option.option(node).filter(value -> value != JSONObject.NULL);
    }

    private Dictionary dictionary(Option<JSONObject> json, Class<?> valueClass, Parameter.Priority priority) {
        final Map<String, Object> values = new LinkedHashMap<>();
        for (JSONObject entries : json) {
            for (String name : JsonUtils.iterateJson(entries)) {
                // Each entry is turned into text first, so a number 5 becomes "5" before
                // conversion. A NumberFormatException here reaches apply's catch, and the whole
                // Dictionary stays unset.
                values.put(name, convert(entries.opt(name).toString(), valueClass, priority));
            }
        }
        return new Dictionary(values);
    }

    /**
     * Booleans accept "YES" as well as "true".
     */
    private Object convert(String value, Class<?> valueClass, Parameter.Priority priority) {
        final ParameterIoAdapter adapter = adapters.get(valueClass);
        if (adapter != null) {
            return adapter.read(new Parameter(value, priority));
        }
        if (valueClass == boolean.class) {
            return Utils.yesOrTrue(value);
        }
        if (valueClass == float.class) {
            // "1.5" gives 1.5f. "abc" throws NumberFormatException, which apply logs.
            return Float.parseFloat(value);
        }
        // Any other class gets the text unchanged, so such a field must accept a String.
        return value;
    }

    private JSONObject readPreset() {
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config_preset)) {
            // The preset must be a JSON object at the top level, or the cast throws.
            return (JSONObject) JsonStreamIO.INSTANCE.read(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read raw/app_config_preset", e);
        }
    }

    private static Object newSection(Class<?> type) {
        try {
            // getConstructor finds only public constructors; a section type without a public
            // no-argument one makes collect throw IllegalStateException.
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Binding binding, Object value) {
        try {
            // Nothing calls setAccessible, so Param fields must be accessible from this class, for
            // example not private.
            binding.field.set(binding.owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Param field of one owner object. For a section, value holds the new section object.
     */
    private static class Binding {
        final Object owner;
        final Field field;
        final Param param;
        final String key;
        /**
         * Stays null for leaves. collect sets it for sections, and the final pass reads it.
         */
        Object value;

        Binding(Object owner, Field field, Param param, String key) {
            this.owner = owner;
            this.field = field;
            this.param = param;
            this.key = key;
        }
    }
}
