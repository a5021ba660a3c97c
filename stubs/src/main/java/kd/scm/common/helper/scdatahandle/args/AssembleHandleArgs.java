// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.args.AssembleHandleArgs: the assemble step's event.
package kd.scm.common.helper.scdatahandle.args;

/**
 * 组装参数事件
 */
public class AssembleHandleArgs {
}
