// Stand-in for the platform's kd.bos.form.control.EntryGrid: an entry's grid with its selection, cell styles and listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * 分录表格
 */
public class EntryGrid {

    private final String key;
    private final IFormView view;
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
    private int[] selectRows = new int[0];
    private List<CellStyle> cellStyles = new ArrayList<>();

    /**
     * 表格状态：选中的行
     */
    public final class EntryState {

        public int[] getSelectedRows() {
            return getSelectRows();
        }
    }

    public EntryGrid(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows = new int[] { row };
    }

    /**
     * The stub ignores focusRow; the platform's grid also moves the focus to that row.
     */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }

    public void clearEntryState() {
        selectRows = new int[0];
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyles = cellStyles;
    }

    /**
     * 点击行：该行成为分录的当前行，再通知行点击监听
     */
    public void entryRowClick(int row) {
        getModel().setEntryCurrentRowIndex(key, row);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(new RowClickEvent(this)));
    }

    /**
     * 点击超链接单元格：该行成为分录的当前行，再通知超链接监听
     */
    public void hyperLinkClick(String fieldName, int row) {
        getModel().setEntryCurrentRowIndex(key, row);
        new ArrayList<>(hyperClickListeners)
                .forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName)));
    }

    /**
     * 刷新表格：通知绑定数据监听
     */
    public void bindData() {
        new ArrayList<>(dataBindListeners).forEach(listener -> listener.entryGridBindData(new EntryGridBindDataEvent(this)));
    }
}
