// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: flat query rows from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * 查询服务：字段写作 "a, b.c 别名"；选择或过滤了分录字段时每个分录行一行；引用返回主键
 */
public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBys) {
        return new DataSet(query(entity, selectFields, filters, orderBys, -1));
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        List<String[]> fields = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] pathAndAlias = field.trim().split("\\s+");
            fields.add(new String[] { pathAndAlias[0], pathAndAlias[pathAndAlias.length - 1] });
            paths.add(pathAndAlias[0]);
        }
        List<QFilter> conditions = filters == null ? Collections.emptyList() : Arrays.asList(filters);
        conditions.forEach(filter -> filter.collectProperties(paths));
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (DynamicObject bill : Store.loadAll(entity)) {
            String entryKey = paths.stream().map(path -> path.split("\\.")[0])
                    .filter(key -> bill.get(key) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entryKey == null ? Collections.singletonList(null)
                    : bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> resolver = path -> resolve(bill, entryKey, entryRow, path);
                if (conditions.stream().allMatch(filter -> filter.test(resolver))) {
                    DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                    fields.forEach(field -> row.set(field[1], resolver.apply(field[0])));
                    rows.add(row);
                }
            }
        }
        if (orderBys != null) {
            // Only one sort field is read; unlike the platform query, a comma list such as "a,b"
            // is not split into separate sort keys.
            String[] order = orderBys.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        while (top >= 0 && rows.size() > top) {
            rows.remove(rows.size() - 1);
        }
        return rows;
    }

    private static Object resolve(DynamicObject bill, String entryKey, DynamicObject entryRow, String path) {
        Object current = bill;
        for (String name : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            current = current == bill && name.equals(entryKey) ? entryRow : ((DynamicObject) current).get(name);
        }
        return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
    }
}
