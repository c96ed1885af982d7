package org.braretec.questory.api.serialization;

import com.google.gson.JsonObject;

import net.minecraft.class_2540;

import org.braretec.questory.api.exceptions.ConfigException;
import org.braretec.questory.api.exceptions.NetworkDecodeException;
import org.braretec.questory.quest.Requirement;

/**
 * Codec for requirement types.
 * Explicit API for serializing and deserializing quest requirements.
 *
 * @param <R> The requirement type this codec handles
 */
public interface RequirementCodec<R extends Requirement> {
    
    /**
     * Deserialize a requirement from JSON.
     * 
     * @param json The JSON object to deserialize
     * @param ctx Serialization context with utilities
     * @return Deserialized requirement
     * @throws ConfigException If deserialization fails
     */
    R fromJson(JsonObject json, SerializationContext ctx) throws ConfigException;
    
    /**
     * Serialize a requirement to JSON.
     * 
     * @param requirement The requirement to serialize
     * @param json The JSON object to write to
     */
    void toJson(R requirement, JsonObject json);
    
    /**
     * Serialize a requirement to network buffer.
     * 
     * @param requirement The requirement to serialize
     * @param buf The network buffer to write to
     */
    void toNetwork(R requirement, class_2540 buf);
    
    /**
     * Deserialize a requirement from network buffer.
     * 
     * @param buf The network buffer to read from
     * @param ctx Serialization context with utilities
     * @return Deserialized requirement
     * @throws NetworkDecodeException If network deserialization fails
     */
    R fromNetwork(class_2540 buf, SerializationContext ctx) throws NetworkDecodeException;
}
