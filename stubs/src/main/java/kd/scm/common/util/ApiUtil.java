// Replacement for the SCM common library's kd.scm.common.util.ApiUtil.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 接口工具
 */
public final class ApiUtil {

    private ApiUtil() {
    }

    /**
     * 把当前用户的编码放入请求（userNumber）
     */
    public static void putUserNUmberData(Map<String, Object> param, String entity, DynamicObject[] bills) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getUserId(), "bos_user");
        param.put("userNumber", user == null ? "" : user.getString("number"));
    }
}
