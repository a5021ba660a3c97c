// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.args.CosmicParamArgs: a Cosmic service call.
package kd.scm.common.helper.scdatahandle.args;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 苍穹服务请求参数
 */
public class CosmicParamArgs extends DataHandleArgs {

    private String cloudId;
    private String appId;
    private String serviceName;
    private String methodName;
    @JsonIgnore
    private DynamicObject[] dynamicObjects;

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }
}
