// Replacement for the SCM common library's kd.scm.common.util.MetaDataUtil.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 元数据工具
 */
public final class MetaDataUtil {

    private MetaDataUtil() {
    }

    /**
     * 分录中有标题（显示为列）的字段
     */
    public static List<String> getColumnKey(String formId, String entryKey) {
        List<String> columns = new ArrayList<>();
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(formId).getProperties().get(entryKey)
                .getItemType().getProperties().values()) {
            if (property.getDisplayName() != null) {
                columns.add(property.getName());
            }
        }
        return columns;
    }
}
