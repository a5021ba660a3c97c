// Stand-in for the platform's kd.bos.form.control.events.ItemClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 工具栏按钮点击事件
 */
public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
