package kd.scm.scp.service.scpsaloutstock;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.AssembleHandleArgs;
import kd.scm.common.helper.scdatahandle.args.CosmicParamArgs;
import kd.scm.common.helper.scdatahandle.args.EASParamArgs;
import kd.scm.common.helper.scdatahandle.args.XkParamArgs;
import kd.scm.common.helper.scdatahandle.handleplugin.AbstractDataHandlePlugin;
import kd.scm.common.service.botp.BotpService;
import kd.scm.common.service.botp.BotpServiceFactory;
import kd.scm.common.service.botp.entity.BotpRule;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.scp.business.ScpSalOutStockBillHelper;

/**
 * 销售出库单自动触发生成采购入库单插件
 */
public final class ScpAutoSalOutStockPlugin extends AbstractDataHandlePlugin {

    /**
     * 组装Cosmic接口参数
     *
     * @param assembleHandleArgs AssembleHandleArgs
     */
    public void assembleCosmicHandleArgs(AssembleHandleArgs assembleHandleArgs) {
        DynamicObject[] dynamicObjects = getScHandleParamProxy().getMajorDataParamArgs().getDynamicObjects();
        // Seeded with every row id, including rows with no order link. Only its size is read
        // below, so the first pass runs whenever any bill has rows. Later passes run only while
        // rows were deferred.
        List<String> unDoData = new ArrayList<>();
        for (DynamicObject bill : dynamicObjects) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
            for (DynamicObject row : rows) {
                unDoData.add(row.getString("id"));
            }
        }
        // 已下推的数据
        Map<String, String> havePushSalOut = new LinkedHashMap<>(1024);
        // 自定义字段
        Map<String, String> autoExtEntryPro = ScpSalOutStockBillHelper.assembleAutoExtEntryPro();
        int rowIndex = 1;
        // 遍历销售出库单行，找出未下推过生成采购入库单的行
        // 每个销售出库单且采购订单分录不同的行下推一次
        while (unDoData.size() > 0) {
            List<String> unDoTempData = new ArrayList<>();
            for (DynamicObject bill : dynamicObjects) {
                // 已下推的行数据
                Map<String, String> havePush = new LinkedHashMap<>(1024);
                // 下推订单数据
                Map<Long, Set<Long>> pushOrderData = new LinkedHashMap<>(20);
                Set<Long> poEntryIdSet = null;
                Map<String, String> salOutInfoMap = new LinkedHashMap<>(50);
                String billNo = bill.getString("billno");
                String billId = bill.getString("id");

                // 销售出库单主表信息
                Map<String, String> billMap = new HashMap<>(16);
                DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
                for (DynamicObject row : rows) {
                    String entryId = row.getString("id");
                    String poBillId = row.getString("pobillid");
                    String poEntryId = row.getString("poentryid");
                    BigDecimal qty = row.getBigDecimal("qty");
                    // 未关联订单或已下推的行不下推
                    if (poBillId.isEmpty() || poEntryId.isEmpty() || havePushSalOut.containsKey(entryId)) {
                        continue;
                    }
                    // 本轮是否已有相同订单分录
                    String entryHaveId = havePush.get(poEntryId);
                    if (entryHaveId != null) {
                        // Deferring is required because every key in salOutInfoMap carries only
                        // the order entry id as its suffix. A second row on the same entry in this
                        // pass would overwrite the first row's qty_, saloutEntryId_ and other
                        // values.
                        unDoTempData.add(entryId);
                        continue;
                    }
                    havePush.put(poEntryId, entryId);
                    havePushSalOut.put(entryId, poEntryId);

                    // 拿到采购订单ID
                    poEntryIdSet = pushOrderData.get(Long.parseLong(poBillId));
                    if (poEntryIdSet == null) {
                        poEntryIdSet = new HashSet<>();
                        poEntryIdSet.add(Long.parseLong(poEntryId));
                        pushOrderData.put(Long.parseLong(poBillId), poEntryIdSet);
                    } else {
                        poEntryIdSet.add(Long.parseLong(poEntryId));
                        pushOrderData.put(Long.parseLong(poBillId), poEntryIdSet);
                    }

                    // Dates are sent as text in this pattern. A null lot or date leaves its key
                    // out rather than sending an empty value.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String suplot = row.getString("suplot");
                    Date prodDate = row.getDate("proddate");
                    Date dueDate = row.getDate("duedate");

                    salOutInfoMap.put("qty_" + poEntryId, qty.toPlainString());
                    salOutInfoMap.put("saloutNo_" + poEntryId, billNo);
                    salOutInfoMap.put("saloutId_" + poEntryId, billId);
                    salOutInfoMap.put("saloutEntryId_" + poEntryId, entryId);
                    if (suplot != null) {
                        salOutInfoMap.put("suplot_" + poEntryId, suplot);
                    }
                    if (prodDate != null) {
                        salOutInfoMap.put("proddate_" + poEntryId, sf.format(prodDate));
                    }
                    if (dueDate != null) {
                        salOutInfoMap.put("duedate_" + poEntryId, sf.format(dueDate));
                    }

                    // 组装采购入库单主表自定义字段信息
                    if (billMap.isEmpty()) {
                        billMap.putAll(ScpSalOutStockBillHelper.assembleAutoExtStockBill(bill, autoExtEntryPro));
                        salOutInfoMap.putAll(billMap);
                    } else {
                        salOutInfoMap.putAll(billMap);
                    }

                    // 组装采购入库单分录自定义字段信息
                    Map<String, String> autoExtStockBill = ScpSalOutStockBillHelper.assembleAutoExtStockBill(row, autoExtEntryPro);
                    if (!autoExtStockBill.isEmpty()) {
                        for (Map.Entry<String, String> entry : autoExtStockBill.entrySet()) {
                            // Row custom fields get the "_" + order entry id suffix, so key f1 on
                            // entry 7001 becomes f1_7001. This matches the qty_ and saloutNo_ keys
                            // of the same row.
                            salOutInfoMap.put(entry.getKey() + "_" + poEntryId, entry.getValue());
                        }
                    }
                }
                // 参数信息
                Map<String, Object> toStockParamMap = new HashMap<>(2);
                toStockParamMap.put("sourceEntity", "pm_purorderbill");
                toStockParamMap.put("targetEntity", "im_purreceivebill");
                toStockParamMap.put("pushOrderData", pushOrderData);
                toStockParamMap.put("salOutInfoMap", salOutInfoMap);

                // 组件参数
                CosmicParamArgs cosmicParamArgs = new CosmicParamArgs();
                cosmicParamArgs.setDataServiceId(getScHandleParamProxy().getMajorDataParamArgs().getDataServiceId());
                cosmicParamArgs.setCloudId("scm");
                cosmicParamArgs.setAppId("scp");
                cosmicParamArgs.setServiceName("IPurSalOutStockToReceive");
                cosmicParamArgs.setMethodName("salOutStockToReceive");
                cosmicParamArgs.setParamMap(toStockParamMap);
                // Every request carries the whole array of bills, not only the current bill.
                cosmicParamArgs.setDynamicObjects(dynamicObjects);
                // One request is queued per bill per pass, keyed by the bill id followed by the
                // pass number. Example: bill 1001 in pass 2 gives "10012". A bill with nothing to
                // push in a pass still gets a request, with an empty pushOrderData.
                getScHandleParamProxy().putDataHandleArgs(cosmicParamArgs, bill.getString("id") + rowIndex);
            }
            unDoData = unDoTempData;
            rowIndex++;
        }
    }

    /**
     * 组装EAS接口参数
     *
     * @param assembleHandleArgs AssembleHandleArgs
     */
    public void assembleEASHandleArgs(AssembleHandleArgs assembleHandleArgs) {
        // 获取数据包
        DynamicObject[] dynamicObjects = getScHandleParamProxy().getMajorDataParamArgs().getDynamicObjects();

        // EAS规则编码
        Map<String, Object> customParam = new HashMap<>(3);
        customParam.put("srctype", "order");
        customParam.put("targetBillType", "receive");
        // EAS规则参数准备
        Set<String> entryIdSet = new HashSet<>(dynamicObjects.length);
        Set<String> billIdSet = new HashSet<>(dynamicObjects.length);

        // 组装业务数据
        Map<String, Object> dataMap = new HashMap<>(8);

        // 组织编码与组织ID
        Map<String, String> org_IdMap = new HashMap<>(1024);
        Set<String> recOrgIdSet = new HashSet<>(1024);

        // 自定义字段
        Map<String, String> autoExtEntryPro = ScpSalOutStockBillHelper.assembleAutoExtEntryPro();

        // 组装业务信息
        for (DynamicObject bill : dynamicObjects) {
            String billNo = bill.getString("billno");
            String billIdStr = bill.getString("id");

            // 组织
            DynamicObject org = bill.getDynamicObject("org");
            if (org != null) {
                recOrgIdSet.add(org.getString("id"));
                org_IdMap.put(org.getString("number"), org.getString("id"));
            }

            // 销售出库单主表信息
            Map<String, String> billMap = new HashMap<>(16);
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
            for (DynamicObject row : rows) {
                // 销售出库单行信息
                Map<String, Object> billInfoMap = new HashMap<>(16);
                String entryId = row.getString("id");
                // 关联采购订单
                String poBillId = row.getString("pobillid");
                String poEntryId = row.getString("poentryid");
                // Rows without an order link never reach the request. If every row is skipped, the
                // rule lookup still runs with empty id sets.
                if (poBillId.isEmpty() || poEntryId.isEmpty()) {
                    continue;
                }
                entryIdSet.add(poEntryId);
                billIdSet.add(poBillId);

                billInfoMap.put("lot", row.getString("lot"));
                billInfoMap.put("suplot", row.getString("suplot"));
                billInfoMap.put("srcEntryId", entryId);

                billInfoMap.put("qty", row.getBigDecimal("qty"));
                billInfoMap.put("billid", poBillId);
                billInfoMap.put("entryId", poEntryId);
                billInfoMap.put("srcBillNo", billNo);
                billInfoMap.put("srcBillId", billIdStr);

                billInfoMap.put("proddate", row.getDate("proddate"));
                // Each date is sent under two names: proddate and mfg, duedate and exp. The
                // supplier lot is likewise sent as both suplot and supplierlot.
                billInfoMap.put("mfg", row.getDate("proddate"));
                billInfoMap.put("duedate", row.getDate("duedate"));
                billInfoMap.put("exp", row.getDate("duedate"));

                // A missing unit, base unit, warehouse or trace is sent as "" rather than null.
                billInfoMap.put("unit", row.getDynamicObject("unit") == null ? "" : row.getDynamicObject("unit").getString("number"));
                billInfoMap.put("basicUnit", row.getDynamicObject("basicunit") == null ? "" : row.getDynamicObject("basicunit").getString("number"));
                billInfoMap.put("warehouse", row.getDynamicObject("warehouse") == null ? "" : row.getDynamicObject("warehouse").getString("number"));
                billInfoMap.put("location", "");
                billInfoMap.put("trace", row.getDynamicObject("trace") == null ? "" : row.getDynamicObject("trace").getString("number"));

                billInfoMap.put("supplierlot", row.getString("suplot"));

                // 组装采购入库单主表自定义字段信息
                if (billMap.isEmpty()) {
                    billMap.putAll(ScpSalOutStockBillHelper.assembleAutoExtStockBill(bill, autoExtEntryPro));
                    billInfoMap.putAll(billMap);
                } else {
                    billInfoMap.putAll(billMap);
                }
                // 组装采购入库单分录自定义字段信息
                billInfoMap.putAll(ScpSalOutStockBillHelper.assembleAutoExtStockBill(row, autoExtEntryPro));
                // 字段扩展
                billInfoMap.put("extFieldSet", autoExtEntryPro.values());

                // 构造请求数据
                dataMap.put(entryId, billInfoMap);
            }
        }
        // 按单据分组
        Map<String, Object> groupedData = new HashMap<>();
        // Rows are grouped under their sales out bill id. Unlike the 小科 path, rows on the same
        // order entry go into the same list.
        dataMap.forEach((key, val) -> {
            Map<String, Object> data = (Map<String, Object>) val;
            String srcBillId = String.valueOf(data.get("srcBillId"));
            List<Map<String, Object>> list = (List<Map<String, Object>>) groupedData.get(srcBillId);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(data);
            groupedData.put(srcBillId, list);
        });
        // 计算EAS接口所需CODE
        String botpNumber = null;
        BotpService botpService = BotpServiceFactory.getBotpService(false);
        customParam.put("billId", billIdSet);
        customParam.put("entryId", entryIdSet);
        List<BotpRule> ruleList = botpService.getRuleList("order", "receive", customParam);

        // Only the first rule returned is used. With no rule, nothing is queued and no message is
        // set.
        if (ruleList != null && !ruleList.isEmpty()) {
            botpNumber = ruleList.get(0).getId();
        }
        if (botpNumber != null && !botpNumber.isEmpty()) {
            Map<String, String> paramMap = ParamUtil.getParam("eae607fb000143ac", "recbillstatus", recOrgIdSet);
            // Each org number's value is rewritten from the org id to that org's recbillstatus
            // parameter. Replacing values of existing keys is not a structural change, so HashMap
            // allows it during iteration. An org with no parameter ends up mapped to null.
            for (Map.Entry<String, String> map : org_IdMap.entrySet()) {
                org_IdMap.put(map.getKey(), paramMap.get(map.getValue()));
            }
            // These three fixed keys sit in the same map as the per-bill row lists.
            groupedData.put("billstatus1", org_IdMap);
            groupedData.put("billstatus", ParamUtil.getParam("eae607fb000143ac", "recbillstatus"));
            groupedData.put("botpNumber", botpNumber);

            Map<String, Object> param = new HashMap<>();
            param.put("tobilltype", "receive");
            param.put("billtype", "pur_outstock");
            param.put("data", groupedData);
            param.put("action", "receive");
            param.put("code", "200");
            ApiUtil.putUserNUmberData(param, "scp_saloutstock", dynamicObjects);
            // 组装参数
            EASParamArgs easParamArgs = new EASParamArgs();
            easParamArgs.setFacade("facade://com.kingdee.eas.scm.nsrm.app.BizDealFacade");
            easParamArgs.setMethod("doIerp2Receive");
            easParamArgs.setParamMap(param);
            easParamArgs.setDataServiceId(getScHandleParamProxy().getMajorDataParamArgs().getDataServiceId());
            getScHandleParamProxy().putDataHandleArgs(easParamArgs);
        }
    }

    /**
     * 组装小科接口参数
     *
     * @param assembleHandleArgs AssembleHandleArgs
     */
    public void assembleXKHandleArgs(AssembleHandleArgs assembleHandleArgs) {
        // 集成服务流程已启用时不在此处执行
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("isc_service_flow", "enable"
                , new QFilter[]{new QFilter("number", "=", "KD_SRM_SCP_Salout2CKReceive(CQ-XK)")});
        // The push runs here only when the integration service flow with this number is missing or
        // disabled. When the flow exists and is enabled, only a message is recorded and no request
        // is queued.
        Boolean isExecute = Boolean.FALSE;
        if (dynamicObject != null) {
            isExecute = !dynamicObject.getBoolean("enable");
        } else {
            isExecute = Boolean.TRUE;
        }
        if (isExecute) {
            // 获取数据包
            DynamicObject[] dynamicObjects = getScHandleParamProxy().getMajorDataParamArgs().getDynamicObjects();

            // 规则编码
            Map<String, Object> customParam = new HashMap<>(3);
            customParam.put("srctype", "order");
            customParam.put("targetBillType", "receive");
            // 规则参数准备
            Set<String> entryIdSet = new HashSet<>(dynamicObjects.length);
            Set<String> billIdSet = new HashSet<>(dynamicObjects.length);

            // 组装业务数据
            Map<String, Object> dataMap = new HashMap<>(8);

            // 组织编码与组织ID
            Map<String, String> org_IdMap = new HashMap<>(1024);
            Set<String> recOrgIdSet = new HashSet<>(1024);

            // 自定义字段
            Map<String, String> autoExtEntryPro = ScpSalOutStockBillHelper.assembleAutoExtEntryPro();

            // 组装业务信息
            for (DynamicObject bill : dynamicObjects) {
                String billNo = bill.getString("billno");
                String billIdStr = bill.getString("id");

                // 组织
                DynamicObject org = bill.getDynamicObject("org");
                if (org != null) {
                    recOrgIdSet.add(org.getString("id"));
                    org_IdMap.put(org.getString("number"), org.getString("id"));
                }

                // 销售出库单主表自定义字段信息
                String extBillDataString = null;
                DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
                for (DynamicObject row : rows) {
                    // 销售出库单行信息
                    Map<String, Object> billInfoMap = new HashMap<>(16);
                    String entryId = row.getString("id");
                    // 关联采购订单
                    String poBillId = row.getString("pobillid");
                    String poEntryId = row.getString("poentryid");
                    if (poBillId.isEmpty() || poEntryId.isEmpty()) {
                        continue;
                    }
                    entryIdSet.add(poEntryId);
                    billIdSet.add(poBillId);

                    billInfoMap.put("lot", row.getString("lot"));
                    billInfoMap.put("suplot", row.getString("suplot"));
                    billInfoMap.put("srcEntryId", entryId);

                    billInfoMap.put("qty", row.getBigDecimal("qty"));
                    billInfoMap.put("billid", poBillId);
                    billInfoMap.put("entryId", poEntryId);
                    billInfoMap.put("srcBillNo", billNo);
                    billInfoMap.put("srcBillId", billIdStr);

                    billInfoMap.put("proddate", row.getDate("proddate"));
                    billInfoMap.put("mfg", row.getDate("proddate"));
                    billInfoMap.put("duedate", row.getDate("duedate"));
                    billInfoMap.put("exp", row.getDate("duedate"));

                    billInfoMap.put("unit", row.getDynamicObject("unit") == null ? "" : row.getDynamicObject("unit").getString("number"));
                    billInfoMap.put("basicUnit", row.getDynamicObject("basicunit") == null ? "" : row.getDynamicObject("basicunit").getString("number"));
                    billInfoMap.put("warehouse", row.getDynamicObject("warehouse") == null ? "" : row.getDynamicObject("warehouse").getString("number"));
                    billInfoMap.put("location", "");
                    billInfoMap.put("trace", row.getDynamicObject("trace") == null ? "" : row.getDynamicObject("trace").getString("number"));

                    billInfoMap.put("supplierlot", row.getString("suplot"));

                    // 组装采购入库单主表自定义字段信息
                    if (extBillDataString == null) {
                        Map<String, String> billMap = new HashMap<>(ScpSalOutStockBillHelper.assembleAutoExtStockBill(bill, autoExtEntryPro));
                        extBillDataString = assembleExtDataString(billMap);
                        billInfoMap.put("HOtherFields", extBillDataString);
                    } else {
                        billInfoMap.put("HOtherFields", extBillDataString);
                    }
                    // 组装采购入库单分录自定义字段信息
                    billInfoMap.put("EOtherFields", assembleExtDataString(ScpSalOutStockBillHelper.assembleAutoExtStockBill(row, autoExtEntryPro)));
                    // 构造请求数据
                    dataMap.put(entryId, billInfoMap);
                }
            }
            // 按单据分组，同一组内订单分录不重复
            Map<String, Object> groupedData = new HashMap<>();
            // Rows are grouped per bill so that no group holds two rows on the same order entry.
            // The group key is the bill id followed by a round number. Example: bill 88 with two
            // rows on entry E and one on entry F yields group "880" with one E row and the F row,
            // and group "881" with the other E row. dataMap is a HashMap, so which E row lands in
            // which group is not fixed.
            List<Object> valueList = new ArrayList<Object>(dataMap.values());
            int num = 0;
            while (!valueList.isEmpty()) {
                List<Object> unDoData = new ArrayList<>();
                for (Object dataItem : valueList) {
                    Map<String, Object> data = (Map<String, Object>) dataItem;
                    String srcBillId = String.valueOf(data.get("srcBillId"));
                    String entryId = String.valueOf(data.get("entryId"));

                    String srcBillIdStr = srcBillId + num;
                    List<Map<String, Object>> list = (List<Map<String, Object>>) groupedData.get(srcBillIdStr);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(data);
                        groupedData.put(srcBillIdStr, list);
                    } else {
                        boolean present = list.stream().filter(l -> l.get("entryId").equals(entryId)).findAny().isPresent();
                        // 存在，代表已经有相同的订单分录，不能并入
                        if (present) {
                            unDoData.add(data);
                        } else {
                            list.add(data);
                            groupedData.put(srcBillIdStr, list);
                        }
                    }
                }
                valueList.clear();
                valueList.addAll(unDoData);
                num++;
            }
            // 计算接口所需CODE
            String botpNumber = null;
            BotpService botpService = BotpServiceFactory.getBotpService(false);
            customParam.put("billId", billIdSet);
            customParam.put("entryId", entryIdSet);
            List<BotpRule> ruleList = botpService.getRuleList("order", "receive", customParam);

            // Only the first rule returned is used. With no rule, nothing is queued and no message
            // is set.
            if (ruleList != null && !ruleList.isEmpty()) {
                botpNumber = ruleList.get(0).getId();
            }
            if (botpNumber != null && !botpNumber.isEmpty()) {
                Map<String, String> paramMap = ParamUtil.getParam("eae607fb000143ac", "recbillstatus", recOrgIdSet);
                for (Map.Entry<String, String> map : org_IdMap.entrySet()) {
                    org_IdMap.put(map.getKey(), paramMap.get(map.getValue()));
                }
                // These three fixed keys sit in the same map as the per-bill row lists.
                groupedData.put("billstatus1", org_IdMap);
                groupedData.put("billstatus", ParamUtil.getParam("eae607fb000143ac", "recbillstatus"));
                groupedData.put("botpNumber", botpNumber);

                Map<String, Object> param = new HashMap<>();
                param.put("tobilltype", "receive");
                param.put("billtype", "pur_outstock");
                param.put("data", groupedData);
                param.put("action", "receive");
                param.put("code", "200");
                ApiUtil.putUserNUmberData(param, "scp_saloutstock", dynamicObjects);
                // 组装参数
                XkParamArgs xkParamArgs = new XkParamArgs();
                xkParamArgs.setFacade("");
                xkParamArgs.setMethod("doIerp2Receive");
                xkParamArgs.setParamMap(param);
                xkParamArgs.setDataServiceId(getScHandleParamProxy().getMajorDataParamArgs().getDataServiceId());
                getScHandleParamProxy().putDataHandleArgs(xkParamArgs);
            }
        } else {
            getScDataHandleResult().setMessage("execute isc_service_flow KD_SRM_SCP_Salout2CKReceive(CQ-XK)");
        }
    }

    /**
     * EAS回调数据处理
     *
     * @param scDataHandleResult ScDataHandleResult
     */
    public void easCallBack(ScDataHandleResult scDataHandleResult) {
        storeAutoTrdReceiveBillNo(scDataHandleResult);
    }

    /**
     * 小科回调数据处理
     *
     * @param scDataHandleResult ScDataHandleResult
     */
    public void xkCallBack(ScDataHandleResult scDataHandleResult) {
        storeAutoTrdReceiveBillNo(scDataHandleResult);
    }

    /**
     * EAS-小科通用回调数据处理
     *
     * @param scDataHandleResult ScDataHandleResult
     */
    private void storeAutoTrdReceiveBillNo(ScDataHandleResult scDataHandleResult) {
        String message = scDataHandleResult.getMessage();
        // A null message skips all write-back.
        if (message != null) {
            Map<String, Object> messageMap = new HashMap<>();
            // { "businessKey1": {"billnumber":"", "error":"" },"businessKey2": {"billnumber":"", "error":""} }  回调参数格式
            try {
                // Each top-level key must be a sales out row id that parses as a Long, and each
                // value must be a map. An empty error string means success, and its billnumber is
                // stored. A non-empty error is collected. A null error is ignored either way.
                messageMap.putAll(JacksonJsonUtil.fromJson(message, Map.class));
                if (!messageMap.isEmpty()) {
                    Map<Long, String> autoNoOfMap = new HashMap<>(16);
                    StringBuilder errorMessage = new StringBuilder();
                    for (Map.Entry<String, Object> entry : messageMap.entrySet()) {
                        String entryKey = entry.getKey();
                        Map<String, Object> msgMap = (Map<String, Object>) entry.getValue();

                        String billnumber = String.valueOf(msgMap.get("billnumber"));
                        Object error = msgMap.get("error");
                        if (error != null && error.toString().isEmpty()) {
                            autoNoOfMap.putIfAbsent(Long.valueOf(entryKey), billnumber);
                        } else if (error != null && !error.toString().isEmpty()) {
                            errorMessage.append(error).append("\n\t");
                        }
                    }
                    // Errors mark the result failed, but successful rows from the same reply are
                    // still written back below.
                    if (errorMessage.length() > 0) {
                        getScDataHandleResult().setSuccess(Boolean.FALSE);
                        getScDataHandleResult().setMessage(errorMessage.toString());
                    }
                    if (!autoNoOfMap.isEmpty()) {
                        // Only the fields needed to write back the receipt number are loaded, for
                        // bills containing any replied row.
                        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("scp_saloutstock", "id,billno,materialentry.autorecbillno",
                                new QFilter[]{new QFilter("materialentry.id", "in", autoNoOfMap.keySet())});
                        if (dynamicObjects != null && dynamicObjects.length > 0) {
                            for (DynamicObject bill : dynamicObjects) {
                                DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
                                for (DynamicObject row : rows) {
                                    Long entryId = row.getLong("id");
                                    // autoNoOfMap is keyed by Long and the row id is boxed to
                                    // Long, so the lookup matches. Rows that are not in the reply
                                    // keep their current value.
                                    String autoBillNo = autoNoOfMap.get(entryId);
                                    if (autoBillNo != null && !autoBillNo.isEmpty()) {
                                        row.set("autorecbillno", autoBillNo);
                                    }
                                }
                            }
                        }
                        // 保存
                        SRMStoreDataTraceHelper.saveStoreData(dynamicObjects);
                    }
                }
            } catch (Throwable throwable) {
                // Any failure, such as a non-numeric key or a value that is not a map, is only
                // logged. The catch itself does not mark the result failed, and rows are saved
                // only if the failure comes after the save.
                logger.error(ExceptionUtil.getStackTrace(throwable));
            }
        }
    }

    /**
     * 封装扩展字段，格式为 key:value;
     *
     * @param billMap 扩展字段
     * @return 拼接后的字符串
     */
    private String assembleExtDataString(Map<String, String> billMap) {
        // Example: {a=1, b=2} gives "a:1;b:2;" in the map's iteration order. An empty map gives
        // "".
        StringBuilder extDataString = new StringBuilder();
        for (Map.Entry<String, String> entry : billMap.entrySet()) {
            extDataString.append(entry.getKey()).append(":").append(entry.getValue()).append(";");
        }
        return extDataString.toString();
    }
}
