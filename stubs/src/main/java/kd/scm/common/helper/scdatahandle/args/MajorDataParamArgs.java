// Replacement for the SCM common library's major data args: the bills a data-handle run works on.
package kd.scm.common.helper.scdatahandle.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 主数据参数
 */
public class MajorDataParamArgs {

    private DynamicObject[] dynamicObjects = new DynamicObject[0];
    private String dataServiceId;

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public String getDataServiceId() {
        return dataServiceId;
    }

    public void setDataServiceId(String dataServiceId) {
        this.dataServiceId = dataServiceId;
    }
}
