// Replacement for the SCM common library's kd.scm.common.util.BatchCheckUtil: check totals and write-back to source bills.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.CheckStatusEnum;

/**
 * 批量对账工具
 */
public final class BatchCheckUtil {

    private static final String SUM_ENTRY_KEY = "sumentryentity";

    private static final String[] SUM_FIELDS = { "outtaxamount", "cfmamt", "diffamt" };

    private BatchCheckUtil() {
    }

    /**
     * 把明细行的金额合计（及核对状态：有一行有差异即有差异）按分组 key 填到汇总行
     */
    public static void fillMatchData(IDataModel model, String entryKey, String suffix, boolean isFillStatus) {
        for (DynamicObject sum : model.getEntryEntity(SUM_ENTRY_KEY)) {
            Map<String, BigDecimal> totals = new HashMap<>();
            boolean isDiff = false;
            for (DynamicObject detail : model.getEntryEntity(entryKey)) {
                if (sum.getString("groupkey").equals(detail.getString("groupkey" + suffix))) {
                    for (String field : SUM_FIELDS) {
                        totals.merge(field, detail.getBigDecimal(field + suffix), BigDecimal::add);
                    }
                    isDiff |= CheckStatusEnum.DIFFERENCE.getVal().equals(detail.getString("checkstatus" + suffix));
                }
            }
            for (String field : SUM_FIELDS) {
                sum.set(field, totals.getOrDefault(field, BigDecimal.ZERO));
            }
            if (isFillStatus) {
                sum.set("checkstatus", isDiff ? CheckStatusEnum.DIFFERENCE.getVal() : CheckStatusEnum.NODIFFERENCE.getVal());
            }
        }
    }

    /**
     * 回写源单：已核对数量、金额累加到源单分录（sumcheckqty、sumcheckamount），这些分录便不再参与对账
     */
    public static void writeBackSrcBill(String entity, List<Long> billIds, List<Long> entryIds,
            Map<Long, BigDecimal> qtyMap, Map<Long, BigDecimal> amtMap, String operation, List<Long> negativeBillIds) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(entity, "id,materialentry.sumcheckqty",
                new QFilter[] { new QFilter("id", "in", billIds) });
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                Long entryId = row.getLong("id");
                if (entryIds.contains(entryId)) {
                    row.set("sumcheckqty", row.getBigDecimal("sumcheckqty").add(qtyMap.getOrDefault(entryId, BigDecimal.ZERO)));
                    row.set("sumcheckamount", row.getBigDecimal("sumcheckamount").add(amtMap.getOrDefault(entryId, BigDecimal.ZERO)));
                }
            }
        }
        SaveServiceHelper.saveOperate(entity, bills, null);
    }
}
