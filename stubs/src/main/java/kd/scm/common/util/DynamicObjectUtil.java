// Replacement for the SCM common library's kd.scm.common.util.DynamicObjectUtil: reading dynamic objects.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 动态对象工具
 */
public final class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    public static List<String> getEntryentityProperties(DynamicObjectType type) {
        return new ArrayList<>(type.getProperties().keySet());
    }

    /**
     * 属性名 → 值
     */
    public static Map<String, Object> object2MapByQuery(DynamicObject object) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : object.getDynamicObjectType().getProperties().keySet()) {
            values.put(name, object.get(name));
        }
        return values;
    }

    public static Map<String, Object> plainObject2Map(DynamicObject object) {
        return object2MapByQuery(object);
    }

    /**
     * 属性名 → 属性名
     */
    public static Map<String, String> getDynamicObjectKeyMap(DynamicObject object) {
        Map<String, String> keys = new LinkedHashMap<>();
        object.getDynamicObjectType().getProperties().keySet().forEach(name -> keys.put(name, name));
        return keys;
    }

    public static List<String> getProVal2List(DynamicObject[] objects, String property) {
        return Arrays.stream(objects).map(object -> object.getString(property)).collect(Collectors.toList());
    }

    public static List<String> getProVal2List(DynamicObject[] objects, String entryKey, String property) {
        return Arrays.stream(objects).flatMap(object -> object.getDynamicObjectCollection(entryKey).stream())
                .map(row -> row.getString(property)).collect(Collectors.toList());
    }

    public static List<Long> col2ListId(DynamicObjectCollection rows, String property) {
        return rows.stream().map(row -> row.getLong(property)).collect(Collectors.toList());
    }

    public static String getBillPro2Str(Object[] objects, String property) {
        return Arrays.stream(objects).map(object -> ((DynamicObject) object).getString(property))
                .collect(Collectors.joining(","));
    }
}
