/*
 * Tests the plugin that turns sales outbound bills into receipt requests for three targets,
 * cosmic, EAS and XK, and also tests its EAS callback. assemble loads the data, hands the chosen
 * bills to the plugin's major-data arguments, runs one assemble step and returns the requests by
 * key. JUnit gives each test its own plugin, and the XK test builds a second plugin for the
 * enabled-flow case.
 */
package kd.scm.scp.service.scpsaloutstock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.AssembleHandleArgs;
import kd.scm.common.helper.scdatahandle.args.DataHandleArgs;
import kd.scm.scp.SampleData;

/**
 * The suppression covers the casts of param-map values to generic maps and lists.
 */
@SuppressWarnings("unchecked")
class ScpAutoSalOutStockPluginTest {

    private final ScpAutoSalOutStockPlugin plugin = new ScpAutoSalOutStockPlugin();

    /**
     * 像数据处理框架那样交给插件这些销售出库单，执行组装步骤
     */
    private Map<String, DataHandleArgs> assemble(String target, Consumer<ObjectNode> edit, String... billNos)
            throws Exception {
        SampleData.load(edit);
        plugin.getScHandleParamProxy().getMajorDataParamArgs().setDynamicObjects(BusinessDataServiceHelper
                .load("scp_saloutstock", "id", new QFilter[] { new QFilter("billno", "in", billNos) }));
        // Any target other than cosmic or eas runs the XK step.
        if ("cosmic".equals(target)) {
            plugin.assembleCosmicHandleArgs(new AssembleHandleArgs());
        } else if ("eas".equals(target)) {
            plugin.assembleEASHandleArgs(new AssembleHandleArgs());
        } else {
            plugin.assembleXKHandleArgs(new AssembleHandleArgs());
        }
        return plugin.getScHandleParamProxy().getDataHandleArgs();
    }

    private static Map<String, Object> data(DataHandleArgs args) {
        return (Map<String, Object>) args.getParamMap().get("data");
    }

    @Test
    void cosmicRequestsPerBillAndRoundWithTheOrderEntries() throws Exception {
        Map<String, DataHandleArgs> requests = assemble("cosmic", data -> { }, "SO-2026-002", "SO-2026-003");

        // Keys come in round order, with the first requests of both bills before their second
        // ones. Entry 812 goes to 8102 because entry 811 already uses order entry 603 in 8101.
        assertEquals(List.of("8101", "8201", "8102", "8202"), List.copyOf(requests.keySet()));
        Map<String, Object> first = requests.get("8101").getParamMap();
        // pushOrderData maps order id 600 to its entry ids, here only 603.
        assertEquals(Map.of(600L, Set.of(603L)), first.get("pushOrderData"));
        Map<String, String> info = (Map<String, String>) first.get("salOutInfoMap");
        // salOutInfoMap keys each value by order entry id, as in qty_603, while supplierId has no
        // suffix.
        assertEquals("3", info.get("qty_603"));
        assertEquals("811", info.get("saloutEntryId_603"));
        assertEquals("3001", info.get("supplierId"));
        assertEquals("L2026C", info.get("supplierLot_603"));
        Map<String, String> waited = (Map<String, String>) requests.get("8102").getParamMap().get("salOutInfoMap");
        assertEquals("812", waited.get("saloutEntryId_603"));
        Map<String, String> noOrderLeftOut = (Map<String, String>) requests.get("8201").getParamMap().get("salOutInfoMap");
        assertEquals("821", noOrderLeftOut.get("saloutEntryId_611"));
        // Of that bill's entries only 821 is carried, and 822 appears among none of the values.
        assertFalse(noOrderLeftOut.containsValue("822"));
    }

    @Test
    void easRequestGroupsRowsByBillWithRuleStatusAndUser() throws Exception {
        Map<String, DataHandleArgs> requests = assemble("eas", data -> { }, "SO-2026-001", "SO-2026-002");

        // EAS gets a single request for both bills.
        assertEquals(1, requests.size());
        DataHandleArgs request = requests.values().iterator().next();
        assertEquals("U0001", request.getParamMap().get("userNumber"));
        Map<String, Object> data = data(request);
        assertEquals("PO2RECEIVE", data.get("botpNumber"));
        assertEquals("A", data.get("billstatus"));
        // billstatus1 maps each organization number to its own status, beside the single
        // billstatus.
        assertEquals(Map.of("O100", "A", "O200", "C"), data.get("billstatus1"));
        // Rows are grouped under each bill id, with two rows for bill 800 and two for 810.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("800");
        assertEquals(2, rows.size());
        assertEquals("3001", rows.get(0).get("supplierId"));
        assertEquals(2, ((List<?>) data.get("810")).size());
    }

    @Test
    void withoutAConversionRuleNothingIsRequested() throws Exception {
        // Removing botp_rule from the data leaves no conversion rule, so no request is built.
        assertTrue(assemble("eas", data -> data.remove("botp_rule"), "SO-2026-001").isEmpty());
    }

    @Test
    void xkSplitsRowsOnOneOrderEntryAndLeavesAnEnabledFlowAlone() throws Exception {
        Map<String, Object> data = data(assemble("xk", d -> { }, "SO-2026-002").get("XkParamArgs"));
        // The two entries on one order entry split into the keys 8100 and 8101.
        assertEquals("811", ((List<Map<String, Object>>) data.get("8100")).get(0).get("srcEntryId"));
        assertEquals("812", ((List<Map<String, Object>>) data.get("8101")).get(0).get("srcEntryId"));
        // Custom fields travel in EOtherFields as pairs written name:value;.
        assertEquals("supplierLot:L2026C;", ((List<Map<String, Object>>) data.get("8100")).get(0).get("EOtherFields"));

        ScpAutoSalOutStockPlugin enabled = new ScpAutoSalOutStockPlugin();
        // With the service flow enabled, the XK step builds no request, and its result message
        // records the flow execution instead.
        SampleData.load(d -> ((ObjectNode) d.at("/isc_service_flow/0")).put("enable", true));
        enabled.assembleXKHandleArgs(new AssembleHandleArgs());
        assertTrue(enabled.getScHandleParamProxy().getDataHandleArgs().isEmpty());
        assertEquals("execute isc_service_flow KD_SRM_SCP_Salout2CKReceive(CQ-XK)",
                enabled.getScDataHandleResult().getMessage());
    }

    @Test
    void callbackStoresReceiptNumbersAndFailsOnErrors() throws Exception {
        SampleData.load(data -> { });
        ScDataHandleResult result = plugin.getScDataHandleResult();
        // The reply is JSON keyed by outbound entry id, and each entry carries a receipt
        // billnumber and an error text.
        result.setMessage("{\"801\": {\"billnumber\": \"REC-001\", \"error\": \"\"},"
                + " \"802\": {\"billnumber\": \"\", \"error\": \"物料未审核\"}}");
        plugin.easCallBack(result);

        // One failing entry makes the whole result fail with that error first, yet the successful
        // entry's receipt number is still saved.
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().startsWith("物料未审核"));
        List<String> saved = BusinessDataServiceHelper.loadSingle(800L, "scp_saloutstock")
                .getDynamicObjectCollection("materialentry").stream().map(row -> row.getString("autorecbillno")).toList();
        assertEquals(List.of("REC-001", ""), saved);
    }
}
