// Replacement for the SCM common library's kd.scm.common.util.excel.ExcelDataEntity: a workbook being filled (Apache POI).
package kd.scm.common.util.excel;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 数据
 */
public class ExcelDataEntity {

    final XSSFWorkbook workbook = new XSSFWorkbook();
    String fileName;
    private List<String> columnKeyList;

    public void createSheet() {
        workbook.createSheet();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getColumnKeyList() {
        return columnKeyList;
    }

    public void setColumnKeyList(List<String> columnKeyList) {
        this.columnKeyList = columnKeyList;
    }

    /**
     * 第一行：列标题
     */
    public void setExcelHeader(List<String> titles) {
        createRow(0, 0);
        setRowValue(0, titles, 0);
    }

    public void createRow(int sheetIndex, int rowIndex) {
        workbook.getSheetAt(sheetIndex).createRow(rowIndex);
    }

    public void setRowValue(int sheetIndex, List<String> values, int rowIndex) {
        Row row = workbook.getSheetAt(sheetIndex).getRow(rowIndex);
        for (int i = 0; i < values.size(); i++) {
            row.createCell(i).setCellValue(values.get(i) == null ? "" : values.get(i));
        }
    }
}
