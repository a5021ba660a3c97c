// Replacement for the SCM common library's kd.scm.common.util.ApiConfigUtil: integration configs in the data (srm_apiconfig).
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 集成配置工具
 */
public final class ApiConfigUtil {

    private ApiConfigUtil() {
    }

    public static boolean hasEASConfig() {
        return !QueryServiceHelper.query("srm_apiconfig", "id",
                new QFilter[] { new QFilter("apitype", "=", "EAS") }, null, 1).isEmpty();
    }
}
