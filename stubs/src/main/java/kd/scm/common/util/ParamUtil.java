// Replacement for the SCM common library's kd.scm.common.util.ParamUtil: app parameters from the data (scm_appparam; org 0 is the default).
package kd.scm.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数工具
 */
public final class ParamUtil {

    private ParamUtil() {
    }

    public static String getParam(String appId, String key) {
        return getParam(appId, key, Collections.singleton("0")).get("0");
    }

    /**
     * 各组织的参数值：组织 id → 值，组织没有设置时取默认值
     */
    public static Map<String, String> getParam(String appId, String key, Set<String> orgIds) {
        Map<String, String> valueOfOrg = new HashMap<>();
        QueryServiceHelper.query("scm_appparam", "org,value",
                new QFilter[] { new QFilter("app", "=", appId), new QFilter("key", "=", key) }, null, -1)
                .forEach(row -> valueOfOrg.put(row.getString("org"), row.getString("value")));
        Map<String, String> values = new HashMap<>();
        orgIds.forEach(orgId -> values.put(orgId, valueOfOrg.getOrDefault(orgId, valueOfOrg.get("0"))));
        return values;
    }
}
