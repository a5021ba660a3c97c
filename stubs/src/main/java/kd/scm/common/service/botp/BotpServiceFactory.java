// Replacement for the SCM common library's kd.scm.common.service.botp.BotpServiceFactory.
package kd.scm.common.service.botp;

/**
 * 转换规则服务工厂
 */
public final class BotpServiceFactory {

    private BotpServiceFactory() {
    }

    public static BotpService getBotpService(boolean isCosmic) {
        return new BotpService();
    }
}
