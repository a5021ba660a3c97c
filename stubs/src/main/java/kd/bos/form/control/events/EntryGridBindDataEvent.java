// Stand-in for the platform's kd.bos.form.control.events.EntryGridBindDataEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 分录表格绑定数据事件
 */
public class EntryGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public EntryGridBindDataEvent(Object source) {
        super(source);
    }
}
