// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.args.XkParamArgs: an XK call, made like an EAS facade call.
package kd.scm.common.helper.scdatahandle.args;

/**
 * 小科请求参数
 */
public class XkParamArgs extends EASParamArgs {
}
