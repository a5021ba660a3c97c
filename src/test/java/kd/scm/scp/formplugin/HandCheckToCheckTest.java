/*
 * Tests check-bill generation from the hand-check page: a successful run with its write-backs, a
 * second run, re-selection of groups with rows left, several bills at once, a failed submit and
 * each refusal. toCheck loads the data, clicks summary rows and presses tocheck, returning only
 * the records that the button adds. checkBills reads every saved scp_check bill from Store. LOCKS
 * is the application cache that holds the per-supplier generation lock.
 */
package kd.scm.scp.formplugin;

import static kd.scm.scp.SampleData.assertDecimal;
import static kd.scm.scp.SampleData.clickRows;
import static kd.scm.scp.SampleData.open;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.Store;
import kd.scm.scp.SampleData;
import kd.sdk.scm.scp.extpoint.IScpHandCheckSupport;

class HandCheckToCheckTest {

    /**
     * The lock key is the supplier id followed by _scm_handcheck, for example 3002_scm_handcheck
     * for supplier 3002.
     */
    private static final IAppCache LOCKS = AppCache.get("scm_handchecklock");

    /**
     * 扩展点的实现：把表头改为已审核，使提交失败
     */
    public static class AuditedHead implements IScpHandCheckSupport {
        @Override
        public void putCheckHeadFields(DynamicObject head, DynamicObject detail) {
            // failedSubmitShowsItsErrorsAndDeletesTheBills registers this class through
            // extplugins, and the audited status C on the head then makes the submit fail.
            head.set("billstatus", "C");
        }
    }

    private static List<DynamicObject> checkBills() {
        return Store.loadAll("scp_check");
    }

    /**
     * 打开、点击汇总行、生成对账单，返回生成时的记录
     */
    private static List<String> toCheck(Consumer<ObjectNode> edit, int... sumRows) throws Exception {
        SampleData.load(edit);
        FormView view = open();
        // When no summary rows are given nothing is clicked, which yields the no-data refusal.
        if (sumRows.length > 0) {
            clickRows(view, "sumentryentity", sumRows);
        }
        int before = view.getRecords().size();
        view.itemClick("tocheck");
        return view.getRecords().subList(before, view.getRecords().size());
    }

    @Test
    void rowsWithoutDifferenceBecomeASubmittedCheckBill() throws Exception {
        List<String> records = toCheck(data -> { }, 1);

        DynamicObject bill = checkBills().get(0);
        // A single generated bill opens in edit mode, not as a list.
        assertEquals(List.of("form shown: bill scp_check MainNewTabPage EDIT id=" + bill.getPkValue()), records);
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(3002L, bill.get("supplier"));
        assertEquals(2001L, bill.get("bizpartner"));
        assertDecimal("113", bill.get("sumtaxamount"));
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity1").get(0);
        assertEquals(1, entry.getInt("seq"));
        assertDecimal("200", entry.get("qty1"));
        assertEquals("721", entry.getString("srcentryid1"));
        assertDecimal("113", entry.get("loctaxamount"));
        assertEquals(1, bill.getDynamicObjectCollection("materialentry").size());
        DynamicObject inStock = BusinessDataServiceHelper.loadSingle(720L, "scp_instock");
        // The checked quantity of inbound entry 720 is written back as the 200 taken into the
        // bill.
        assertDecimal("200", inStock.getDynamicObjectCollection("materialentry").get(0).get("sumcheckqty"));
        // The order check entry moves to status D, the same status that the refusal test uses to
        // mark rows as already checked.
        assertEquals("D", BusinessDataServiceHelper.loadSingle(660L, "pur_ordercheck")
                .getDynamicObjectCollection("entryentity").get(0).getString("status"));
        // The lock is released after a successful run.
        assertNull(LOCKS.get("3002_scm_handcheck", String.class));
    }

    @Test
    void aSecondGenerationWritesBackOnlyItsOwnRows() throws Exception {
        SampleData.load(data -> { });
        FormView view = open();
        clickRows(view, "sumentryentity", 1);
        view.itemClick("tocheck");
        // The second run takes rows 0 and 2 of the other group. The checked quantity of entry 720
        // stays 200, so the first run's rows are not written back again.
        clickRows(view, "sumentryentity", 0);
        clickRows(view, "materialentryentity3", 0, 2);
        view.itemClick("tocheck");

        assertEquals(2, checkBills().size());
        assertDecimal("200", BusinessDataServiceHelper.loadSingle(720L, "scp_instock")
                .getDynamicObjectCollection("materialentry").get(0).get("sumcheckqty"));
    }

    @Test
    void selectedGroupsWithRowsLeftAreSelectedAgain() throws Exception {
        // Adds a fourth entry, id 722, to the third inbound bill, so that one selected group keeps
        // a row that is not chosen.
        SampleData.load(data -> ((ArrayNode) data.at("/scp_instock/2/materialentry")).addObject().put("id", 722)
                .put("material", 52).put("unit", 10).put("qty", 7).put("taxamount", 4).put("settlesup", 3002)
                .put("entrysettleorg", 100).put("pobillid", 610).put("poentryid", 612));
        FormView view = open();
        clickRows(view, "sumentryentity", 0, 1);
        clickRows(view, "materialentryentity3", 0, 2, 3);
        view.itemClick("tocheck");

        assertEquals(2, checkBills().size());
        // Only summary row 1 stays selected, because its group still has a row left, and its
        // detail now starts with entry 722.
        assertArrayEquals(new int[] { 1 }, view.getControl("sumentryentity").getSelectRows());
        assertEquals("722", view.getModel().getEntryRowEntity("materialentryentity3", 0).getString("entryid3"));
    }

    @Test
    void severalBillsAreListed() throws Exception {
        SampleData.load(data -> { });
        // With unMatch=true, group 0 also yields a bill, although refusalsSaveNothing refuses that
        // group for a differing row.
        FormView view = open("unMatch=true");
        clickRows(view, "sumentryentity", 0, 1);
        view.itemClick("tocheck");

        assertEquals(2, checkBills().size());
        assertEquals("error: 对不起，暂无相关数据。", view.getRecords().get(0));
        assertTrue(view.getRecords().get(1).startsWith("message: 生成了2张对账单。 | 单据编号为：SCP_CHECK-"));
        // Several bills open as the scp_check list instead of a single bill form.
        assertEquals("form shown: list scp_check MainNewTabPage", view.getRecords().get(2));
    }

    @Test
    void failedSubmitShowsItsErrorsAndDeletesTheBills() throws Exception {
        List<String> records = toCheck(data -> data.putObject("extplugins").putArray("SCM_SCP_HANDCHECK_SUPPORT")
                .add(AuditedHead.class.getName()), 1);
        assertEquals(1, records.size());
        assertTrue(records.get(0).startsWith("message: Sorry，生成对账单失败，请看详情 | 1张单据操作失败：单据SCP_CHECK-"));
        // Bills whose submit failed are deleted, so none remain in Store.
        assertTrue(checkBills().isEmpty());
    }

    /**
     * A refusal must show exactly one message and save no bill.
     */
    private static void assertRefused(String message, Consumer<ObjectNode> edit, int... sumRows) throws Exception {
        assertEquals(List.of("message: " + message), toCheck(edit, sumRows));
        assertTrue(checkBills().isEmpty());
    }

    @Test
    void refusalsSaveNothing() throws Exception {
        assertRefused("所选明细数据存在差异，无法生成对账单。 | 第2行有差异。", data -> { }, 0);
        assertRefused("没有可以生成对账单的数据，请选择明细分录。", data -> { });
        // Rows count as already checked whether the order check entry is marked D or a pur_check
        // entry already points at source entry 721.
        assertRefused("所选明细数据已经生成对账单，无法生成对账单。",
                data -> ((ObjectNode) data.at("/pur_ordercheck/1/entryentity/0")).put("status", "D"), 1);
        assertRefused("所选明细数据已经生成对账单，无法生成对账单。", data -> data.putArray("pur_check").addObject()
                .put("id", 5).putArray("materialentry").addObject().put("id", 6).put("srcentryid", 721), 1);
        // An invoiced quantity on a receipt entry that points at 721 blocks generation.
        assertRefused("收货/入库单RC-001中存在已开票的分录，不能生成对账单。", data -> data.putArray("scp_receipt").addObject()
                .put("id", 5).put("billno", "RC-001").putArray("materialentry").addObject().put("id", 6)
                .put("srcentryid", 721).put("suminvoiceqty", 1), 1);
        // A lock held by another run refuses generation, and finally removes the lock so that
        // later tests are not blocked.
        LOCKS.put("3002_scm_handcheck", "isExist_Flag");
        try {
            assertRefused("所选择的单据有人正在生成对账单，请稍后刷新页面再重新生成。", data -> { }, 1);
        } finally {
            LOCKS.remove("3002_scm_handcheck");
        }
    }
}
