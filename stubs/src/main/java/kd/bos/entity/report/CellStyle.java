// Stand-in for the platform's kd.bos.entity.report.CellStyle: the style of one grid cell.
package kd.bos.entity.report;

/**
 * 单元格样式
 */
public class CellStyle {

    private String foreColor;
    private int row;
    private String fieldKey;

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
