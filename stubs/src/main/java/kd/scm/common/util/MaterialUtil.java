// Replacement for the SCM common library's kd.scm.common.util.MaterialUtil.
package kd.scm.common.util;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 物料工具
 */
public final class MaterialUtil {

    private MaterialUtil() {
    }

    /**
     * 这些物料分组的物料 id
     */
    public static List<Long> getMaterialByGroup(Object[] groupIds) {
        return DynamicObjectUtil.col2ListId(QueryServiceHelper.query("bd_material", "id",
                new QFilter[] { new QFilter("group", "in", groupIds) }, null, -1), "id");
    }
}
