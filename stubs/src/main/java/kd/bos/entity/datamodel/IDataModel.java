// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 表单数据模型
 */
public interface IDataModel {

    DynamicObjectType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    DynamicObject getEntryCurrentRow(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    /**
     * 表头字段的值，或分录字段在当前行的值
     */
    Object getValue(String key);
}
