// Stand-in for the platform's kd.bos.form.events.HyperLinkClickEvent.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * 超链接点击事件
 */
public class HyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
