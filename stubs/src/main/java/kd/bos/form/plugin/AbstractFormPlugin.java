// Stand-in for the platform's kd.bos.form.plugin.AbstractFormPlugin: the base of form plug-ins.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * 表单插件基类：工具栏按钮点击都交给 itemClick
 */
public abstract class AbstractFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public Object getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    /**
     * This stub registers nothing; the platform's version adds the plug-in as the click listener
     * of those toolbar items.
     */
    public void addItemClickListeners(String... keys) {
    }

    public void addClickListeners(String... keys) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }
}
