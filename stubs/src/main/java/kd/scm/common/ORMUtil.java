// Replacement for the SCM common library's kd.scm.common.ORMUtil: queries from a field → {op → value} condition map.
package kd.scm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * ORM 工具：条件写作 字段 → {比较符 → 值}，比较符 qfilter 的值为现成的 QFilter
 */
public final class ORMUtil {

    private ORMUtil() {
    }

    public static DynamicObjectCollection queryDynamicObjectCollection(String entity, String selectFields,
            Map<String, Map<String, Object>> params) {
        return queryDynamicObjectCollection(entity, selectFields, params, null, -1);
    }

    public static DynamicObjectCollection queryDynamicObjectCollection(String entity, String selectFields,
            Map<String, Map<String, Object>> params, String orderBys, int top) {
        List<QFilter> filters = new ArrayList<>();
        params.forEach((field, conditions) -> conditions.forEach((cp, value) -> filters
                .add("qfilter".equals(cp) ? (QFilter) value : new QFilter(field, cp, value))));
        return QueryServiceHelper.query(entity, selectFields, filters.toArray(new QFilter[0]), orderBys, top);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }
}
