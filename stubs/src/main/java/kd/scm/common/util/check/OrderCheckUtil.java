// Replacement for the SCM common library's kd.scm.common.util.check.OrderCheckUtil: purchase-order check rows and grouped match data.
package kd.scm.common.util.check;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * 订单对账工具
 */
public final class OrderCheckUtil {

    private static final Log LOG = LogFactory.getLog(OrderCheckUtil.class);

    private OrderCheckUtil() {
    }

    /**
     * 把满足条件的订单对账单的分录（entryentity.status）标为已生成对账单 D
     */
    public static void updateOrderCheckentry(String entity, Map<String, Map<String, Object>> params) {
        List<Long> ids = DynamicObjectUtil.col2ListId(ORMUtil.queryDynamicObjectCollection(entity, "id", params), "id");
        DynamicObject[] bills = BusinessDataServiceHelper.load(entity, "id,entryentity.status",
                new QFilter[] { new QFilter("id", "in", ids) });
        for (DynamicObject bill : bills) {
            bill.getDynamicObjectCollection("entryentity").forEach(row -> row.set("status", "D"));
        }
        SaveServiceHelper.saveOperate(entity, bills, null);
    }

    /**
     * 回写采购方的订单对账汇总：该汇总不在本程序中，这里只记下日志
     */
    public static void updateOrderCheckDataByPoBillNo(List<String> poBillNos, String operation) {
        LOG.info("订单对账汇总不在本程序中，未回写：" + poBillNos + " " + operation);
    }

    /**
     * 按某字段分组的数据
     */
    public static class GroupDataInfo {

        private final Map<String, List<DynamicObject>> groups = new HashMap<>();

        public GroupDataInfo(DynamicObjectCollection rows, String key) {
            rows.forEach(row -> groups.computeIfAbsent(row.getString(key), k -> new ArrayList<>()).add(row));
        }

        private List<DynamicObject> rows(String value) {
            return groups.getOrDefault(value, Collections.emptyList());
        }

        public BigDecimal getQty(String key, String value, String qtyField) {
            return rows(value).stream().map(row -> row.getBigDecimal(qtyField)).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        /**
         * "单号:数量" 以逗号相连
         */
        public String getBillNoAndQty(String value, String billNoField, String qtyField) {
            return rows(value).stream().map(row -> row.getString(billNoField) + ":"
                    + row.getBigDecimal(qtyField).stripTrailingZeros().toPlainString()).collect(Collectors.joining(","));
        }

        /**
         * 不重复的单号以逗号相连
         */
        public String getBillNo(String value, String billNoField) {
            return rows(value).stream().map(row -> row.getString(billNoField)).distinct().collect(Collectors.joining(","));
        }
    }
}
