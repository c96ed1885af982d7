/*
 * Maps normalized type ids to requirement factories and, separately, to codecs, and builds
 * Requirement instances from JSON. Each public entry point normalizes the id first, so
 * "Breed_Animal", " breed_animal " and "questory:breed_animal" share one key. create prefers a
 * codec over a factory for the same key, and returns null when decoding fails or nothing is
 * registered. register overwrites with a warning, registerOrReplace overwrites silently, and
 * registerStrict throws on a duplicate.
 */
package org.braretec.questory.api;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.braretec.questory.Questory;
import org.braretec.questory.api.exceptions.DuplicateRegistrationException;
import org.braretec.questory.api.serialization.RequirementCodec;
import org.braretec.questory.api.serialization.SerializationContext;

/**
 * 需求类型注册表
 *
 * <p>允许外部模块注册自定义需求类型
 */
public class RequirementRegistry {
  /**
   * Keys are normalized ids; one type can appear in both maps at once.
   */
  private static final ConcurrentMap<String, RequirementFactory> REGISTRY = new ConcurrentHashMap<>();
  private static final ConcurrentMap<String, RequirementCodec<?>> CODECS = new ConcurrentHashMap<>();

  private static String normalize(String id) {
    // A null id maps to the same key as a blank id.
    if (id == null) return "";
    String s = id.trim().toLowerCase(java.util.Locale.ROOT);
    if (s.isEmpty()) return s;
    // An id with no colon gets the default namespace: "Breed_Animal" becomes "breed_animal" and
    // then "questory:breed_animal", while "mymod:x" is kept as it is.
    if (!s.contains(":")) {
      s = "questory:" + s;
    }
    return s;
  }

  /**
   * 注册需求类型
   *
   * @param type 需求类型ID（如 "breed_animal"）
   * @param factory 需求工厂
   */
  public static void register(String type, RequirementFactory factory) {
    String key = normalize(type);
    if (REGISTRY.containsKey(key)) {
      Questory.LOGGER.warn("[API] Overwriting requirement type: {}", key);
    }
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered custom requirement type: {}", key);
  }

  public static void register(net.minecraft.class_2960 id, RequirementFactory factory) {
    // A null id is passed on as null, which normalize turns into the empty key.
    register(id == null ? null : id.toString(), factory);
  }
  // Alias methods with clearer semantics
  public static void registerOrReplace(net.minecraft.class_2960 id, RequirementFactory factory) {
    String key = normalize(id == null ? null : id.toString());
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered (replace) requirement type: {}", key);
  }

  public static void registerStrict(net.minecraft.class_2960 id, RequirementFactory factory) {
    String key = normalize(id == null ? null : id.toString());
    if (REGISTRY.containsKey(key)) {
      // Throws instead of replacing, so the factory already stored stays registered.
      throw new DuplicateRegistrationException("Requirement factory already registered: " + key);
    }
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered requirement type: {}", key);
  }

  /** 注册某个需求类型对应的编解码器 */
  public static void register(net.minecraft.class_2960 id, RequirementCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    if (CODECS.containsKey(key)) {
      Questory.LOGGER.warn("[API] Overwriting requirement codec: {}", key);
    }
    CODECS.put(key, codec);
    Questory.LOGGER.info("[API] Registered requirement codec: {}", key);
  }

  public static void registerOrReplace(net.minecraft.class_2960 id, RequirementCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    CODECS.put(key, codec);
    Questory.LOGGER.info("[API] Registered (replace) requirement codec: {}", key);
  }

  public static void registerStrict(net.minecraft.class_2960 id, RequirementCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    if (CODECS.containsKey(key)) {
      throw new DuplicateRegistrationException("Requirement codec already registered: " + key);
    }
    CODECS.put(key, codec);
    Questory.LOGGER.info("[API] Registered requirement codec: {}", key);
  }

  /** 根据类型创建需求实例 */
  public static org.braretec.questory.quest.Requirement create(
      String type, com.google.gson.JsonObject json) {
    String key = normalize(type);
    // The codec is tried first; a factory under the same key is used only when no codec exists,
    // not when the codec fails.
    RequirementCodec<?> codec = CODECS.get(key);
    if (codec != null) {
      try {
        @SuppressWarnings("unchecked")
        RequirementCodec<org.braretec.questory.quest.Requirement> c =
            (RequirementCodec<org.braretec.questory.quest.Requirement>) codec;
        // A new context is built on every call from the current data path, which is null until
        // Questory.initQuestSystem has run.
        SerializationContext ctx =
            new SerializationContext(Questory.getDataPath(), Questory.API_VERSION, Questory.LOGGER);
        return c.fromJson(json, ctx);
      } catch (Exception e) {
        // Only Exception is caught: a decode failure is logged and returns null, without falling
        // back to the factory.
        Questory.LOGGER.error(
            "[API] Requirement codec decode failed for {}: {}", key, e.getMessage());
        return null;
      }
    }
    RequirementFactory factory = REGISTRY.get(key);
    if (factory == null) {
      return null;
    }
    // Exceptions thrown by the factory are not caught here and reach the caller.
    return factory.create(json);
  }

  public static org.braretec.questory.quest.Requirement create(
      net.minecraft.class_2960 id, com.google.gson.JsonObject json) {
    return create(id == null ? null : id.toString(), json);
  }

  public static boolean isRegistered(String type) {
    String key = normalize(type);
    // True if either map has the key.
    return REGISTRY.containsKey(key) || CODECS.containsKey(key);
  }

  public static boolean isRegistered(net.minecraft.class_2960 id) {
    return isRegistered(id == null ? null : id.toString());
  }

  public static java.util.Set<String> getRegisteredTypes() {
    // Builds a new set from the keys of both maps, so a type with both a factory and a codec
    // appears once, and changing the set does not touch the registry.
    java.util.Set<String> types = new java.util.HashSet<>();
    types.addAll(REGISTRY.keySet());
    types.addAll(CODECS.keySet());
    return types;
  }
}
