// Stand-in for the platform's database: an in-memory store of entity rows, seeded from a JSON data file.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 内存数据库：每个实体一个行列表，引用存主键，分录存为行列表。
 * 数据文件：{"user": 登录用户id, "extplugins": {扩展点: [实现类]}, "实体标识": [行, ...], ...}
 */
public final class Store {

    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    private static final Map<String, List<String>> EXT_PLUGINS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static Object userId;

    private Store() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void load(InputStream in) throws IOException {
        Map<String, Object> data = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS,
                DeserializationFeature.USE_LONG_FOR_INTS).readValue(in, Map.class);
        TABLES.clear();
        EXT_PLUGINS.clear();
        userId = data.remove("user");
        EXT_PLUGINS.putAll((Map<String, List<String>>) data.getOrDefault("extplugins", Collections.emptyMap()));
        data.remove("extplugins");
        data.forEach((entity, rows) -> TABLES.put(entity, new ArrayList<>((List<Map<String, Object>>) rows)));
    }

    public static Object getUserId() {
        return userId;
    }

    /**
     * 注册在扩展点上的实现类名
     */
    public static List<String> getExtPlugins(String extPointKey) {
        return EXT_PLUGINS.getOrDefault(extPointKey, Collections.emptyList());
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static boolean isEmptyId(Object pk) {
        return pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty();
    }

    /**
     * 实体的全部对象，引用已加载
     */
    public static synchronized List<DynamicObject> loadAll(String entity) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : table(entity)) {
            objects.add(toObject(type, row));
        }
        return objects;
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        int index = indexOf(entity, pk);
        return index < 0 ? null : toObject(EntityMetadataCache.getDataEntityType(entity), table(entity).get(index));
    }

    public static synchronized void save(String entity, DynamicObject object) {
        int index = indexOf(entity, object.getPkValue());
        if (index < 0) {
            table(entity).add(toMap(object));
        } else {
            table(entity).set(index, toMap(object));
        }
    }

    public static synchronized void delete(String entity, Object pk) {
        int index = indexOf(entity, pk);
        if (index >= 0) {
            table(entity).remove(index);
        }
    }

    private static List<Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    private static int indexOf(String entity, Object pk) {
        List<Map<String, Object>> rows = table(entity);
        for (int i = 0; i < rows.size(); i++) {
            if (!isEmptyId(pk) && String.valueOf(rows.get(i).get("id")).equals(pk.toString())) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        row.forEach((name, value) -> {
            if (value instanceof List) {
                DynamicProperty property = type.getProperties().get(name);
                if (property == null || property.getItemType() == null) {
                    property = type.addProperty(name, "entry", null);
                }
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType());
                for (Map<String, Object> item : (List<Map<String, Object>>) value) {
                    rows.add(toObject(property.getItemType(), item));
                }
                value = rows;
            }
            object.set(name, value);
        });
        return object;
    }

    private static Map<String, Object> toMap(DynamicObject object) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String name : object.getDynamicObjectType().getProperties().keySet()) {
            Object value = object.get(name);
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(item -> rows.add(toMap(item)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            row.put(name, value);
        }
        return row;
    }
}
