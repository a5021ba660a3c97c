// Stand-in for the platform's kd.bos.context.RequestContext: the signed-in user comes from the data file (sign-in is not rebuilt).
package kd.bos.context;

import java.util.UUID;

import kd.bos.servicehelper.Store;

/**
 * 请求上下文
 */
public final class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return String.valueOf(Store.getUserId());
    }

    public String getTraceId() {
        return UUID.randomUUID().toString();
    }
}
