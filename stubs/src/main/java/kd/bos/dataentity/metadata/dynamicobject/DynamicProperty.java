// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a typed field, an entry or a ref.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 动态属性：类型为 text、int、long、decimal、date、bool、entry，或所引用实体的标识；无类型时取值原样保存
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String caption;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String caption) {
        this.name = name;
        this.type = type;
        this.caption = caption;
        this.itemType = "entry".equals(type) ? DynamicObjectType.entryType(name) : null;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return caption;
    }

    /**
     * 分录的行类型，非分录为 null
     */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    /**
     * 新建对象时的默认值：文本""，数值0，布尔false，引用和日期 null
     */
    public Object getDefaultValue() {
        return type == null ? null : convert(null);
    }

    /**
     * 按类型转换取值；引用字段给主键时从库中加载所引用的对象
     */
    public Object convert(Object value) {
        if (type == null) {
            return value;
        }
        boolean empty = value == null || "".equals(value);
        switch (type) {
            case "text":
                return value == null ? "" : value.toString();
            case "int":
                return empty ? 0 : Integer.valueOf(new BigDecimal(value.toString()).intValue());
            case "long":
                return empty ? 0L : Long.valueOf(new BigDecimal(value.toString()).longValue());
            case "decimal":
                return empty ? BigDecimal.ZERO : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "bool":
                return value instanceof Boolean ? value : "1".equals(value) || Boolean.parseBoolean(String.valueOf(value));
            case "date":
                return empty || value instanceof Date ? value : parseDate(value.toString());
            case "entry":
                return value == null ? new DynamicObjectCollection(itemType) : value;
            default:
                if (empty || "0".equals(value.toString())) {
                    return null;
                }
                return value instanceof DynamicObject ? value : BusinessDataServiceHelper.loadSingle(value, type);
        }
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
