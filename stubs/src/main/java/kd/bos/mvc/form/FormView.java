// Stand-in for the platform's form host (kd.bos.mvc.form.FormView): opens a form, passes events on, records what it shows.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 表单视图：按元数据建模型和分录表格，创建元数据指定的插件；消息、通知、打开的表单、下载和关闭都记入 records
 */
public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final AbstractFormDataModel model;
    private final Map<String, EntryGrid> grids = new LinkedHashMap<>();
    private final List<String> items = new ArrayList<>();
    private final List<String> records = new ArrayList<>();
    private AbstractFormPlugin plugin;
    private String confirmCallBackId;

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.model = new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(parameter.getFormId())) {
        };
        for (DynamicProperty property : model.getDataEntityType().getProperties().values()) {
            if (property.getItemType() != null) {
                grids.put(property.getName(), new EntryGrid(property.getName(), this));
            }
        }
    }

    /**
     * 打开表单：建视图和模型，创建插件，依次调用 registerListener、afterCreateNewData，再刷新视图
     */
    public static FormView open(FormShowParameter parameter) throws ReflectiveOperationException {
        JsonNode metadata = EntityMetadataCache.getMetadata(parameter.getFormId());
        if (metadata == null || !metadata.has("plugin")) {
            throw new IllegalArgumentException("no form " + parameter.getFormId());
        }
        FormView view = new FormView(parameter);
        metadata.path("items").forEach(item -> view.items.add(item.asText()));
        view.plugin = (AbstractFormPlugin) Class.forName(metadata.get("plugin").asText()).getDeclaredConstructor()
                .newInstance();
        view.plugin.setView(view);
        EventObject event = new EventObject(view);
        // Only registerListener and afterCreateNewData are called before the first bind, unlike
        // the platform, which also raises events such as preOpenForm, beforeBindData and
        // afterBindData that plug-ins here never receive.
        view.plugin.registerListener(event);
        view.plugin.afterCreateNewData(event);
        view.updateView();
        return view;
    }

    /**
     * 点击工具栏按钮
     */
    public void itemClick(String itemKey) {
        if (!items.contains(itemKey)) {
            throw new IllegalArgumentException("no toolbar item " + itemKey + " (items: " + items + ")");
        }
        plugin.itemClick(new ItemClickEvent(this, itemKey));
    }

    /**
     * 回答最近的确认框
     */
    public void answer(MessageBoxResult result) {
        if (confirmCallBackId == null) {
            throw new IllegalStateException("no confirmation to answer");
        }
        String callBackId = confirmCallBackId;
        confirmCallBackId = null;
        plugin.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result));
    }

    public List<String> getRecords() {
        return records;
    }

    @Override
    public EntryGrid getControl(String key) {
        return grids.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        // Nothing is displayed, and only the latest confirmation is kept: a second showConfirm
        // replaces the pending callback id, whereas the platform shows each confirmation as a
        // dialog.
        confirmCallBackId = callBack.getCallBackId();
        records.add("confirm: " + message);
    }

    @Override
    public void showMessage(String message) {
        records.add("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        records.add("message: " + message + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showTipNotification(String message) {
        records.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        records.add("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter formShowParameter) {
        records.add("form shown: " + formShowParameter);
    }

    @Override
    public void download(String url) {
        records.add("download: " + url);
    }

    @Override
    public void updateView() {
        grids.values().forEach(EntryGrid::bindData);
    }

    @Override
    public void updateView(String key) {
        if (grids.containsKey(key)) {
            grids.get(key).bindData();
        }
    }

    @Override
    public void close() {
        // Closing only adds a record, so the view and its plug-in stay usable, unlike the
        // platform, which closes the form.
        records.add("closed");
    }
}
