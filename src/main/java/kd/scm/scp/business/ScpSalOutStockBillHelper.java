/*
 * Maps custom fields of a sales outbound bill, or one of its entry rows, onto purchase inbound
 * bill fields. assembleAutoExtEntryPro reads the field pairs from a classpath properties file, and
 * it reads that file again on every call. Its result is passed to assembleAutoExtStockBill, which
 * keeps only the pairs whose source field the object declares and turns each value into text
 * through toText.
 */
package kd.scm.scp.business;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 销售出库单生成采购入库单：自定义字段
 */
public final class ScpSalOutStockBillHelper {

    /**
     * 自定义字段映射的配置文件，一行一个：销售出库单字段=采购入库单字段
     */
    private static final String AUTO_EXT_FILE = "/scp_saloutstock_autoext.properties";

    private ScpSalOutStockBillHelper() {
    }

    /**
     * 自定义字段映射
     *
     * @return 销售出库单字段 → 采购入库单字段
     */
    public static Map<String, String> assembleAutoExtEntryPro() {
        Properties properties = new Properties();
        // A missing resource leaves the mapping empty instead of failing, and only a read error is
        // rethrown, unchecked.
        try (InputStream in = ScpSalOutStockBillHelper.class.getResourceAsStream(AUTO_EXT_FILE)) {
            if (in != null) {
                // The file is read as UTF-8 so non-ASCII keys and values load intact, because the
                // plain InputStream overload of Properties.load uses ISO-8859-1.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> autoExtEntryPro = new LinkedHashMap<>();
        // Keys are sorted so the LinkedHashMap keeps a stable alphabetical order: b=x and a=y come
        // out as a, then b.
        properties.stringPropertyNames().stream().sorted()
                .forEach(key -> autoExtEntryPro.put(key, properties.getProperty(key)));
        return autoExtEntryPro;
    }

    /**
     * 单据或分录行上有的自定义字段的值
     *
     * @param object          销售出库单或其分录行
     * @param autoExtEntryPro 自定义字段映射
     * @return 采购入库单字段 → 取值文本（基础资料取编码）
     */
    public static Map<String, String> assembleAutoExtStockBill(DynamicObject object, Map<String, String> autoExtEntryPro) {
        Map<String, String> values = new LinkedHashMap<>();
        autoExtEntryPro.forEach((salOutKey, stockKey) -> {
            // Fields that the object's type does not declare are skipped, so one mapping serves
            // both the bill head and its entry rows.
            if (object.getDynamicObjectType().getProperties().containsKey(salOutKey)) {
                values.put(stockKey, toText(object.get(salOutKey)));
            }
        });
        return values;
    }

    /**
     * Base data gives its number and dates are written to the second. Decimals avoid exponent
     * notation, so 1E+2 becomes 100, and null becomes an empty string.
     */
    private static String toText(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("number");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? "" : value.toString();
    }
}
