/*
 * Test support for the hand-check form: it lets a test change the JSON tree of
 * examples/sample-data.json before loading it into Store, opens scp_handcheck with custom
 * parameters, selects grid rows and compares decimals. Call load before open so that the form
 * reads the edited data.
 */
package kd.scm.scp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.Store;

/**
 * 测试用：载入示例数据（可先修改），像启动程序那样打开手工对账
 */
public final class SampleData {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SampleData() {
    }

    public static void load(Consumer<ObjectNode> edit) throws IOException {
        ObjectNode data = (ObjectNode) MAPPER.readTree(new File("examples/sample-data.json"));
        edit.accept(data);
        Store.load(new ByteArrayInputStream(MAPPER.writeValueAsBytes(data)));
    }

    /**
     * 打开 scp_handcheck，参数为 key=value
     */
    public static FormView open(String... params) throws ReflectiveOperationException {
        Map<String, Object> customParams = new HashMap<>();
        for (String param : params) {
            // Each parameter is split at its first '=', so "a=b=c" gives key a and value "b=c". A
            // parameter without '=' throws StringIndexOutOfBoundsException.
            customParams.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("scp_handcheck");
        parameter.setCustomParams(customParams);
        return FormView.open(parameter);
    }

    /**
     * 选中表格的这些行并点击最后一行
     */
    public static void clickRows(FormView view, String entryKey, int... rows) {
        EntryGrid grid = view.getControl(entryKey);
        // The last row given is both the focused row and the one clicked, and an empty rows array
        // throws.
        grid.selectRows(rows, rows[rows.length - 1]);
        grid.entryRowClick(rows[rows.length - 1]);
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static void assertDecimal(String expected, Object actual) {
        // compareTo ignores scale, so "282.5" matches 282.50.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }
}
