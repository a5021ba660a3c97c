// Stand-in for the platform's kd.bos.servicehelper.operation.OperationServiceHelper: submit, audit and delete.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.Store;

/**
 * 操作服务：提交（暂存的单据改为 B）、审核（C）、删除
 */
public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /**
     * The option argument is ignored and no validators or operation plug-ins run, unlike the
     * platform's operation service; only delete, submit from status A and audit from any status
     * take effect.
     */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            DynamicObject bill = Store.find(entity, id);
            if (bill == null) {
                result.addError("单据" + id + "不存在。");
                continue;
            }
            if ("delete".equals(operationKey)) {
                Store.delete(entity, id);
            } else if ("submit".equals(operationKey) && "A".equals(bill.getString("billstatus"))
                    || "audit".equals(operationKey)) {
                bill.set("billstatus", "submit".equals(operationKey) ? "B" : "C");
                Store.save(entity, bill);
            } else {
                result.addError("单据" + bill.getString("billno") + "不能执行操作" + operationKey + "。");
                continue;
            }
            result.addSuccess(id, bill.getString("billno"));
        }
        return result;
    }
}
