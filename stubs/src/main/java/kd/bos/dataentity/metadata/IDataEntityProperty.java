// Stand-in for the platform's kd.bos.dataentity.metadata.IDataEntityProperty: a property of a data entity.
package kd.bos.dataentity.metadata;

/**
 * 实体属性
 */
public interface IDataEntityProperty {

    /**
     * 直接给数据对象的该属性赋值
     */
    void setValueFast(Object dataEntity, Object value);
}
