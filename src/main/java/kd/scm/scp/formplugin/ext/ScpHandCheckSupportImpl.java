package kd.scm.scp.formplugin.ext;

import kd.sdk.scm.scp.extpoint.IScpHandCheckSupport;

/**
 * @description 手工对账扩展点的标准实现：没有扩展字段和条件，不赋值
 */
public class ScpHandCheckSupportImpl implements IScpHandCheckSupport {
}
