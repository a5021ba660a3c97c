// Replacement for the SCM common library's kd.scm.common.service.botp.BotpService: conversion rules from the data (botp_rule).
package kd.scm.common.service.botp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.service.botp.entity.BotpRule;

/**
 * 转换规则服务
 */
public class BotpService {

    /**
     * 源单类型到目标单类型的转换规则，按编码排序
     */
    public List<BotpRule> getRuleList(String srcType, String targetType, Map<String, Object> customParam) {
        return QueryServiceHelper.query("botp_rule", "number", new QFilter[] { new QFilter("srctype", "=", srcType),
                new QFilter("targettype", "=", targetType) }, "number", -1).stream()
                .map(rule -> new BotpRule(rule.getString("number"))).collect(Collectors.toList());
    }
}
