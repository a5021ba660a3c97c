// Stand-in for the platform's kd.bos.form.FormShowParameter: what form to show, and how.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单显示参数
 */
public class FormShowParameter {

    private String formId;
    private Map<String, Object> customParams = new HashMap<>();
    private ShowType showType;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams == null ? new HashMap<>() : customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    @Override
    public String toString() {
        return formId + (showType == null ? "" : " " + showType) + (customParams.isEmpty() ? "" : " " + customParams);
    }
}
