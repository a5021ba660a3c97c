// Replacement for the SCM common library's kd.scm.common.service.botp.entity.BotpRule: a conversion rule.
package kd.scm.common.service.botp.entity;

/**
 * 转换规则
 */
public class BotpRule {

    private final String id;

    public BotpRule(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
