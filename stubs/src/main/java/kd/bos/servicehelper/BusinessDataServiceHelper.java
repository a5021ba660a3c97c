// Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: whole objects from the store, refs loaded.
package kd.bos.servicehelper;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 业务数据服务：加载满足条件的整单
 */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /**
     * selectProperties is ignored, so whole objects with every field come back, where the platform
     * loads only the listed fields.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        Set<String> ids = QueryServiceHelper.query(entity, "id", filters, null, -1).stream()
                .map(row -> row.getString("id")).collect(Collectors.toSet());
        return Store.loadAll(entity).stream().filter(bill -> ids.contains(String.valueOf(bill.getPkValue())))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entity, selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.find(entity, pk);
    }
}
