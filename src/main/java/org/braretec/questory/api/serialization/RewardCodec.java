package org.braretec.questory.api.serialization;

import com.google.gson.JsonObject;

import net.minecraft.class_2540;

import org.braretec.questory.api.exceptions.ConfigException;
import org.braretec.questory.api.exceptions.NetworkDecodeException;
import org.braretec.questory.quest.Reward;

/**
 * Codec for reward types.
 * Explicit API for serializing and deserializing quest rewards.
 *
 * @param <R> The reward type this codec handles
 */
public interface RewardCodec<R extends Reward> {
    
    /**
     * Deserialize a reward from JSON.
     * 
     * @param json The JSON object to deserialize
     * @param ctx Serialization context with utilities
     * @return Deserialized reward
     * @throws ConfigException If deserialization fails
     */
    R fromJson(JsonObject json, SerializationContext ctx) throws ConfigException;
    
    /**
     * Serialize a reward to JSON.
     * 
     * @param reward The reward to serialize
     * @param json The JSON object to write to
     */
    void toJson(R reward, JsonObject json);
    
    /**
     * Serialize a reward to network buffer.
     * 
     * @param reward The reward to serialize
     * @param buf The network buffer to write to
     */
    void toNetwork(R reward, class_2540 buf);
    
    /**
     * Deserialize a reward from network buffer.
     * 
     * @param buf The network buffer to read from
     * @param ctx Serialization context with utilities
     * @return Deserialized reward
     * @throws NetworkDecodeException If network deserialization fails
     */
    R fromNetwork(class_2540 buf, SerializationContext ctx) throws NetworkDecodeException;
}
