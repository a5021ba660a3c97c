// Replacement for the SCM common library's kd.scm.common.store.SRMStoreDataTraceHelper: saves objects (the trace of saves is not kept).
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据保存
 */
public final class SRMStoreDataTraceHelper {

    private SRMStoreDataTraceHelper() {
    }

    public static void saveStoreData(DynamicObject[] objects) {
        if (objects.length > 0) {
            SaveServiceHelper.saveOperate(objects[0].getDynamicObjectType().getName(), objects, null);
        }
    }
}
