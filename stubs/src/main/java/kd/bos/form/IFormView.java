// Stand-in for the platform's kd.bos.form.IFormView: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 表单视图
 */
public interface IFormView {

    Object getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    /**
     * 把文件交给用户下载
     */
    void download(String url);

    void updateView();

    void updateView(String key);

    void close();
}
