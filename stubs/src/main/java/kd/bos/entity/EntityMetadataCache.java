// Stand-in for the platform's kd.bos.entity.EntityMetadataCache: metadata read from metadata/<key>.json on the classpath.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 元数据缓存：每个表单或实体一个 JSON 文件，字段写作 "类型 标题"，分录为嵌套的字段表；没有文件的实体无类型
 */
public final class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String key) {
        return TYPES.computeIfAbsent(key, k -> {
            DynamicObjectType type = new DynamicObjectType(k);
            JsonNode metadata = getMetadata(k);
            if (metadata != null) {
                type.addProperty("id", "long", null);
                addFields(type, metadata.path("fields"));
            }
            return type;
        });
    }

    /**
     * 表单或实体的元数据文件，没有时为 null
     */
    public static JsonNode getMetadata(String key) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + key + ".json")) {
            return in == null ? null : new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addFields(DynamicObjectType type, JsonNode fields) {
        fields.fields().forEachRemaining(field -> {
            if (field.getValue().isObject()) {
                addFields(type.addProperty(field.getKey(), "entry", null).getItemType(), field.getValue());
            } else {
                String[] typeAndCaption = field.getValue().asText().split(" ", 2);
                type.addProperty(field.getKey(), typeAndCaption[0],
                        typeAndCaption.length > 1 ? typeAndCaption[1] : null);
            }
        });
    }
}
