// Stand-in for the platform's kd.bos.form.CloseCallBack: what to call when a shown form closes (shown forms are only recorded here).
package kd.bos.form;

/**
 * 关闭回调
 */
public class CloseCallBack {

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
    }
}
