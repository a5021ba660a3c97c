// Replacement for the SCM common library's kd.scm.common.util.check.HandCheckUtil: manual check helpers.
package kd.scm.common.util.check;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 手工对账工具
 */
public final class HandCheckUtil {

    private HandCheckUtil() {
    }

    /**
     * 补充虚拟单据的明细：本程序中没有虚拟单据，分录保持原样
     */
    public static void buildVirtualData(IDataModel model, String entityKey, String entryKey) {
    }

    /**
     * 校验所选明细行：没有选择时不通过
     *
     * @return {"succed": 是否通过, "message": 提示}
     */
    public static Map<String, Object> getVerifyRowMessage(List<DynamicObject> rows, String suffix) {
        boolean succeed = rows != null && !rows.isEmpty();
        Map<String, Object> result = new HashMap<>(2);
        result.put("succed", succeed);
        result.put("message", succeed ? "" : "没有可以生成对账单的数据，请选择明细分录。");
        return result;
    }
}
