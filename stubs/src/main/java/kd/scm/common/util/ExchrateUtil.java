// Replacement for the SCM common library's kd.scm.common.util.ExchrateUtil: local-currency prices and amounts.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 汇率工具
 */
public final class ExchrateUtil {

    private ExchrateUtil() {
    }

    /**
     * 按分录汇率（entryexchrate）算本位币单价和金额：price/taxprice/amount/tax/taxamount + suffix → loc... + locSuffix
     *
     * @param isIndirect 是否间接汇率（本位币 = 原币 ÷ 汇率），否则本位币 = 原币 × 汇率
     */
    public static void setLocalPrice(DynamicObject entry, String suffix, String locSuffix, boolean isIndirect) {
        BigDecimal rate = entry.getBigDecimal("entryexchrate");
        for (String field : new String[] { "price", "taxprice", "amount", "tax", "taxamount" }) {
            int scale = field.endsWith("price") ? 6 : 2;
            BigDecimal value = entry.getBigDecimal(field + suffix);
            entry.set("loc" + field + locSuffix, isIndirect ? value.divide(rate, scale, RoundingMode.HALF_UP)
                    : value.multiply(rate).setScale(scale, RoundingMode.HALF_UP));
        }
    }
}
