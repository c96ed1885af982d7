/*
 * Maps normalized reward type ids to factories and, separately, to codecs, and builds Reward
 * instances from JSON. Ids are trimmed, lowercased and given the "questory:" namespace when they
 * have none. create tries a codec before a factory and returns null when decoding fails or no
 * entry exists. The three registration styles differ only in handling duplicates: a warning, a
 * silent replacement, or a DuplicateRegistrationException.
 */
package org.braretec.questory.api;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.braretec.questory.Questory;
import org.braretec.questory.api.exceptions.DuplicateRegistrationException;
import org.braretec.questory.api.serialization.RewardCodec;
import org.braretec.questory.api.serialization.SerializationContext;

/**
 * 奖励类型注册表
 *
 * <p>允许外部模块注册自定义奖励类型
 */
public class RewardRegistry {
  /**
   * Keys are normalized ids; one reward type may have both a factory and a codec.
   */
  private static final ConcurrentMap<String, RewardFactory> REGISTRY = new ConcurrentHashMap<>();
  private static final ConcurrentMap<String, RewardCodec<?>> CODECS = new ConcurrentHashMap<>();

  private static String normalize(String id) {
    // A null id maps to the same key as a blank id.
    if (id == null) return "";
    String s = id.trim().toLowerCase(java.util.Locale.ROOT);
    if (s.isEmpty()) return s;
    // For example "Custom_Reward" becomes "questory:custom_reward", while "mymod:gold" is kept as
    // it is.
    if (!s.contains(":")) {
      s = "questory:" + s;
    }
    return s;
  }

  /**
   * 注册奖励类型
   *
   * @param type 奖励类型ID（如 "custom_reward"）
   * @param factory 奖励工厂
   */
  public static void register(String type, RewardFactory factory) {
    String key = normalize(type);
    if (REGISTRY.containsKey(key)) {
      Questory.LOGGER.warn("[API] Overwriting reward type: {}", key);
    }
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered custom reward type: {}", key);
  }

  public static void register(net.minecraft.class_2960 id, RewardFactory factory) {
    // A null id is passed on as null and ends up as the empty key.
    register(id == null ? null : id.toString(), factory);
  }
  public static void registerOrReplace(net.minecraft.class_2960 id, RewardFactory factory) {
    String key = normalize(id == null ? null : id.toString());
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered (replace) reward type: {}", key);
  }

  public static void registerStrict(net.minecraft.class_2960 id, RewardFactory factory) {
    String key = normalize(id == null ? null : id.toString());
    if (REGISTRY.containsKey(key)) {
      throw new DuplicateRegistrationException("Reward factory already registered: " + key);
    }
    REGISTRY.put(key, factory);
    Questory.LOGGER.info("[API] Registered reward type: {}", key);
  }

  /** 注册奖励类型对应的编解码器 */
  public static void register(net.minecraft.class_2960 id, RewardCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    // The warning is based on put's return value, so it fires only when a codec was in fact
    // replaced.
    RewardCodec<?> prev = CODECS.put(key, codec);
    if (prev != null) Questory.LOGGER.warn("[API] Overwriting reward codec: {}", key);
    Questory.LOGGER.info("[API] Registered reward codec: {}", key);
  }

  public static void registerOrReplace(net.minecraft.class_2960 id, RewardCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    CODECS.put(key, codec);
    Questory.LOGGER.info("[API] Registered (replace) reward codec: {}", key);
  }

  public static void registerStrict(net.minecraft.class_2960 id, RewardCodec<?> codec) {
    String key = normalize(id == null ? null : id.toString());
    if (CODECS.containsKey(key)) {
      throw new DuplicateRegistrationException("Reward codec already registered: " + key);
    }
    CODECS.put(key, codec);
    Questory.LOGGER.info("[API] Registered reward codec: {}", key);
  }

  /** 根据类型创建奖励实例 */
  public static org.braretec.questory.quest.Reward create(
      String type, com.google.gson.JsonObject json) {
    String key = normalize(type);
    // A codec wins over a factory under the same key; the factory is reached only when no codec is
    // registered.
    RewardCodec<?> codec = CODECS.get(key);
    if (codec != null) {
      try {
        @SuppressWarnings("unchecked")
        RewardCodec<org.braretec.questory.quest.Reward> c =
            (RewardCodec<org.braretec.questory.quest.Reward>) codec;
        // The data path in the context is null until Questory.initQuestSystem has run.
        SerializationContext ctx =
            new SerializationContext(Questory.getDataPath(), Questory.API_VERSION, Questory.LOGGER);
        return c.fromJson(json, ctx);
      } catch (Exception e) {
        // The decode error is logged and null is returned, without falling back to the factory.
        Questory.LOGGER.error("[API] Reward codec decode failed for {}: {}", key, e.getMessage());
        return null;
      }
    }
    RewardFactory factory = REGISTRY.get(key);
    if (factory == null) {
      return null;
    }
    // Exceptions thrown by the factory are passed on to the caller.
    return factory.create(json);
  }

  public static org.braretec.questory.quest.Reward create(
      net.minecraft.class_2960 id, com.google.gson.JsonObject json) {
    return create(id == null ? null : id.toString(), json);
  }

  public static boolean isRegistered(String type) {
    String key = normalize(type);
    // True if either a factory or a codec is registered for the normalized key.
    return REGISTRY.containsKey(key) || CODECS.containsKey(key);
  }

  public static boolean isRegistered(net.minecraft.class_2960 id) {
    return isRegistered(id == null ? null : id.toString());
  }

  public static java.util.Set<String> getRegisteredTypes() {
    // A new set holding the keys of both maps, so a type listed in both appears only once.
    java.util.Set<String> types = new java.util.HashSet<>();
    types.addAll(REGISTRY.keySet());
    types.addAll(CODECS.keySet());
    return types;
  }
}
