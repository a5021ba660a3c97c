/*
 * Drives the hand-check page through its browse actions on the unchanged sample data: summary-row
 * selection, filtering by an organization row, hyperlinks on the detail grid and the recheck
 * confirmation. Each test starts with both summary rows clicked, so the detail grid holds the rows
 * of every group. Results are checked through the view's record list, which collects shown forms,
 * messages and closes as text.
 */
package kd.scm.scp.formplugin;

import static kd.scm.scp.SampleData.assertDecimal;
import static kd.scm.scp.SampleData.clickRows;
import static kd.scm.scp.SampleData.open;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.scm.scp.SampleData;

class HandCheckBrowseTest {

    private FormView view;

    @BeforeEach
    void openBothGroups() throws Exception {
        SampleData.load(data -> { });
        view = open();
        clickRows(view, "sumentryentity", 0, 1);
    }

    private List<String> column(String entryKey, String field) {
        return view.getModel().getEntryEntity(entryKey).stream().map(row -> row.getString(field))
                .collect(Collectors.toList());
    }

    /**
     * Only the records added by this click are returned, by slicing from the size noted before it.
     */
    private List<String> clickLink(String field, int row) {
        int before = view.getRecords().size();
        ((EntryGrid) view.getControl("materialentryentity3")).hyperLinkClick(field, row);
        return view.getRecords().subList(before, view.getRecords().size());
    }

    @Test
    void summaryRowClickShowsTheGroupsDetailAndOrgs() {
        assertEquals(List.of("IN-2026-001", "IN-2026-001", "IN-2026-002", "IN-2026-003"),
                column("materialentryentity3", "billno3"));
        // All four detail rows come selected after the summary click.
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, ((EntryGrid) view.getControl("materialentryentity3")).getSelectRows());
        assertEquals(4, ((EntryGrid) view.getControl("materialentryentity3")).getCellStyles().size());
        List<DynamicObject> orgs = view.getModel().getEntryEntity("orgentry");
        assertEquals(2, orgs.size());
        DynamicObject north = orgs.stream().filter(row -> "O200".equals(row.getDynamicObject("org").getString("number")))
                .findFirst().get();
        // In the sample data the amounts of organization O200 add up to 282.5.
        assertDecimal("282.5", north.get("orgsumamount"));
    }

    @Test
    void orgRowClickFiltersAndTheSameClickAgainShowsAll() {
        // The test does not assume an order for the organization rows, so it first finds the row
        // whose org id is 200.
        int north = view.getModel().getEntryEntity("orgentry").get(0).getDynamicObject("org").getPkValue().equals(200L) ? 0 : 1;
        clickRows(view, "orgentry", north);
        assertEquals(List.of("IN-2026-002"), column("materialentryentity3", "billno3"));
        // Clicking the same organization row a second time clears the filter and restores all four
        // rows.
        clickRows(view, "orgentry", north);
        assertEquals(4, column("materialentryentity3", "billno3").size());
    }

    @Test
    void hyperlinksOpenTheBillOrItsListOrSayItIsMissing() {
        assertEquals(List.of("form shown: bill scp_order MainNewTabPage VIEW id=600"), clickLink("pobillno3", 0));
        assertEquals(List.of("form shown: bill scp_instock MainNewTabPage VIEW id=710"), clickLink("billno3", 2));
        assertEquals(List.of("form shown: list scp_saloutstock MainNewTabPage {billno=SO-2026-001,SO-2026-004}"),
                clickLink("outbillno3", 0));
        assertEquals(List.of("message: 单据PO-2026-002不存在。"), clickLink("pobillno3", 3));
        // Pointing row 3 at a bill number that is absent from the data yields the not-exist
        // message.
        view.getModel().setValue("outbillno3", "SO-2099-001", 3);
        assertEquals(List.of("message: 单据SO-2099-001不存在。"), clickLink("outbillno3", 3));
    }

    @Test
    void recheckAsksThenOpensTheCheckCenterAndCloses() {
        view.itemClick("recheck");
        // Answering No only records the confirmation and opens nothing. The second click's
        // confirmation becomes record 1, so Yes adds records 2 and 3.
        view.answer(MessageBoxResult.No);
        assertEquals(List.of("confirm: 重新对账会关闭当前页面，是否重新对账？"), view.getRecords());
        view.itemClick("recheck");
        view.answer(MessageBoxResult.Yes);
        assertEquals(List.of("form shown: scp_checkcenter MainNewTabPage", "closed"), view.getRecords().subList(2, 4));
    }
}
