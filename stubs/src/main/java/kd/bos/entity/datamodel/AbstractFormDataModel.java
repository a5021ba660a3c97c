// Stand-in for the platform's kd.bos.entity.datamodel.AbstractFormDataModel: a form's header object with its entries.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 表单数据模型：表头对象及其分录，每个分录记住当前行
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();

    protected AbstractFormDataModel(DynamicObjectType type) {
        this.data = new DynamicObject(type);
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDynamicObjectType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public DynamicObject getEntryCurrentRow(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row == null || row >= getEntryRowCount(entryKey) ? null : getEntryRowEntity(entryKey, row);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("seq", rows.size() + 1);
        rows.add(row);
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = getEntryKey(key);
        if (entryKey == null) {
            data.set(key, value);
        } else {
            getEntryRowEntity(entryKey, row).set(key, value);
        }
    }

    @Override
    public Object getValue(String key) {
        String entryKey = getEntryKey(key);
        if (entryKey == null) {
            return data.get(key);
        }
        DynamicObject row = getEntryCurrentRow(entryKey);
        return row == null ? null : row.get(key);
    }

    /**
     * This stub does nothing here; in the platform, beginInit and endInit bracket loading so that
     * value changes raise no change events.
     */
    public void beginInit() {
    }

    public void endInit() {
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        for (Map<String, Object> values : valueSetter.rows) {
            DynamicObject row = getEntryRowEntity(entryKey, createNewEntryRow(entryKey));
            values.forEach(row::set);
        }
    }

    private String getEntryKey(String fieldKey) {
        for (DynamicProperty property : getDataEntityType().getProperties().values()) {
            if (property.getItemType() != null && property.getItemType().getProperties().containsKey(fieldKey)) {
                return property.getName();
            }
        }
        return null;
    }
}
