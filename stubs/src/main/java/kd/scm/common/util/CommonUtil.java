// Replacement for the SCM common library's kd.scm.common.util.CommonUtil.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用工具
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static int[] list2Array(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    public static Object[] str2objs(String text, String separator) {
        return text.split(Pattern.quote(separator), -1);
    }

    public static String objs2str(Object[] objects) {
        return Arrays.stream(objects).map(String::valueOf).collect(Collectors.joining(","));
    }

    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    /**
     * 物料数量从 srcUnit 换算到 desUnit，按物料的计量单位换算率（bd_measureunitconv）；同单位或没有换算率时不变
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal qty,
            DynamicObject desUnit) {
        if (material == null || srcUnit == null || desUnit == null
                || srcUnit.getPkValue().equals(desUnit.getPkValue())) {
            return qty;
        }
        DynamicObjectCollection convs = QueryServiceHelper.query("bd_measureunitconv", "numerator,denominator",
                new QFilter[] { new QFilter("material", "=", material.getPkValue()),
                        new QFilter("srcunit", "=", srcUnit.getPkValue()),
                        new QFilter("desunit", "=", desUnit.getPkValue()) },
                null, 1);
        if (convs.isEmpty()) {
            return qty;
        }
        return qty.multiply(convs.get(0).getBigDecimal("numerator"))
                .divide(convs.get(0).getBigDecimal("denominator"), 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}
