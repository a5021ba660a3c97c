// Stand-in for the platform's kd.bos.servicehelper.operation.SaveServiceHelper: saves objects into the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.Store;

/**
 * 保存服务：没有 id 的对象和分录行给 id，没有单据编号的给编号
 */
public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /**
     * The option argument is ignored and no validators or save plug-ins run, unlike the platform's
     * save operation, which executes the entity's configured save.
     */
    public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            if (Store.isEmptyId(object.getPkValue())) {
                object.set("id", Store.newId());
            }
            for (String name : object.getDynamicObjectType().getProperties().keySet()) {
                if (object.get(name) instanceof DynamicObjectCollection) {
                    object.getDynamicObjectCollection(name).stream().filter(row -> Store.isEmptyId(row.getPkValue()))
                            .forEach(row -> row.set("id", Store.newId()));
                }
            }
            if (object.getDynamicObjectType().getProperties().containsKey("billno")
                    && Store.isEmptyId(object.getString("billno"))) {
                object.set("billno", entity.toUpperCase() + "-" + object.getPkValue());
            }
            Store.save(entity, object);
            result.addSuccess(object.getPkValue(), object.getString("billno"));
        }
        return result;
    }
}
