// Replacement for the SCM common library's kd.scm.common.util.DynamicFormUtil.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * 动态表单工具
 */
public final class DynamicFormUtil {

    private DynamicFormUtil() {
    }

    /**
     * 分录表格中选中的行
     */
    public static List<DynamicObject> getSelectedData(IFormView view, IDataModel model, String entryKey) {
        List<DynamicObject> rows = new ArrayList<>();
        for (int row : ((EntryGrid) view.getControl(entryKey)).getSelectRows()) {
            rows.add(model.getEntryRowEntity(entryKey, row));
        }
        return rows;
    }
}
