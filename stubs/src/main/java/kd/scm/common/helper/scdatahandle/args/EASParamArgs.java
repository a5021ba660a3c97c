// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.args.EASParamArgs: an EAS facade call.
package kd.scm.common.helper.scdatahandle.args;

/**
 * EAS 请求参数
 */
public class EASParamArgs extends DataHandleArgs {

    private String facade;
    private String method;

    public void setFacade(String facade) {
        this.facade = facade;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
