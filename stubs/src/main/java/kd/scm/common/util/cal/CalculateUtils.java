// Replacement for the SCM common library's kd.scm.common.util.cal.CalculateUtils.
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算
 */
public final class CalculateUtils {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private CalculateUtils() {
    }

    /**
     * 价税合计 = 数量 × 含税单价 × (1 − 折扣率%)，按精度四舍五入
     */
    public static BigDecimal calTaxAmountByDiscountPercent(BigDecimal qty, BigDecimal taxPrice, BigDecimal dctRate,
            int precision) {
        BigDecimal rate = dctRate == null ? BigDecimal.ZERO : dctRate;
        return qty.multiply(taxPrice).multiply(BigDecimal.ONE.subtract(rate.divide(HUNDRED)))
                .setScale(precision, RoundingMode.HALF_UP);
    }
}
