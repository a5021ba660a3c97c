// Stand-in for the platform's kd.bos.list.ListShowParameter: the list of a bill to show.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * 列表显示参数
 */
public class ListShowParameter extends FormShowParameter {

    @Override
    public String toString() {
        return "list " + super.toString();
    }
}
