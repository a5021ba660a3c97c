// Replacement for the SCM common library's kd.scm.common.util.BillFormUtil: show parameters of bills, lists and forms.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 表单打开参数工具
 */
public final class BillFormUtil {

    private BillFormUtil() {
    }

    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType,
            OperationStatus status, Object pkId, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        BillShowParameter parameter = fill(new BillShowParameter(), formId, customParams, showType);
        parameter.setStatus(status);
        parameter.setPkId(pkId);
        return parameter;
    }

    public static ListShowParameter assembleShowListFormParam(String formId, Map<String, Object> customParams,
            CloseCallBack closeCallBack) {
        return fill(new ListShowParameter(), formId, customParams, ShowType.MainNewTabPage);
    }

    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> customParams,
            CloseCallBack closeCallBack, ShowType showType) {
        return fill(new FormShowParameter(), formId, customParams, showType);
    }

    /**
     * 关闭回调不用：打开的表单只被记下
     */
    private static <T extends FormShowParameter> T fill(T parameter, String formId, Map<String, Object> customParams,
            ShowType showType) {
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        parameter.setShowType(showType);
        return parameter;
    }
}
