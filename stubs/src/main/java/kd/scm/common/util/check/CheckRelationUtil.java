// Replacement for the SCM common library's kd.scm.common.util.check.CheckRelationUtil: in-stock rows and the sales-out rows they match.
package kd.scm.common.util.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

/**
 * 对账关联关系：入库单行与同一采购订单分录上已审核的销售出库单行
 */
public final class CheckRelationUtil {

    private CheckRelationUtil() {
    }

    /**
     * @param entryIds 入库单分录 id
     * @return 关联行：srcentryid（入库单分录）、billno（销售出库单号）、qty、salQty（出库数量）
     */
    public static DynamicObjectCollection getRelationData(List<String> entryIds) {
        Map<String, List<String>> inEntryIdsOfPoEntry = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("scp_instock",
                "materialentry.id entryid,materialentry.poentryid poentryid",
                new QFilter[] { new QFilter("materialentry.id", "in", entryIds) }, null, -1)) {
            inEntryIdsOfPoEntry.computeIfAbsent(row.getString("poentryid"), k -> new ArrayList<>())
                    .add(row.getString("entryid"));
        }
        DynamicObjectCollection relations = new DynamicObjectCollection(new DynamicObjectType("scp_saloutstock"));
        for (DynamicObject outRow : QueryServiceHelper.query("scp_saloutstock",
                "billno,materialentry.poentryid poentryid,materialentry.qty qty",
                new QFilter[] { new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()),
                        new QFilter("materialentry.poentryid", "in", inEntryIdsOfPoEntry.keySet()) },
                "billno", -1)) {
            for (String inEntryId : inEntryIdsOfPoEntry.get(outRow.getString("poentryid"))) {
                DynamicObject relation = new DynamicObject(relations.getDynamicObjectType());
                relation.set("srcentryid", inEntryId);
                relation.set("billno", outRow.get("billno"));
                relation.set("qty", outRow.getBigDecimal("qty"));
                relation.set("salQty", outRow.getBigDecimal("qty"));
                relations.add(relation);
            }
        }
        return relations;
    }
}
