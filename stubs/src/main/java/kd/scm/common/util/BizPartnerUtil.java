// Replacement for the SCM common library's kd.scm.common.util.BizPartnerUtil: business partners and their suppliers.
package kd.scm.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商务伙伴工具
 */
public final class BizPartnerUtil {

    private BizPartnerUtil() {
    }

    /**
     * 当前用户所属商务伙伴（bos_bizpartneruser）的供应商
     */
    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> bizPartners = DynamicObjectUtil.col2ListId(QueryServiceHelper.query("bos_bizpartneruser",
                "bizpartner", new QFilter[] { new QFilter("user", "=", RequestContext.get().getUserId()) }, null, -1),
                "bizpartner");
        return DynamicObjectUtil.col2ListId(QueryServiceHelper.query("bd_supplier", "id",
                new QFilter[] { new QFilter("bizpartner", "in", bizPartners) }, null, -1), "id");
    }

    public static Long getBizPartnerBySupplier(Long supplierId) {
        List<Long> bizPartners = DynamicObjectUtil.col2ListId(QueryServiceHelper.query("bd_supplier", "bizpartner",
                new QFilter[] { new QFilter("id", "=", supplierId) }, null, 1), "bizpartner");
        return bizPartners.isEmpty() ? null : bizPartners.get(0);
    }
}
