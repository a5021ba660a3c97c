// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity's name and properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态实体类型
 */
public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /**
     * 分录行类型：以分录标识命名，总有 id 和 seq
     */
    static DynamicObjectType entryType(String entryKey) {
        DynamicObjectType type = new DynamicObjectType(entryKey);
        type.addProperty("id", "long", null);
        type.addProperty("seq", "int", null);
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty addProperty(String propName, String type, String caption) {
        DynamicProperty property = new DynamicProperty(propName, type, caption);
        properties.put(propName, property);
        return property;
    }

    /**
     * 在本实体及其分录中查找属性
     */
    public DynamicProperty findProperty(String propName) {
        DynamicProperty found = properties.get(propName);
        for (DynamicProperty property : properties.values()) {
            if (found == null && property.getItemType() != null) {
                found = property.getItemType().findProperty(propName);
            }
        }
        return found;
    }
}
