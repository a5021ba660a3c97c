// Replacement for the SCM common library's kd.scm.common.util.excel.ExcelUtil: writes the workbook and offers it as a download.
package kd.scm.common.util.excel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.form.IFormView;

/**
 * Excel 工具
 */
public final class ExcelUtil {

    private ExcelUtil() {
    }

    /**
     * 把工作簿写到临时目录中的文件，交给视图下载
     */
    public static void exportExcel(IFormView view, ExcelDataEntity excelDataEntity) throws IOException {
        Path file = Files.createTempDirectory("scm-export").resolve(excelDataEntity.fileName);
        try (OutputStream out = Files.newOutputStream(file)) {
            excelDataEntity.workbook.write(out);
        }
        excelDataEntity.workbook.close();
        view.download(file.toString());
    }
}
