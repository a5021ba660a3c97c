// Replacement for the SCM common library's kd.scm.common.util.OrgUtil: the user's permitted orgs (permissions are a stand-in, read from perm_userorg in the data).
package kd.scm.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织权限工具
 */
public final class OrgUtil {

    private OrgUtil() {
    }

    public static List<Long> getUserHasPermissionOrgs(String entityKey) {
        return getOrgs(new QFilter("user", "=", RequestContext.get().getUserId()));
    }

    /**
     * 用户有结算权限的组织
     */
    public static List<Long> getHasSettlePermissionOrgs(String entityKey) {
        return getOrgs(new QFilter("user", "=", RequestContext.get().getUserId()).and(new QFilter("settle", "=", true)));
    }

    private static List<Long> getOrgs(QFilter filter) {
        return DynamicObjectUtil.col2ListId(
                QueryServiceHelper.query("perm_userorg", "org", new QFilter[] { filter }, null, -1), "org");
    }
}
