// Replacement for the SCM common library's kd.scm.common.constant.InitDataConstant: ids of preset data.
package kd.scm.common.constant;

/**
 * 预置数据
 */
public final class InitDataConstant {

    /**
     * 业务类型：VMI
     */
    public static final Long BUSINESSTYPE_VMI_ID = 1101L;

    /**
     * 业务类型：VMI退货
     */
    public static final Long BUSINESSTYPE_REVMI_ID = 1102L;

    private InitDataConstant() {
    }
}
