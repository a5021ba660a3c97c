/*
 * Checks the export button of the hand-check page. With one summary row clicked it downloads a
 * workbook of the detail grid, and with nothing shown it only gives a tip. The download record
 * holds the file path after the prefix "download: ", and Apache POI opens that file to check
 * headers and cell texts.
 */
package kd.scm.scp.formplugin;

import static kd.scm.scp.SampleData.clickRows;
import static kd.scm.scp.SampleData.open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.scm.scp.SampleData;

class HandCheckExportTest {

    private static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        // getStringCellValue throws for a numeric cell, so every exported cell must be text for
        // this helper to work.
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }

    @Test
    void exportWritesTheShownDetailAsAWorkbook() throws Exception {
        SampleData.load(data -> { });
        FormView view = open();
        clickRows(view, "sumentryentity", 0);
        view.itemClick("export");

        String download = view.getRecords().get(0);
        assertEquals("对账明细.xlsx", new File(download.substring("download: ".length())).getName());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(download.substring("download: ".length())))) {
            List<String> header = cells(workbook.getSheetAt(0).getRow(0));
            List<String> first = cells(workbook.getSheetAt(0).getRow(1));
            // The sheet holds one header row plus the three detail rows of the first summary
            // group.
            assertEquals(4, workbook.getSheetAt(0).getPhysicalNumberOfRows());
            assertEquals(header.size(), first.size());
            assertEquals(List.of("入库单号", "入库日期", "物料编码", "物料名称", "规格型号", "商品编码"), header.subList(0, 6));
            assertEquals(List.of("供应商", "币别"), header.subList(header.size() - 2, header.size()));
            assertEquals(List.of("IN-2026-001", "2026-10-10", "M001", "贴片电阻", "0603-10K", ""), first.subList(0, 6));
            assertEquals(List.of("远航电子", "人民币"), first.subList(first.size() - 2, first.size()));
            assertEquals("无差异", first.get(header.indexOf("核对状态")));
            assertEquals("否", first.get(header.indexOf("赠品")));
            // An empty discount rate exports as an empty cell, not as zero.
            assertEquals("", first.get(header.indexOf("折扣率(%)")));
            assertEquals("有差异", cells(workbook.getSheetAt(0).getRow(2)).get(header.indexOf("核对状态")));
        }
    }

    @Test
    void nothingShownIsNotExported() throws Exception {
        SampleData.load(data -> { });
        FormView view = open();
        view.itemClick("export");
        assertEquals(List.of("tip: 请选择需要导出的数据。"), view.getRecords());
    }
}
