// Stand-in for the platform's kd.bos.form.control.events.RowClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 分录行点击事件
 */
public class RowClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public RowClickEvent(Object source) {
        super(source);
    }
}
