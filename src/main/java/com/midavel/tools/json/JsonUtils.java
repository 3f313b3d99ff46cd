/*
 * Static helpers that read org.json objects and arrays into totallylazy Option, Either and
 * Sequence values, so a missing or mistyped field becomes a value rather than a thrown exception.
 * The opt methods give an Option per field, and each has a one-argument form that returns a
 * function for mapping over many objects. The either methods wrap the throwing getters so failures
 * become left values. The jsonX methods walk every key or index and apply those getters, keeping
 * successes and failures apart for objects. A flexjson deserializer factory also reads "yes" as
 * true.
 */
package com.midavel.tools.json;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Either;
import com.googlecode.totallylazy.Exceptions;
import com.googlecode.totallylazy.Functions;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.numbers.Integers;

import flexjson.JSONDeserializer;
import flexjson.ObjectBinder;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
  /**
   * fails with null pointer exception, when called with null
   * @param json data source
   * @param name field name
   */
  public static Option<Boolean> optBoolean(JSONObject json, String name) {
    // The has check comes first because the lenient optBoolean returns false for a missing key,
    // which could not be told from a stored false. A present value that optBoolean cannot read
    // still gives some of its default, not none.
    return json.has(name) ? Option.some(json.optBoolean(name)) : Option.none();
  }

  public static Callable1<JSONObject, Option<Boolean>> optBoolean(final String name) {
    // Curried form of the method above, meant for mapping a sequence of objects by one field name.
    return (final JSONObject json) -> optBoolean(json, name);
  }

  public static Option<Integer> optInt(JSONObject json, String name) {
    return json.has(name) ? Option.some(json.optInt(name)) : Option.none();
  }

  public static Callable1<JSONObject, Option<Integer>> optInt(final String name) {
    return (final JSONObject json) -> optInt(json, name);
  }


  public static Option<Long> optLong(JSONObject json, String name) {
    return json.has(name) ? Option.some(json.optLong(name)) : Option.none();
  }


  public static Callable1<JSONObject, Option<Long>> optLong(final String name) {
    return (final JSONObject json) -> optLong(json, name);
  }

  public static Option<Double> optDouble(JSONObject json, String name) {
    // As with the other numeric forms, has decides presence, so a present but non-numeric field
    // gives some of whatever optDouble falls back to rather than none.
    return json.has(name) ? Option.some(json.optDouble(name)) : Option.none();
  }

  public static Callable1<JSONObject, Option<Double>> optDouble(final String name) {
    return (final JSONObject json) -> optDouble(json, name);
  }

  public static Option<String> optString(JSONObject jsonObject, String fieldName) {
    // Passing null as the default makes a missing key come back as null, which Option.option turns
    // into none.
    return Option.option(jsonObject.optString(fieldName, null));
  }

  public static Callable1<JSONObject, Option<String>> optString(final String fieldName) {
    return (final JSONObject json) -> Option.option(json.optString(fieldName, null));
  }

  public static Option<String> optString(JSONArray jsonArray, int index) {
    // An index outside the array also yields the null default, so it gives none instead of
    // throwing.
    return Option.option(jsonArray.optString(index, null));
  }

  public static Callable1<JSONArray,Option<String>> optString(final int index) {
    return (final JSONArray json) -> Option.option(json.optString(index, null));
  }

  public static Option<JSONObject> optJson(JSONObject jsonObject, String fieldName) {
    // optJSONObject returns null both when the field is missing and when it holds something other
    // than an object, so none covers both cases.
    return Option.option(jsonObject.optJSONObject(fieldName));
  }

  public static Callable1<JSONObject, Option<JSONObject>> optJson(final String fieldName) {
    return (final JSONObject jsonObject) -> optJson(jsonObject, fieldName);
  }

  public static Option<JSONArray> optJsonArray(JSONObject jsonObject, String fieldName) {
    return Option.option(jsonObject.optJSONArray(fieldName));
  }

  public static Callable1<JSONObject, Option<JSONArray>> optJsonArray(final String fieldName) {
    return (JSONObject jsonObject) -> optJsonArray(jsonObject, fieldName);
  }

  public static String[] stringify(JSONArray jsonArray) throws JSONException {
    // Any element for which getString throws aborts the whole conversion with JSONException; an
    // empty array gives a zero-length result.
    String[] result = new String[jsonArray.length()];
    for (int i = 0; i < jsonArray.length(); i++)
      result[i] = jsonArray.getString(i);
    return result;
  }

  // important json iterator uses string keys, when json array iterator uses keys as indexes
  public static Sequence<String> iterateJson(final JSONObject instance) {
    // The method reference serves as an Iterable, so keys() is called again on each traversal,
    // making the sequence re-iterable and lazy.
    return Sequences.sequence(instance::keys);
  }

  public static Pair<Sequence<Pair<String, Boolean>>, Sequence<Exception>> jsonBooleans(JSONObject instance) {
    // Each object form tries its getter on every key; the first of the pair holds key and value
    // for the keys that converted, the second holds the exceptions of those that did not.
    return jsonEntities(instance, JsonUtils::eitherBoolean);
  }

  public static Pair<Sequence<Pair<String, Integer>>, Sequence<Exception>> jsonInts(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherInt);
  }

  public static Pair<Sequence<Pair<String, Long>>, Sequence<Exception>> jsonLongs(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherLong);
  }

  public static Pair<Sequence<Pair<String, Double>>, Sequence<Exception>> jsonDoubles(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherDouble);
  }

  public static Pair<Sequence<Pair<String, String>>, Sequence<Exception>> jsonStrings(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherString);
  }

  public static Pair<Sequence<Pair<String, JSONArray>>, Sequence<Exception>> jsonArrays(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherArray);
  }

  public static Pair<Sequence<Pair<String, JSONObject>>, Sequence<Exception>> jsonObjects(JSONObject instance) {
    return jsonEntities(instance, JsonUtils::eitherJson);
  }

  private static <JsonEntity> Pair<Sequence<Pair<String, JsonEntity>>, Sequence<Exception>> jsonEntities(final JSONObject instance, final Callable2<JSONObject, String, Either<Exception, JsonEntity>> entityGetter) {
    // The key is paired in only on the right side, so a failing key leaves just its Exception
    // behind and its name is not kept in the second sequence.
    return Fn.partitionEithers(iterateJson(instance)
        .map(key -> Pair.<String, Either<Exception, JsonEntity>>pair(key, Functions.call(entityGetter, instance, key)))
        .map(keyAndEitherEntity -> keyAndEitherEntity.second()
            .map(entity -> Pair.pair(keyAndEitherEntity.first(), entity))));
  }

  public static Sequence<Either<Exception, Boolean>> jsonBooleans(JSONArray instance) {
    // One Either per index in index order, so a failure at index 2 stays at position 2 as a left
    // value.
    return iterateJson(instance)
        .map(Exceptions.either(instance::getBoolean));
  }

  public static Sequence<Either<Exception, Integer>> jsonInts(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getInt));
  }

  public static Sequence<Either<Exception, Long>> jsonLongs(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getLong));
  }

  public static Sequence<Either<Exception, Double>> jsonDoubles(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getDouble));
  }

  public static Sequence<Either<Exception, String>> jsonStrings(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getString));
  }

  public static Sequence<Either<Exception, JSONArray>> jsonArrays(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getJSONArray));
  }

  public static Sequence<Either<Exception, JSONObject>> jsonObjects(JSONArray instance) {
    return iterateJson(instance)
        .map(Exceptions.either(instance::getJSONObject));
  }

  public static Sequence<Integer> iterateJson(final JSONArray instance) {
    // Indexes 0 to length minus 1; length is read once here, so elements appended later are not
    // visited.
    return Integers.range(0).take(instance.length());
  }

  public static Either<Exception, Boolean> eitherBoolean(final JSONObject instance, final String name) {
    // The getter runs inside Either.either, so its JSONException, for a missing key or wrong type,
    // becomes the left value instead of propagating.
    return Either.<Exception, Boolean>either(() -> instance.getBoolean(name));
  }

  public static Either<Exception, Integer> eitherInt(final JSONObject instance, final String name) {
    return Either.<Exception, Integer>either(() -> instance.getInt(name));
  }

  public static Either<Exception, Long> eitherLong(final JSONObject instance, final String name) {
    return Either.<Exception, Long>either(() -> instance.getLong(name));
  }

  public static Either<Exception, Double> eitherDouble(final JSONObject instance, final String name) {
    return Either.<Exception, Double>either(() -> instance.getDouble(name));
  }

  public static Either<Exception, String> eitherString(final JSONObject instance, final String name) {
    return Either.<Exception, String>either(() -> instance.getString(name));
  }

  public static Either<Exception, JSONArray> eitherArray(final JSONObject instance, final String name) {
    return Either.<Exception, JSONArray>either(() -> instance.getJSONArray(name));
  }

  public static Either<Exception, JSONObject> eitherJson(final JSONObject instance, final String name) {
    return Either.<Exception, JSONObject>either(() -> instance.getJSONObject(name));
  }

  public static Callable1<String, Either<Exception, Boolean>> eitherBoolean(final JSONObject instance) {
    // Fixes the object and returns a function over key names, fit for mapping the keys from
    // iterateJson.
    return Exceptions.either(instance::getBoolean);
  }

  public static Callable1<String, Either<Exception, Integer>> eitherInt(final JSONObject instance) {
    return Exceptions.either(instance::getInt);
  }

  public static Callable1<String, Either<Exception, Long>> eitherLong(final JSONObject instance) {
    return Exceptions.either(instance::getLong);
  }

  public static Callable1<String, Either<Exception, Double>> eitherDouble(final JSONObject instance) {
    return Exceptions.either(instance::getDouble);
  }

  public static Callable1<String, Either<Exception, String>> eitherString(final JSONObject instance) {
    return Exceptions.either(instance::getString);
  }

  public static Callable1<String, Either<Exception, JSONArray>> eitherArray(final JSONObject instance) {
    return Exceptions.either(instance::getJSONArray);
  }

  public static Callable1<JSONObject, Either<Exception, JSONObject>> eitherJson(final String name) {
    // Unlike its neighbours, this fixes the name and takes the object, so it can map a sequence of
    // objects by one nested field.
    return (final JSONObject instance) -> Exceptions.either(instance::getJSONObject).apply(name);
  }

  public static Callable1<String, Either<Exception, JSONObject>> eitherJson(final JSONObject instance) {
    return Exceptions.either(instance::getJSONObject);
  }

  public static JSONDeserializer createYesNoAwareJsonDeserializer() {
    // Registering the factory for Boolean makes every Boolean target go through booleanFromString.
    final JSONDeserializer deserializer = new JSONDeserializer<>();
    deserializer.use(Boolean.class, JsonUtils::booleanFromString);
    return deserializer;
  }

  static Object booleanFromString(ObjectBinder context, Object value, Type targetType, Class targetClass) {
    // Only "yes" or "true", ignoring case, give true; "No", "1" or "Y" give false, and a null
    // value throws NullPointerException from toString.
    final String stringValue = value.toString();
    return stringValue.equalsIgnoreCase("yes") || stringValue.equalsIgnoreCase("true");
  }
}
