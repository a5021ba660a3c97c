// Replacement for the SCM common library's kd.scm.common.util.check.HandCheckImpl: manual check data of in-stock rows.
package kd.scm.common.util.check;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.DateUtil;

/**
 * 手工对账核对：每个单据分录行一条明细，按供应商、结算组织、币别汇总
 */
public class HandCheckImpl implements Icheck {

    private static final String DETAIL_FIELDS = "id billid,billno,billdate,org invorg,curr,loccurr,exchrate,"
            + "curr.amtprecision amtprecision,curr.priceprecision priceprecision,materialentry.id entryid,"
            + "materialentry.srcentryid srcentryid,materialentry.settlesup supplier,"
            + "materialentry.entrysettleorg settleorg,materialentry.material material,"
            + "materialentry.material.name materialname,materialentry.materialname materialnameold,"
            + "materialentry.unit unit,materialentry.qty qty,materialentry.taxprice taxprice,"
            + "materialentry.taxamount taxamount,materialentry.tax tax,materialentry.taxrate taxrate,"
            + "materialentry.dctrate dctrate,materialentry.ispresent ispresent,materialentry.pobillno pobillno,"
            + "materialentry.pobillid pobillid,materialentry.poentryid poentryid";

    private static final String[] SUM_FIELDS = { "supplier", "settleorg", "curr", "loccurr" };

    private final Set<String> extendFields;
    private final Map<String, Set<String>> entityExtendFieldsMap;

    public HandCheckImpl() {
        this(Collections.emptySet(), Collections.emptyMap());
    }

    /**
     * @param extendFields 各实体都查询的扩展字段
     * @param entityExtendFieldsMap 实体 → 该实体的扩展字段
     */
    public HandCheckImpl(Set<String> extendFields, Map<String, Set<String>> entityExtendFieldsMap) {
        this.extendFields = extendFields;
        this.entityExtendFieldsMap = entityExtendFieldsMap;
    }

    public String[] getCheckGroups() {
        return new String[] { "supplier", "settleorg", "curr" };
    }

    @Override
    public Map<String, Object> getData(String entityKey, Map<String, Map<String, Object>> params) {
        StringBuilder fields = new StringBuilder(DETAIL_FIELDS);
        Set<String> extFields = new LinkedHashSet<>(extendFields);
        extFields.addAll(entityExtendFieldsMap.getOrDefault(entityKey, Collections.emptySet()));
        extFields.forEach(field -> fields.append(',').append(field).append(' ')
                .append(field.substring(field.lastIndexOf('.') + 1)));
        DynamicObjectCollection detail = ORMUtil.queryDynamicObjectCollection(entityKey, fields.toString(), params,
                "billno", -1);
        DynamicObjectCollection sum = new DynamicObjectCollection(new DynamicObjectType(entityKey));
        Map<String, DynamicObject> groups = new HashMap<>();
        String checkPeriod = getCheckPeriod(params.get("billdate"));
        for (DynamicObject row : detail) {
            row.set("srcbilltype", entityKey);
            String groupKey = Arrays.stream(getCheckGroups()).map(row::getString).collect(Collectors.joining("-"));
            DynamicObject group = groups.get(groupKey);
            if (group == null) {
                group = new DynamicObject(sum.getDynamicObjectType());
                for (String field : SUM_FIELDS) {
                    group.set(field, row.get(field));
                }
                group.set("checkperiod", checkPeriod);
                groups.put(groupKey, group);
                sum.add(group);
            }
            group.set("taxamount", group.getBigDecimal("taxamount").add(row.getBigDecimal("taxamount")));
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("sum", sum);
        data.put("detail", detail);
        return data;
    }

    /**
     * 对账期间 "截止日期:开始日期"，取自单据日期条件
     */
    private static String getCheckPeriod(Map<String, Object> billDateFilter) {
        if (billDateFilter == null || billDateFilter.isEmpty()) {
            return null;
        }
        String dateTo = DateUtil.date2str((Date) billDateFilter.get("<="), "yyyy-MM-dd");
        Date dateFrom = (Date) billDateFilter.get(">=");
        return (dateTo == null ? "" : dateTo) + (dateFrom == null ? "" : ":" + DateUtil.date2str(dateFrom, "yyyy-MM-dd"));
    }
}
