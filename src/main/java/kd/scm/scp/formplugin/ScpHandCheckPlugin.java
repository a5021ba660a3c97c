/*
 * Builds the supplier-side manual reconciliation screen and turns the rows a user picks into check
 * bills. On creation or refresh, initData gets one or more bill-date windows from the custom
 * parameters. For each window it runs the hand-check strategy against scp_instock with the shared
 * filter from buildCondition, then fills the summary grid, a full detail entry and header totals.
 * Row clicks copy the detail rows of the selected groups into the purchase summary grid and
 * rebuild the org sidebar; a second click on the same org row removes the org filter. Generating
 * bills validates the chosen detail rows, builds one bill per selected summary group and marks
 * suppliers as busy through a distributed lock and an app cache entry. It then saves, writes back
 * the source bills using the quantity maps filled while building entries, submits bills with a
 * positive total, reloads the page and opens the result.
 */
package kd.scm.scp.formplugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.CellStyle;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.constant.InitDataConstant;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.CheckStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.BatchCheckUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicFormUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.ExchrateUtil;
import kd.scm.common.util.LowTimer;
import kd.scm.common.util.MaterialUtil;
import kd.scm.common.util.MetaDataUtil;
import kd.scm.common.util.OrgUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.common.util.check.CheckRelationUtil;
import kd.scm.common.util.check.HandCheckImpl;
import kd.scm.common.util.check.HandCheckUtil;
import kd.scm.common.util.check.Icheck;
import kd.scm.common.util.check.OrderCheckUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;
import kd.scm.scp.formplugin.ext.ScpHandCheckSupportImpl;
import kd.sdk.scm.scp.extpoint.IScpHandCheckSupport;

/**
 * @description 手工对账
 */
public class ScpHandCheckPlugin extends AbstractFormPlugin implements HyperLinkClickListener, RowClickEventListener {
  
  private static Log log = LogFactory.getLog(ScpHandCheckPlugin.class);
  /**
   * 组织分录标识
   */
  private static final String ORG_ENTRY_KEY = "orgentry";
  
  /**
   * Summary grid with one row per group key; each row's groupkey value is the link to detail rows,
   * which carry the same value in groupkey4 (full detail entry) and groupkey3 (purchase summary
   * entry).
   */
  private static final String CHECKSUM_ENTRY_KEY = "sumentryentity";
  
  /**
   * 销售分录后缀
   */
  private static final String SALES_ENTRY_SUFFIX = "2";
  
  /**
   * 采购汇总单据体标识
   */
  private static final String PUR_ENTRY_KEY = "materialentryentity3";
  
  /**
   * 采购汇总分表后缀
   */
  private static final String PUR_ENTRY_SUFFIX = "3";
  
  /**
   * 对账明细单据体标识
   */
  private static final String ALL_PUR_ENTRY_KEY = "allmaterialentry";
  
  /**
   * 对账明细单据体后缀
   */
  private static final String ALL_PUR_ENTRY_SUFFIX = "4";
  
  /**
   * 分组主单键值
   */
  private static final String GROUPKEY = "groupkey";
  
  /**
   * 分组字表键值
   */
  private static final String MATERIAL_GROUPKEY = "materialgroupkey";
  
  /**
   * 按入库日期生成参数
   */
  private static final String BYCHECKDATE = "bycheckdate";
  
  /**
   * App cache region that holds a marker under "<supplier id>_scm_handcheck" while a bill
   * generation for that supplier is running; lockedData puts the marker and clearLockedData
   * removes it.
   */
  private IAppCache cache = AppCache.get("scm_handchecklock");
  
  /**
   * Passed to DateUtil.getPreviousNatureMonthDate both in getCheckPeriod and in buildHeadEndDate,
   * so the default query end date and the end date shown in the header come from the same call.
   */
  private static final int PERIOD = 27;
  
  /**
   * Wires all UI events this plugin handles: toolbar items, the two tip labels, hyperlinks on the
   * purchase summary grid, row clicks, hyperlinks and data binding on the summary grid, and row
   * clicks on the org grid.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    addItemClickListeners("toolbarap");
    addClickListeners("lbl_closereimburtips", "lbl_showreimburtips");
    IFormView view = this.getView();
    // 采购汇总表物料信息点击注册超链接
    EntryGrid purSumGrid = (EntryGrid) view.getControl(PUR_ENTRY_KEY);
    purSumGrid.addHyperClickListener(this);
    // 供应商差异表点击注册RowClick
    EntryGrid headGrid = (EntryGrid) this.getView().getControl(CHECKSUM_ENTRY_KEY);
    headGrid.addRowClickListener(this);
    headGrid.addHyperClickListener(this);
    // Each time the summary grid binds data, the org toggle is reset and the org and purchase
    // summary entries are emptied. This keeps detail rows from an earlier selection off the
    // screen, and the status column is then recoloured for the new rows.
    headGrid.addDataBindListener(new EntryGridBindDataListener() {
      
      @Override
      public void entryGridBindData(EntryGridBindDataEvent e) {
        EntryGridBindDataListener.super.entryGridBindData(e);
        EntryGrid grid = (EntryGrid) e.getSource();
        IDataModel model = grid.getModel();
        isSelected = false;
        model.deleteEntryData(ORG_ENTRY_KEY);
        model.deleteEntryData(PUR_ENTRY_KEY);
        setStatusColumnFontColor(CHECKSUM_ENTRY_KEY, "");
      }
    });
    
    // 组织分录表格点击注册RowClick
    EntryGrid orgGrid = (EntryGrid) this.getView().getControl(ORG_ENTRY_KEY);
    orgGrid.addRowClickListener(this);
  }
  
  @Override
  public void itemClick(ItemClickEvent evt) {
    // Dispatches toolbar buttons by item key; unknown keys fall through to the base class only.
    String clickKey = evt.getItemKey();
    
    // An empty key returns before super.itemClick, so the base handler never sees it.
    if (clickKey.length() == 0) {
      return;
    }
    
    switch (clickKey) {
      case "recheck":
        // 重新对账
        this.getView().showConfirm(
            ResManager.loadKDString("重新对账会关闭当前页面，是否重新对账？", "ScpHandCheckPlugin_0", "scm-scp-formplugin",
                new Object[0]),
            MessageBoxOptions.YesNo, new ConfirmCallBackListener("recheck"));
        break;
      case "tocheck":
        // 生成对账单
        this.createCheckBill();
        break;
      case "export":
        // 导出
        this.export();
        break;
      case "barrefresh":
        // 刷新
        this.initData();
        this.getView().updateView();
        break;
    }
    super.itemClick(evt);
  }
  
  /**
   * 导出
   */
  protected void export() {
    // Export works only on the purchase summary entry, which is filled by clicking summary rows;
    // with no rows there it shows a tip and writes nothing.
    int rowCount = this.getModel().getEntryRowCount(PUR_ENTRY_KEY);
    if (rowCount <= 0) {
      this.getView()
          .showTipNotification(ResManager.loadKDString("请选择需要导出的数据。", "ScpHandCheckPlugin_13", "scm-scp-formplugin", (new Object[0])));
      return;
    }
    IFormView view = this.getView();
    // Supplier and currency names come from the selected summary rows, keyed by group key. The
    // body later looks them up through each detail row's groupkey3, because the detail entry holds
    // no supplier or currency fields.
    List<DynamicObject> selectedRows = getSelectObject(CHECKSUM_ENTRY_KEY);
    // 供应商
    Map<String, String> supplierMap = new HashMap<>(selectedRows.size());
    // 币别
    Map<String, String> currMap = new HashMap<>(selectedRows.size());
    for (DynamicObject selectRow : selectedRows) {
      String groupKey = selectRow.getString(GROUPKEY);
      DynamicObject supplier = selectRow.getDynamicObject("supplier");
      DynamicObject curr = selectRow.getDynamicObject("curr");
      // A summary row that lacks a supplier or a currency adds nothing to the maps, so its detail
      // lines export empty supplier and currency cells.
      if (null == supplier || null == curr) {
        continue;
      }
      supplierMap.put(groupKey, supplier.getString("name"));
      currMap.put(groupKey, curr.getString("name"));
    }
    try {
      // The order is fixed: setColumn must run first because setExcelHeader and setExcelBody both
      // read the column key list it stores.
      ExcelDataEntity excelDataEntity = new ExcelDataEntity();
      excelDataEntity.createSheet();
      excelDataEntity.setFileName(ResManager.loadKDString("对账明细.xlsx", "ScpHandCheckPlugin_14", "scm-scp-formplugin",
          new Object[0]));
      // 设置导出的列
      this.setColumn(excelDataEntity);
      // Excel的头部
      this.setExcelHeader(excelDataEntity);
      // Excel的正文
      this.setExcelBody(excelDataEntity, supplierMap, currMap);
      ExcelUtil.exportExcel(view, excelDataEntity);
    } catch (IOException e) {
      this.getView().showMessage(ResManager.loadKDString("导出失败。", "ScpHandCheckPlugin_15", "scm-scp-formplugin",
          (new Object[0])));
    }
  }
  
  /**
   * 设置导出的列 methodName:setColumn
   * 
   * @param excelDataEntity
   */
  protected void setColumn(ExcelDataEntity excelDataEntity) {
    // Columns come from the purchase summary entry metadata of scp_handcheck. "supplier" and
    // "curr" are appended as the last two columns even though they are not entry fields, because
    // getRowDataByIndex fills them from the maps.
    List<String> columnList = MetaDataUtil.getColumnKey("scp_handcheck", PUR_ENTRY_KEY);
    columnList.add("supplier");
    columnList.add("curr");
    excelDataEntity.setColumnKeyList(columnList);
  }
  
  /**
   * 
   * 设置头部 methodName:setExcelHeader
   * 
   * @param excelDataEntity
   * @throws IOException
   */
  protected void setExcelHeader(ExcelDataEntity excelDataEntity) throws IOException {
    List<String> columnTitle = this.getColumnTitle(excelDataEntity.getColumnKeyList());
    excelDataEntity.setExcelHeader(columnTitle);
  }
  
  /**
   * 
   * 获取字段标题 methodName:getColumnTitle
   * 
   * @param columnList
   * @return
   */
  private List<String> getColumnTitle(List<String> columnList) {
    List<String> columnTitleList = new ArrayList<>();
    IDataModel model = this.getModel();
    for (String column : columnList) {
      // Titles come from the display names of properties on the form's entity type. Keys not found
      // there fall back to fixed localized labels, and a key that matches neither gets no title at
      // all.
      DynamicProperty pro = (DynamicProperty) model.getDataEntityType().findProperty(column);
      if (pro != null) {
        columnTitleList.add(pro.getDisplayName().toString());
      } else {
        if ("supplier".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("供应商", "ScpHandCheckPlugin_16", "scm-scp-formplugin",
              (new Object[0])));
        } else if ("curr".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("币别", "ScpHandCheckPlugin_17", "scm-scp-formplugin",
              (new Object[0])));
        } else if ("materialname3".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("物料名称", "ScpHandCheckPlugin_18", "scm-scp-formplugin",
              (new Object[0])));
        } else if ("materialmodel3".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("规格型号", "ScpHandCheckPlugin_19", "scm-scp-formplugin",
              (new Object[0])));
        } else if ("basedatapropfield3".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("商品名称", "ScpHandCheckPlugin_20", "scm-scp-formplugin",
              (new Object[0])));
        } else if ("basedatapropfield1121".equals(column)) {
          columnTitleList.add(ResManager.loadKDString("商品规格型号", "ScpHandCheckPlugin_21", "scm-scp-formplugin",
              (new Object[0])));
        }
      }
    }
    return columnTitleList;
  }
  
  /**
   * 
   * 设置正文 methodName:setExcelBody
   * 
   * @param excelDataEntity
   * @param supplierMap
   *            供应商
   * @param currMap
   *            币别
   * @throws IOException
   */
  private void setExcelBody(ExcelDataEntity excelDataEntity, Map<String, String> supplierMap,
      Map<String, String> currMap) throws IOException {
    // Row 0 of the sheet holds the header, so detail row i is written to sheet row i + 1; for
    // example, the third detail row (i = 2) lands on sheet row 3.
    int rowCount = this.getModel().getEntryRowCount(PUR_ENTRY_KEY);
    List<String> columnKeyList = excelDataEntity.getColumnKeyList();
    for (int i = 0; i < rowCount; i++) {
      // 获取一行的数据
      List<String> rowData = this.getRowDataByIndex(columnKeyList, i, supplierMap, currMap);
      excelDataEntity.createRow(0, i + 1);
      excelDataEntity.setRowValue(0, rowData, i + 1);
    }
  }
  
  /**
   * 
   * 获取一行的数据 methodName:getRowDataByIndex
   * 
   * @param columnKeyList
   * @param i
   * @param supplierMap
   *            供应商
   * @param currMap
   *            币别
   * @return
   */
  private List<String> getRowDataByIndex(List<String> columnKeyList, int i, Map<String, String> supplierMap,
      Map<String, String> currMap) {
    
    List<String> rowData = new ArrayList<>();
    // Builds one string per column key, in the same order as the header, from row i of the
    // purchase summary entry.
    DynamicObject dyObj = this.getModel().getEntryRowEntity(PUR_ENTRY_KEY, i);
    for (String column : columnKeyList) {
      Object columnVal;
      // The list size before handling the column is saved so the padding step after the switch can
      // tell whether this column produced a cell.
      int cellCount = rowData.size();
      switch (column) {
        case "supplier":
          // 供应商
          String supplier = supplierMap.get(dyObj.getString("groupkey3"));
          rowData.add(supplier);
          break;
        case "curr":
          // 币别
          String curr = currMap.get(dyObj.getString("groupkey3"));
          rowData.add(curr);
          break;
        case "checkstatus3":
          // The stored status value is exported as its enum display name rather than the raw code.
          String checkStatus = CheckStatusEnum.NODIFFERENCE.fromVal(dyObj.getString("checkstatus3")).getName();
          rowData.add(checkStatus);
          break;
        case "material3":
          // The three material columns all read the referenced material3 object and export its
          // number, name and model number. A row without a material adds nothing here and is
          // padded below.
          columnVal = dyObj.get("material3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("number"));
          }
          break;
        case "materialname3":
          columnVal = dyObj.get("material3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("name"));
          }
          break;
        case "materialmodel3":
          columnVal = dyObj.get("material3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("modelnum"));
          }
          break;
        case "goods3":
          // The goods columns work the same way on goods3, exporting its number, name and model.
          columnVal = dyObj.get("goods3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("number"));
          }
          break;
        case "basedatapropfield3":
          columnVal = dyObj.get("goods3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("name"));
          }
          break;
        case "basedatapropfield1121":
          columnVal = dyObj.get("goods3");
          if (null != columnVal && columnVal instanceof DynamicObject) {
            rowData.add(((DynamicObject) columnVal).getString("model"));
          }
          break;
        default:
          // Generic formatting. A null value becomes an empty string and a reference becomes its
          // name. A BigDecimal equal to zero becomes blank, so 0.00 exports as "" while 12.5
          // exports as "12.5". Dates use yyyy-MM-dd, booleans become the localized yes/no strings,
          // and anything else goes through String.valueOf.
          Object val = "";
          columnVal = dyObj.get(column);
          if (columnVal == null) {
            val = "";
          } else if (null != columnVal && columnVal instanceof DynamicObject) {
            val = ((DynamicObject) columnVal).get("name");
          } else if (columnVal instanceof BigDecimal) {
            // 如果是数字才需要判断为零
            if (((BigDecimal) columnVal).compareTo(BigDecimal.ZERO) == 0) {
              val = "";
            } else {
              val = columnVal;
            }
          } else if (columnVal instanceof Date) {
            val = DateUtil.date2str((Date) columnVal, "yyyy-MM-dd");
          } else if (columnVal instanceof Boolean) {
            val = (Boolean) columnVal ? ResManager.loadKDString("是", "PurHandCheckPlugin_10", "scm-pur-formplugin",
                (new Object[0])) : ResManager.loadKDString("否", "PurHandCheckPlugin_11",
                "scm-pur-formplugin", (new Object[0]));
          } else {
            val = columnVal;
          }
          rowData.add(String.valueOf(val));
      }
      // 物料、商品为空时留空单元格，保持列对齐
      if (rowData.size() == cellCount) {
        rowData.add("");
      }
    }
    return rowData;
  }
  
  /**
   * @description 重新对账
   */
  public void openCheckCenter() {
    // Opens the check center with the current form's custom parameters, so it starts from the same
    // filter scope, and registers the "comfirmaction" close callback.
    FormShowParameter formParameter = this.getView().getFormShowParameter();
    Map<String, Object> customParams = formParameter.getCustomParams();
    FormShowParameter param = BillFormUtil.assembleShowDynamicFormParam("scp_checkcenter",
        customParams, new CloseCallBack(this, "comfirmaction"), ShowType.MainNewTabPage);
    this.getView().showForm(param);
  }
  
  @Override
  public void afterCreateNewData(EventObject e) {
    this.initData();
  }
  
  /**
   * 初始化页面数据
   */
  private void initData() {
    // Collects summary and detail rows across every period window. The sale detail list passed on
    // to buildCheckSumData is created empty here.
    List<DynamicObject> sumList = new ArrayList<>();
    List<DynamicObject> purDetailList = new ArrayList<>();
    List<DynamicObject> saleDetailList = new ArrayList<>();
    Map<String, Map<String, Object>> periodMap = this.getCheckPeriod();
    Map<String, Map<String, Object>> params = new HashMap<>(2);
    long startTime = System.currentTimeMillis();
    for (Map.Entry<String, Map<String, Object>> period : periodMap.entrySet()) {
      // The params map is reused for each period, so it is cleared first and holds only this
      // window's billdate bounds. buildCondition copies it into a fresh filter map through putAll.
      params.clear();
      params.put("billdate", period.getValue());
      // getCheck(true) builds a new strategy carrying the extension plugins' fields each period.
      // The returned map has a "sum" collection and a "detail" collection.
      Map<String, Object> purMap = this.getCheck(true).getData("scp_instock",
          this.buildCondition(params, "scp_instock"));
      DynamicObjectCollection purCheckSum = (DynamicObjectCollection) purMap.get("sum");
      // Detail rows are added only when the summary for that period is non-empty, so a period that
      // returns no summary contributes no detail either.
      if (null != purCheckSum && purCheckSum.size() > 0) {
        sumList.addAll(purCheckSum);
        DynamicObjectCollection purDetail = (DynamicObjectCollection) purMap.get("detail");
        purDetailList.addAll(purDetail);
      }
    }
    long endTime = System.currentTimeMillis();
    log.info("initData查询对账数据时长：" + (endTime - startTime));
    this.buildCheckSumData(sumList, purDetailList, saleDetailList, CHECKSUM_ENTRY_KEY);
  }
  
  /**
   * 
   * 获取对账期间
   * 
   * @return
   */
  private Map<String, Map<String, Object>> getCheckPeriod() {
    // Builds a map of period windows keyed "0", "1", …, where each value maps an operator ("<=",
    // ">=") to a date bound for billdate.
    long startTime = System.currentTimeMillis();
    Map<String, Map<String, Object>> periodMap = new HashMap<>();
    Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
    
    // 按入库日期
    Object byCheckDate = params.get(BYCHECKDATE);
    // In by-check-date mode, windows are produced backwards one month at a time from the default
    // end date until the earliest matching bill date is reached. For example, if the earliest bill
    // is exactly three months before the end date D, windows end at D, D-1 month and D-2 month
    // (keys "0" to "2"), and the loop stops because D-3 months is not after it.
    if (null != byCheckDate && Boolean.parseBoolean(byCheckDate.toString())) {
      Date earlyDate = this.getEarlyDate();
      Date nowDate = DateUtil.getPreviousNatureMonthDate(PERIOD);
      // With no matching scp_instock bill, earlyDate is null and the map stays empty. initData
      // then queries nothing and buildCheckSumData shows the no-data notice.
      if (null != earlyDate) {
        int index = 0;
        while (nowDate.compareTo(earlyDate) > 0) {
          Map<String, Object> billDateMap = new HashMap<>(2);
          billDateMap.put("<=", nowDate);
          // Each window runs from DateUtil.getDefaultPreviousMonthDate(nowDate) up to nowDate
          // inclusive.
          billDateMap.put(">=", DateUtil.getDefaultPreviousMonthDate(nowDate));
          nowDate = DateUtil.addMonth(nowDate, -1);
          periodMap.put(String.valueOf(index), billDateMap);
          index++;
        }
      }
    } else {
      // 按对账周期
      Object dateto = params.get("enddate");
      // Period mode yields a single window "0" from the enddate/startdate strings, parsed with the
      // pattern below. A missing parameter leaves that side open, and if both are missing the
      // billdate condition is an empty operator map.
      String pattern = "yyyy-MM-dd HH:mm:ss";
      Map<String, Object> billDateMap = new HashMap<>(2);
      if (null != dateto) {
        billDateMap.put("<=", DateUtil.string2date(dateto.toString(), pattern));
      }
      Object datefrom = params.get("startdate");
      if (null != datefrom) {
        billDateMap.put(">=", DateUtil.string2date(datefrom.toString(), pattern));
      }
      periodMap.put("0", billDateMap);
    }
    
    long endTime = System.currentTimeMillis();
    log.info("getPeriod 执行时长：" + (endTime - startTime));
    return periodMap;
  }
  
  /**
   * 
   * 获取收货入库最早的单据日期 methodName:getEarlyDate
   * 
   * @return
   */
  private Date getEarlyDate() {
    // Returns the billdate of the first scp_instock row under the base filter when ordered by
    // billdate with a limit of 1, or null when nothing matches.
    String selectFields = "id,billno,billdate";
    String orderBys = "billdate";
    DynamicObjectCollection cols = ORMUtil.queryDynamicObjectCollection("scp_instock",
        selectFields, this.buildCondition("scp_instock"), orderBys, 1);
    Date earlyDate = null;
    if (null != cols && cols.size() > 0) {
      earlyDate = (Date) cols.get(0).get("billdate");
    }
    return earlyDate;
  }
  
  /**
   * 
   * 生成公共的条件 methodName:buildCondition
   * 
   * @param params
   * @param entityKey
   * @return
   */
  private Map<String, Map<String, Object>> buildCondition(Map<String, Map<String, Object>> params, String entityKey) {
    // The base filter is built first and the caller's params are applied on top, so a key such as
    // "billdate" in params replaces any base entry with the same field name.
    Map<String, Map<String, Object>> filterMap = this.buildCondition(entityKey);
    filterMap.putAll(params);
    return filterMap;
  }
  
  /**
   * 
   * 生成公共的条件 methodName:buildCondition
   * 
   * @param entityKey
   * @return
   */
  private Map<String, Map<String, Object>> buildCondition(String entityKey) {
    // Builds the filter as field name -> (operator -> value). The "vmisettle" entry instead uses
    // the operator key "qfilter" to carry a prebuilt QFilter. Every condition reads its scope from
    // the form's custom parameters.
    Map<String, Map<String, Object>> filterMap = new HashMap<>();
    Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
    String settleorgKey = null;
    String supplierKey = null;
    // Purchase-side entities only take entry lines not yet used for check or invoice.
    if (entityKey.equals("pur_return") || entityKey.equals("pur_instock")
        || entityKey.equals("scp_instock")
        || entityKey.equals("scp_return")
        || entityKey.equals("pur_receipt")
        || entityKey.equals("scp_receipt")) {
      // 采购对账使用的数据：是否对票=否
      Map<String, Object> isCheckInvoiceMap = new HashMap<>(1);
      isCheckInvoiceMap.put("=", Boolean.FALSE);
      filterMap.put("materialentry.ischeckorinvoice", isCheckInvoiceMap);
    }
    // scp_instock also excludes bills whose writeoffflag is "1" and filters on the entry-level
    // settle org and settle supplier. scp_saloutstock filters on the head supplier and skips entry
    // lines whose check status is "B".
    if ("scp_instock".equals(entityKey)) {
      // 采购入库中未核销的才可以核对
      Map<String, Object> isNotWriteOffMap = new HashMap<>(1);
      isNotWriteOffMap.put("!=", "1");
      filterMap.put("writeoffflag", isNotWriteOffMap);
      // 结算信息
      settleorgKey = "materialentry.entrysettleorg";
      supplierKey = "materialentry.settlesup";
    } else if ("scp_saloutstock".equals(entityKey)) {
      settleorgKey = "materialentry.entrysettleorg";
      supplierKey = "supplier";
      // 分录对账状态不等于B
      Map<String, Object> entryCheckStatusMap = new HashMap<>(1);
      entryCheckStatusMap.put("!=", "B");
      filterMap.put("materialentry.checkstatus", entryCheckStatusMap);
    }
    // 汇总表核对数量<=0
    Map<String, Object> qtyMap = new HashMap<>(1);
    qtyMap.put("<=", BigDecimal.ZERO);
    filterMap.put("materialentry.sumcheckqty", qtyMap);
    // 供应商
    String supplierscope = (String) params.get("supplier");
    if (null != supplierscope && !supplierscope.isEmpty()) {
      Map<String, Object> supplierMap = new HashMap<>(1);
      supplierMap.put("in", Arrays.stream(supplierscope.split(",")).map(s -> Long.parseLong(s.trim())).collect(Collectors.toSet()).toArray());
      filterMap.put(supplierKey, supplierMap);
    } else {
      List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
      Map<String, Object> supplierMap = new HashMap<>(1);
      supplierMap.put("in", supplierList);
      filterMap.put(supplierKey, supplierMap);
    }
    // 结算组织
    Object org = params.get("settleorg");
    // An explicit settle org scope is parsed the same way as suppliers.
    if (null != org) {
      String settleorgscope = (String) org;
      if (null != settleorgscope && !settleorgscope.isEmpty()) {
        Map<String, Object> settleOrgScopeMap = new HashMap<>(1);
        settleOrgScopeMap.put("in", Arrays.stream(settleorgscope.split(",")).map(s -> Long.parseLong(s.trim())).collect(Collectors.toSet()).toArray());
        filterMap.put(settleorgKey, settleOrgScopeMap);
      }
    }
    // 结算组织没有指定的获取用户所拥有的有结算权限的组织
    if (!filterMap.containsKey(settleorgKey)) {
      List<Long> permissionOrgs = OrgUtil.getHasSettlePermissionOrgs(entityKey);
      Map<String, Object> orgsMap = new HashMap<>(1);
      orgsMap.put("in", permissionOrgs);
      filterMap.put(settleorgKey, orgsMap);
    }
    // 接收组织
    Object recorg = params.get("rcvorg");
    // The receiving org scope filters the head "org" field; when none is given, the user's
    // permitted orgs for this entity are used instead.
    if (null != recorg) {
      String rcvOrgscope = (String) recorg;
      if (null != rcvOrgscope && !rcvOrgscope.isEmpty()) {
        Map<String, Object> rcvOrgScopeMap = new HashMap<>(1);
        rcvOrgScopeMap.put("in", Arrays.stream(rcvOrgscope.split(",")).map(s -> Long.parseLong(s.trim())).collect(Collectors.toSet()).toArray());
        filterMap.put("org", rcvOrgScopeMap);
      }
    }
    // 未指定接收组织时获取用户所拥有的权限组织
    if (!filterMap.containsKey("org")) {
      List<Long> permissionOrgs = OrgUtil.getUserHasPermissionOrgs(entityKey);
      Map<String, Object> orgsMap = new HashMap<>(1);
      orgsMap.put("in", permissionOrgs);
      filterMap.put("org", orgsMap);
    }
    // 物料分组
    String materielGroup = (String) params.get("materialgroup");
    // Material groups are expanded to their materials through MaterialUtil, and the filter then
    // applies to the entry material.
    if (null != materielGroup && !materielGroup.isEmpty()) {
      Map<String, Object> materialMap = new HashMap<>(1);
      materialMap.put("in", MaterialUtil.getMaterialByGroup(Arrays.stream(materielGroup.split(",")).map(s -> Long.parseLong(s.trim())).collect(Collectors.toSet()).toArray()));
      filterMap.put("materialentry.material", materialMap);
    }
    
    Map<String, Object> statusMap = new HashMap<>(1);
    // Only bills in the audited status are reconciled.
    statusMap.put("=", BillStatusEnum.AUDIT.getVal());
    filterMap.put("billstatus", statusMap);
    
    Map<String, Object> vmiMap = new HashMap<>(1);
    // VMI\组送代销
    Set<Long> biztypeSet = new HashSet<>(2);
    biztypeSet.add(InitDataConstant.BUSINESSTYPE_REVMI_ID);
    biztypeSet.add(InitDataConstant.BUSINESSTYPE_VMI_ID);
    QFilter qfilter = new QFilter("businesstype", "not in", biztypeSet);
    QFilter vmisettleFilter = new QFilter("businesstype", "in", biztypeSet).and(new QFilter("vmisettle", "=", "1"));
    qfilter.or(vmisettleFilter);
    vmiMap.put("qfilter", qfilter);
    filterMap.put("vmisettle", vmiMap);
    
    // Extension plugins run last, so a field name they return replaces the default condition for
    // that field; a plugin returning "billstatus", for example, overrides the audited-only rule.
    List<IScpHandCheckSupport> handCheckPlugins = getExtendPlugin();
    if (handCheckPlugins != null && !handCheckPlugins.isEmpty()) {
      handCheckPlugins.forEach(t -> {
        Map<String, Map<String, Object>> tempParams = t.getFilterMap(params, entityKey);
        if (tempParams != null && !tempParams.isEmpty()) {
          filterMap.putAll(tempParams);
        }
      });
    }
    return filterMap;
  }
  
  /**
   * 
   * 构建对账汇总页面 methodName:buildCheckSumData
   * 
   * @param sumList
   */
  private void buildCheckSumData(List<DynamicObject> sumList, List<DynamicObject> purDetailList,
      List<DynamicObject> saleDetailList, String entryKey) {
    // Fills the summary entry given by entryKey and the full detail entry, then sets the header
    // counters. With no summary rows it clears the page and shows a no-data error.
    LowTimer timer = new LowTimer();
    // The header end date text is set before the empty check, so it is refreshed even when there
    // is no data.
    this.buildHeadEndDate();
    IFormView view = this.getView();
    if (sumList != null && sumList.size() != 0) {
      String[] groupBys = this.getCheckGroups();
      
      IDataModel model = this.getModel();
      // The org sidebar and the target entry are emptied before refilling, so rows from an earlier
      // query never mix with the new ones.
      model.deleteEntryData(ORG_ENTRY_KEY);
      int i = 0;
      String purSumGroupKey = null;
      // 清除之前的数据
      model.deleteEntryData(entryKey);
      
      EntryGrid entryGrid = (EntryGrid) view.getControl(entryKey);
      // 采购汇总表与物料明细一致
      List<String> properties = DynamicObjectUtil
          .getEntryentityProperties(model.getEntryEntity(entryKey).getDynamicObjectType());
      
      // Each summary row gets a new entry row, which is selected in the grid. Its flattened fields
      // are copied only where the entry has a property of the same name, so extra keys in the
      // query result are ignored.
      for (DynamicObject dynamicObject : sumList) {
        model.createNewEntryRow(entryKey);
        entryGrid.selectRows(i);
        Map<String, Object> purCheckMap = DynamicObjectUtil.plainObject2Map(dynamicObject);
        // If flattening fails, the rebuild stops here and returns with only the rows created so
        // far.
        if (purCheckMap == null) {
          log.info("将扁平化后的对象转换为map对象失败");
          return;
        }
        purSumGroupKey = this.getGroupKey(dynamicObject, groupBys);
        // 给对应的分录行赋值
        for (Map.Entry<String, Object> entry : purCheckMap.entrySet()) {
          // 包含该字段才进行赋值
          if (properties.contains(entry.getKey())) {
            model.setValue(entry.getKey(), entry.getValue(), i);
          }
        }
        
        // checkperiod holds "end:start" or just "end", separated by a colon. "A:B" therefore sets
        // dateto = A and datefrom = B, while "A" sets only dateto and leaves datefrom null.
        Object checkPeriod = purCheckMap.get("checkperiod");
        if (null != checkPeriod) {
          Object[] checkDates = CommonUtil.str2objs(checkPeriod.toString(), ":");
          Object dateFrom = null;
          Object dateTo = null;
          if (checkDates.length > 1) {
            dateFrom = checkDates[1];
            dateTo = checkDates[0];
          } else {
            // 只有对账结束日期
            dateTo = checkDates[0];
          }
          model.setValue("datefrom",
              DateUtil.string2date(null == dateFrom ? null : dateFrom.toString(), "yyyy-MM-dd"), i);
          model.setValue("dateto", DateUtil.string2date(null == dateTo ? null : dateTo.toString(), "yyyy-MM-dd"), i);
        }
        
        // The group key built from the strategy's group fields is stored on the row; detail rows
        // built later carry the same key so clicks can find them.
        model.setValue(GROUPKEY, purSumGroupKey, i);
        i++;
      }
      
      // Match mode applies unless the custom parameter "unMatch" is present with any value.
      boolean isMatch = this.isMatch();
      if (isMatch) {
        // The detail rows' entry ids are used to load relation data, which buildMatchData indexes
        // by srcentryid to find the matched quantities.
        List<String> entryIdList = DynamicObjectUtil.getProVal2List(purDetailList.toArray(new DynamicObject[0]),
            "entryid");
        // 查询关联数据
        DynamicObjectCollection relationDatas = CheckRelationUtil.getRelationData(entryIdList);
        log.info("构造关联匹配数据时长：" + timer.msValue());
        timer.reset();
        // 匹配关联关系
        this.buildMatchData(purDetailList, relationDatas, ALL_PUR_ENTRY_KEY, ALL_PUR_ENTRY_SUFFIX);
        
        log.info("构造匹配数据时长1：" + timer.msValue());
        timer.reset();
      } else {
        this.buildUnMatchData(purDetailList, ALL_PUR_ENTRY_KEY, ALL_PUR_ENTRY_SUFFIX);
        log.info("构造匹配数据时长2：" + timer.msValue());
        timer.reset();
      }
      
      // Called after the detail entry has been filled in both modes, so it works on the final
      // detail rows.
      BatchCheckUtil.fillMatchData(model, ALL_PUR_ENTRY_KEY, ALL_PUR_ENTRY_SUFFIX, true);
      
      // The difference totals are computed only in match mode; in unmatched mode every summary row
      // is instead marked as having no difference.
      if (isMatch) {
        this.buildDiffSumData();
      } else {
        this.setUndiffStatus(entryKey);
      }
      
      // 处理虚拟数据
      HandCheckUtil.buildVirtualData(model, "scp_instock", ALL_PUR_ENTRY_KEY);
      HandCheckUtil.buildVirtualData(model, "scp_return", ALL_PUR_ENTRY_KEY);
      
      // The header's bill count and total amount come from the raw detail list, not from the entry
      // rows.
      this.buildCheckSumData(purDetailList);
      this.setStatusColumnFontColor(entryKey, "");
      // 清除采购汇总的选中数据
      this.clearStatus(CHECKSUM_ENTRY_KEY);
      this.clearStatus(PUR_ENTRY_KEY);
      log.info("buildCheckData 构造数据执行时长：" + timer.msValue());
    } else {
      // 如果为空则将原来的数据清空
      this.clearData();
      view.updateView();
      view.showErrorNotification(ResManager.loadKDString("对不起，暂无相关数据。", "ScpHandCheckPlugin_1", "scm-scp-formplugin",
          new Object[0]));
    }
  }
  
  /**
   * 
   * methodName:buildMatchData 根据关联数据构造对账明细分录
   * 
   * @param purDetailList
   * @param relationDatas
   * @param entryKey
   * @param suffix
   */
  protected void buildMatchData(List<DynamicObject> purDetailList, DynamicObjectCollection relationDatas,
      String entryKey, String suffix) {
    
    // Writes one full-detail row per source detail, comparing each detail's quantity with the
    // quantity found in the relation data.
    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
    if (purDetailList == null || purDetailList.size() == 0) {
      return;
    }
    // 清除之前的数据
    model.deleteEntryData(entryKey);
    
    int i = 0;
    String groupKey = null;
    String materialGroupKey = null;
    // 汇总字段的key
    String groupKeys[] = this.getCheckGroups();
    // 物料字段key
    String materialGroupKeys[] = this.getMaterialGroups();
    TableValueSetter ts = new TableValueSetter();
    // Field names are taken from the first detail row and assumed for all rows. A key is copied
    // when the entry has a field named key + suffix, so "qty" fills "qty4".
    Map<String, String> keyMap = DynamicObjectUtil.getDynamicObjectKeyMap(purDetailList.get(0));
    // 采购汇总表同采购对账明细一致
    List<String> propertiesentity = DynamicObjectUtil
        .getEntryentityProperties(model.getEntryEntity(entryKey).getDynamicObjectType());
    // The capacity is sized for the default load factor so the map does not rehash while being
    // filled.
    Map<String, String> propertiesMap = new HashMap<>((int) (propertiesentity.size() / 0.75));
    for (String property : propertiesentity) {
      propertiesMap.put(property, property);
    }
    // 明细分录对账信息处理
    OrderCheckUtil.GroupDataInfo groupData = null;
    // Without relation data, matchQty stays zero for every row, so any row with a nonzero quantity
    // is marked as a difference.
    if (relationDatas != null) {
      groupData = new OrderCheckUtil.GroupDataInfo(relationDatas, "srcentryid");
    }
    
    for (DynamicObject detail : purDetailList) {
      if (null == detail) {
        continue;
      }
      // 汇总分组key
      groupKey = this.getGroupKey(detail, groupKeys);
      // 物料明细分录的分组key
      materialGroupKey = this.getGroupKey(detail, materialGroupKeys);
      // 赋值相同字段的信息
      for (String key : keyMap.keySet()) {
        if (null == propertiesMap.get(key + suffix)) {
          continue;
        }
        ts.set(key + suffix, detail.get(key), i);
      }
      
      String srcEntryId = detail.getString("entryid");
      BigDecimal matchQty = BigDecimal.ZERO;
      if (groupData != null) {
        matchQty = groupData.getQty("srcentryid", srcEntryId, "qty");
      }
      // A negative (return) quantity flips the sign of the matched quantity before comparing. For
      // qty -5 with a relation quantity of 5, matchQty becomes -5, the difference is 0 and the row
      // has no difference.
      BigDecimal qty = detail.getBigDecimal("qty");
      if (qty.compareTo(BigDecimal.ZERO) < 0) {
        matchQty = matchQty.multiply(new BigDecimal("-1"));
      }
      
      // 对账汇总物料名称取值，优先取物料信息，否则取原值
      if (StringUtils.isNotEmpty(detail.getString("materialname"))) {
        ts.set("materialname" + suffix, detail.getString("materialname"), i);
      } else {
        ts.set("materialname" + suffix, detail.getString("materialnameold"), i);
      }
      // 物料对账汇总赋值处理
      // 发票总数量
      ts.set("outqty" + suffix, matchQty, i);
      // 确认总数量
      ts.set("cfmqty" + suffix, matchQty, i);
      // 差异发票数量
      ts.set("diffqty" + suffix, matchQty.subtract(qty), i);
      
      // 关联对账单据号
      String matchDetail = "";
      if (groupData != null) {
        matchDetail = groupData.getBillNoAndQty(srcEntryId, "billno", "salQty");
      }
      // The matched bill list is cut to its first 255 characters before it is stored.
      if (matchDetail != null && matchDetail.length() > 255) {
        matchDetail = matchDetail.substring(0, 255);
      }
      ts.set("matchdetail" + suffix, matchDetail, i);
      // 销售单号
      String sendBillNo = "";
      if (groupData != null) {
        sendBillNo = groupData.getBillNo(srcEntryId, "billno");
      }
      if (sendBillNo != null && sendBillNo.length() > 255) {
        sendBillNo = sendBillNo.substring(0, 255);
      }
      ts.set("outbillno" + suffix, sendBillNo, i);
      
      // 核对状态
      if (matchQty.compareTo(qty) == 0) {
        ts.set("checkstatus" + suffix, CheckStatusEnum.NODIFFERENCE.getVal(), i);
      } else {
        ts.set("checkstatus" + suffix, CheckStatusEnum.DIFFERENCE.getVal(), i);
      }
      
      this.recalTaxAmount(ts, detail, qty, matchQty, suffix, i);
      ts.set("groupkey" + suffix, groupKey, i);
      ts.set("materialgroupkey" + suffix, materialGroupKey, i);
      i++;
    }
    // Rows are collected in the TableValueSetter first and created in one batch call inside
    // beginInit/endInit.
    model.beginInit();
    model.batchCreateNewEntryRow(entryKey, ts);
    model.endInit();
    
  }
  
  /**
   * Sets the out, confirmed and difference amounts for row index. When the quantities are equal,
   * the detail taxamount is kept and the difference is zero. Otherwise the amount is recomputed
   * for the matched quantity from the tax price and discount rate. For taxamount 100, qty 10 and
   * matchQty 8, a recomputed amount of 80 gives diffamt -20 and sets out and confirmed amounts to
   * 80.
   */
  private void recalTaxAmount(TableValueSetter ts, DynamicObject detail, BigDecimal qty, BigDecimal matchQty,
      String suffix, int index) {
    // 重新计算赋值后的金额相关字段
    BigDecimal taxAmount = BigDecimal.ZERO;
    BigDecimal diffAmount = BigDecimal.ZERO;
    // 采购对账总金额
    taxAmount = detail.getBigDecimal("taxamount");
    if (qty.compareTo(matchQty) != 0) {
      // 明细数量与汇总数量不一致，重新计算汇总金额
      // 税价精度
      int amtPrecision = 6;
      int pricePrecision = 6;
      // The precisions default to 6 and are replaced only by positive values stored on the detail.
      if (detail.getInt("amtprecision") > 0) {
        amtPrecision = detail.getInt("amtprecision");
      }
      if (detail.getInt("priceprecision") > 0) {
        pricePrecision = detail.getInt("priceprecision");
      }
      BigDecimal taxPrice = detail.getBigDecimal("taxprice");
      // The tax price is rounded HALF_UP to the price precision before the amount calculation.
      taxPrice = taxPrice.setScale(pricePrecision, RoundingMode.HALF_UP);
      BigDecimal dcRate = detail.getBigDecimal("dctrate");
      BigDecimal matchAmount = CalculateUtils.calTaxAmountByDiscountPercent(matchQty, taxPrice, dcRate, amtPrecision);
      diffAmount = matchAmount.subtract(taxAmount);
      taxAmount = matchAmount;
    }
    ts.set("outtaxamount" + suffix, taxAmount, index);
    ts.set("cfmamt" + suffix, taxAmount, index);
    ts.set("diffamt" + suffix, diffAmount, index);
  }
  
  /**
   * 构造头部对账截止日期
   */
  private void buildHeadEndDate() {
    // Shows the enddate parameter as given. Without it, the header shows the same default end date
    // getCheckPeriod uses, formatted as yyyy-MM-dd HH:mm:ss.
    FormShowParameter params = this.getView().getFormShowParameter();
    String endDate = (String) params.getCustomParam("enddate");
    if (null == endDate) {
      Date nowDate = DateUtil.getPreviousNatureMonthDate(PERIOD);
      endDate = DateUtil.date2str(nowDate, "yyyy-MM-dd HH:mm:ss");
    }
    this.getModel().setValue("enddatetext",
        MessageFormat.format(ResManager.loadKDString("对账截止日期：{0}", "ScpHandCheckPlugin_2", "scm-scp-formplugin",
            (new Object[0])), endDate));
  }
  
  /**
   * 
   * 根据采购对账明细汇总，并填充采购对账汇总信息 methodName:buildCheckSumData
   * 
   * @param purDetail
   */
  private void buildCheckSumData(List<DynamicObject> purDetail) {
    // Counts distinct bill numbers and sums taxamount over the detail rows; bills A, A and B with
    // 100, 50 and 30 give becheckedbill 2 and sumamount 180.
    Set<String> billNoSet = new HashSet<>((int) (purDetail.size() / 0.75));
    BigDecimal sumTaxAmount = BigDecimal.ZERO;
    for (DynamicObject detail : purDetail) {
      billNoSet.add(detail.getString("billno"));
      sumTaxAmount = sumTaxAmount.add(detail.getBigDecimal("taxamount"));
    }
    IDataModel model = this.getModel();
    // 涉及采购人员对账单据
    model.setValue("becheckedbill", billNoSet.size());
    // 采购对账总金额
    model.setValue("sumamount", sumTaxAmount);
  }
  
  /**
   * 构建对账差异汇总数据
   */
  private void buildDiffSumData() {
    // Reads the filled detail entry and counts distinct bill numbers and sums diffamt4 over every
    // row whose status is not the no-difference value.
    IDataModel model = this.getModel();
    Set<String> billNoSet = new HashSet<>();
    BigDecimal sumDiffTaxAmount = BigDecimal.ZERO;
    DynamicObjectCollection purDetailCols = model.getEntryEntity(ALL_PUR_ENTRY_KEY);
    for (DynamicObject purDetailCol : purDetailCols) {
      String checkStatus = purDetailCol.getString("checkstatus4");
      if (CheckStatusEnum.NODIFFERENCE.getVal().equals(checkStatus)) {
        continue;
      }
      billNoSet.add(purDetailCol.getString("billno4"));
      sumDiffTaxAmount = sumDiffTaxAmount.add(purDetailCol.getBigDecimal("diffamt4"));
    }
    // 涉及供应商对账单据
    model.setValue("exceptionbill", billNoSet.size());
    // 差异对账总金额
    model.setValue("sumdiffamount", sumDiffTaxAmount);
  }
  
  /**
   * 构造左侧组织信息 methodName:buildLeftOrgData
   * 
   * @param entryKey
   * @param suffix
   * @param sumKey
   */
  protected void buildLeftOrgData(String entryKey, String suffix, String sumKey) {
    
    // Rebuilds the org sidebar by grouping the rows of entryKey on the org field sumKey + suffix
    // (invorg3 when called from a row click) and totalling their taxamount field. Rows without an
    // org are skipped. The sidebar order follows HashMap iteration, not the source order.
    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
    // 清空之前的组织分录
    model.deleteEntryData(ORG_ENTRY_KEY);
    // 获取核对结果表单体
    DynamicObjectCollection checkSumCols = model.getEntryEntity(entryKey);
    Map<String, OrgSumInfo> orgSumMap = new HashMap<>();
    OrgSumInfo sumInfo = null;
    for (DynamicObject checkSumCol : checkSumCols) {
      // 汇总组织
      DynamicObject settleOrg = checkSumCol.getDynamicObject(sumKey + suffix);
      if (null == settleOrg) {
        continue;
      }
      // 核对结果总金额
      BigDecimal taxAmount = checkSumCol.getBigDecimal("taxamount" + suffix);
      String orgId = settleOrg.getPkValue().toString();
      sumInfo = orgSumMap.get(orgId);
      // The first row of an org sets the starting total; later rows of the same org are added to
      // it.
      if (null == sumInfo) {
        sumInfo = new OrgSumInfo();
        sumInfo.setOrg(settleOrg);
        sumInfo.setSumTaxAmount(taxAmount);
      } else {
        sumInfo.addSumTaxAmount(taxAmount);
      }
      orgSumMap.put(orgId, sumInfo);
    }
    
    // 填充组织分录
    TableValueSetter ts = new TableValueSetter();
    int index = 0;
    for (Map.Entry<String, OrgSumInfo> data : orgSumMap.entrySet()) {
      ts.set("org", data.getValue().getOrg().getPkValue(), index);
      ts.set("orgsumamount", data.getValue().getSumTaxAmount(), index);
      index++;
    }
    model.batchCreateNewEntryRow(ORG_ENTRY_KEY, ts);
    
  }
  
  /**
   * methodName : setStatusColumnFontColor
   * description : 设置单据状态列的字体颜色
   * @param entryKey
   * @param suffix
   */
  protected void setStatusColumnFontColor(String entryKey, String suffix) {
    // Colours the status cell of each row of entryKey: red for the difference value and green for
    // any other value, empty included.
    EntryGrid grid = (EntryGrid) this.getControl(entryKey);
    IDataModel model = this.getModel();
    DynamicObjectCollection col = model.getEntryEntity(entryKey);
    List<CellStyle> cellStyles = new ArrayList<>(col.size());
    // 遍历并赋予状态颜色
    int i = 0;
    for (DynamicObject rowEntity : col) {
      String checkStatus = rowEntity.getString("checkstatus" + suffix);
      String color = "#000000";// 默认为黑色
      if (CheckStatusEnum.DIFFERENCE.getVal().equals(checkStatus)) {// 有差异
        color = "#ff0000";
      } else {// 无差异
        color = "#00bf5f";
      }
      CellStyle cs = new CellStyle();
      cs.setForeColor(color);
      cs.setRow(i);
      cs.setFieldKey("checkstatus" + suffix);
      cellStyles.add(cs);
      i++;
    }
    grid.setCellStyle(cellStyles);
  }
  
  /**
   * Per-generation state: confirmed quantity and amount by source entry id, source entry and bill
   * ids by source bill type, and bill ids with negative quantities. createEntryBySuffix fills it
   * while building bills, and writeBackSrcBill reads it after saving.
   */
  private Map<Long, BigDecimal> confirmQtyMap = new HashMap<>();
  private Map<Long, BigDecimal> confirmAmtMap = new HashMap<>();
  private Map<String, List<Long>> billType_entryIdMap = new HashMap<>();
  private Map<String, List<Long>> billType_billIdMap = new HashMap<>();
  private List<Long> negativeBillIdList = new ArrayList<>(1024);
  
  /**
   * 生成对账单并打开对账单页面
   */
  private void createCheckBill() {
    // 只回写本次生成的对账单分录
    confirmQtyMap.clear();
    confirmAmtMap.clear();
    billType_entryIdMap.clear();
    billType_billIdMap.clear();
    negativeBillIdList.clear();
    IDataModel model = this.getModel();
    IFormView view = this.getView();
    EntryGrid grid = (EntryGrid) view.getControl(CHECKSUM_ENTRY_KEY);
    // The selected summary rows decide which groups get a bill; the selected purchase summary rows
    // decide which lines go into each bill.
    int[] selectIndex = grid.getSelectRows();
    if (selectIndex.length == 0) {
      view.showMessage(ResManager.loadKDString("没有可以生成对账单的数据，请选择明细分录。", "ScpHandCheckPlugin_3",
          "scm-scp-formplugin", new Object[0]));
    }
    // 勾选的汇总行
    List<DynamicObject> selectRows = new ArrayList<>(selectIndex.length);
    for (int i = 0; i < selectIndex.length; i++) {
      selectRows.add(model.getEntryRowEntity(CHECKSUM_ENTRY_KEY, selectIndex[i]));
    }
    // 勾选行所对应的对账单
    List<DynamicObject> checkDynamicList = new ArrayList<>(selectRows.size());
    
    // 获取勾选的采购汇总分录中的数据
    List<DynamicObject> purObjs = DynamicFormUtil.getSelectedData(view, model, PUR_ENTRY_KEY);
    Map<String, Object> verifyRowMessage = HandCheckUtil.getVerifyRowMessage(purObjs, PUR_ENTRY_SUFFIX);
    // A failed row check from HandCheckUtil ("succed" false) shows its message and stops before
    // any bill is built.
    if (verifyRowMessage != null && !(Boolean) verifyRowMessage.get("succed")) {
      this.getView().showMessage(verifyRowMessage.get("message").toString());
      return;
    }
    // 判断行是否符合要求
    if (!this.isValideRow(purObjs)) {
      return;
    }
    // 明细数据根据GROUPKEY的信息进行分组
    Map<String, List<DynamicObject>> groupKey_purObjsMap = new HashMap<>((int) (purObjs.size() / 0.75));
    // 需要提交的对账单id
    Set<Object> submitIdSet = new HashSet<Object>(1024);
    for (DynamicObject col : purObjs) {
      
      String groupKey = col.getString("groupkey3");
      List<DynamicObject> purObjsList = groupKey_purObjsMap.get(groupKey);
      if (null == purObjsList) {
        purObjsList = new ArrayList<DynamicObject>();
      }
      purObjsList.add(col);
      groupKey_purObjsMap.put(groupKey, purObjsList);
    }
    // 需要加锁的供应商
    Set<String> supplieridSet = new HashSet<>();
    List<IScpHandCheckSupport> handCheckPlugins = getExtendPlugin();
    // A selected summary row becomes a bill only when at least one selected detail row shares its
    // group key; other rows are skipped.
    for (DynamicObject checkSum : selectRows) {
      if (null == checkSum) {
        continue;
      }
      // 勾选行的分组key
      String checkGroupKey = checkSum.get("groupkey").toString();
      
      List<DynamicObject> selectDetailObjs = groupKey_purObjsMap.get(checkGroupKey);
      if (null == selectDetailObjs || selectDetailObjs.size() == 0) {
        continue;
      }
      DynamicObject billObj = this.createCheckBillHead(checkSum);
      // 生成采购对账单明细
      this.createCheckBillEntryByEntryKey(billObj, selectDetailObjs, checkGroupKey, "entryentity1", handCheckPlugins);
      // 生成手工对账明细
      this.createCheckBillEntryByEntryKey(billObj, selectDetailObjs, checkGroupKey, "materialentry",
          null);
      
      // Only bills whose entry-based total is above zero are submitted later; the rest are saved
      // and left unsubmitted.
      BigDecimal sumAmount = billObj.getBigDecimal("sumtaxamount");
      if (sumAmount.compareTo(BigDecimal.ZERO) > 0) {
        submitIdSet.add(billObj.get("id"));
      }
      checkDynamicList.add(billObj);
      if (checkSum.get("supplier") != null && checkSum.get("supplier") instanceof DynamicObject) {
        supplieridSet.add(((DynamicObject) checkSum.get("supplier")).getPkValue().toString());
      }
    }
    if (checkDynamicList.size() > 0) {
      Set<String> sucessSupplieridSet = new HashSet<String>();
      try {
        // Every supplier of the new bills must be marked. If even one is already marked by another
        // generation, nothing is saved, and the finally block removes only the markers this call
        // set.
        sucessSupplieridSet = this.lockedData(supplieridSet);
        // 有供应商正在生成对账单时提示
        if (sucessSupplieridSet.size() < supplieridSet.size()) {
          view.showMessage(ResManager.loadKDString("所选择的单据有人正在生成对账单，请稍后刷新页面再重新生成。", "ScpHandCheckPlugin_10",
              "scm-scp-formplugin", new Object[0]));
          return;
        }
        
        // Any failure, or a result without bill numbers, shows the save errors and stops before
        // any write-back.
        OperationResult opResult = SaveServiceHelper.saveOperate("scp_check",
            checkDynamicList.toArray(new DynamicObject[0]), null);
        if (null == opResult.getBillNos() || !opResult.isSuccess()) {
          this.getView().showMessage(
              ResManager.loadKDString("生成对账单失败", "ScpHandCheckPlugin_11", "scm-scp-formplugin", new Object[0]),
              opResult.getMessage()
                  + ExceptionUtil.getErrorInfoDetails(opResult.getAllErrorOrValidateInfo()),
              MessageTypes.Default);
          return;
        }
        // 按源单类型回写源单据
        for (Map.Entry<String, List<Long>> billType : billType_entryIdMap.entrySet()) {
          String entityKey = billType.getKey();
          BatchCheckUtil.writeBackSrcBill(entityKey, billType_billIdMap.get(entityKey), billType.getValue(),
              confirmQtyMap, confirmAmtMap, "audit", negativeBillIdList);
        }
        
        this.updateOrderCheckData(checkDynamicList);
        if (!submitIdSet.isEmpty()) {
          OperateOption option = OperateOption.create();
          option.setVariableValue("isStrict", String.valueOf(false));
          option.setVariableValue("ishasright", String.valueOf(true));
          option.setVariableValue("wf", String.valueOf(false));
          // Submission runs with the isStrict, ishasright and wf variables set as below; if it
          // fails, the details are logged and shown, and every bill in the submit set is deleted
          // again.
          OperationResult submitResult = OperationServiceHelper.executeOperate("submit",
              "scp_check",
              submitIdSet.toArray(), option);
          if (!submitResult.isSuccess()) {
            log.info("createCheckBill:"
                + ExceptionUtil.getErrorInfoDetails(submitResult.getAllErrorOrValidateInfo()));
            this.getView().showMessage(
                ResManager.loadKDString("Sorry，生成对账单失败，请看详情", "ScpOrderCheckPushPlugin_5", "scm-scp-formplugin",
                    new Object[0]),
                submitResult.getMessage()
                    + ExceptionUtil.getErrorInfoDetails(submitResult.getAllErrorOrValidateInfo()),
                MessageTypes.Default);
            // 提交失败后，删除这些单据
            OperationServiceHelper.executeOperate("delete", "scp_check", submitIdSet.toArray(),
                option);
            return;
          }
        }
        // The saved bills are reloaded by their successful ids so the open step has their ids and
        // numbers. The page is rebuilt before the bills are opened.
        DynamicObject[] objs = BusinessDataServiceHelper.load("scp_check",
            "id,billno", new QFilter[] { new QFilter("id", "in", opResult.getSuccessPkIds()) });
        
        this.resetCheckData();
        
        this.openCheckPage(objs);
      } finally {
        this.clearLockedData(sucessSupplieridSet);
      }
      return;
    }
    // Reached when no selected summary row had matching selected detail rows, so no bill was
    // built.
    view.showMessage(ResManager.loadKDString("没有可以生成对账单的数据，请选择明细分录。", "ScpHandCheckPlugin_3",
        "scm-scp-formplugin", new Object[0]));
  }
  
  /**
   * Rebuilds the page after generation and keeps the user's selection. Group keys of the selected
   * summary rows are saved first, the data is reloaded, and rows with the same keys are selected
   * again. entryRowClick is fired for them so the purchase summary is refilled.
   */
  private void resetCheckData() {
    EntryGrid sumGrid = (EntryGrid) this.getControl(CHECKSUM_ENTRY_KEY);
    // 重新查询之前选中的值
    Set<String> selectedGroupKeys = new HashSet<>(1024);
    int[] selectRows = sumGrid.getSelectRows();
    for (int index = 0; index < selectRows.length; index++) {
      selectedGroupKeys
          .add(this.getModel().getEntryRowEntity(CHECKSUM_ENTRY_KEY, selectRows[index]).getString(GROUPKEY));
    }
    this.initData();
    this.getView().updateView(CHECKSUM_ENTRY_KEY);
    sumGrid = (EntryGrid) this.getControl(CHECKSUM_ENTRY_KEY);
    // 根据主页面的采购汇总表来进行相应的选中
    DynamicObjectCollection checkSum = this.getModel().getEntryEntity(CHECKSUM_ENTRY_KEY);
    List<Integer> newSelectRows = new ArrayList<>(selectedGroupKeys.size());
    for (int indexRow = 0; indexRow < checkSum.size(); indexRow++) {
      if (selectedGroupKeys.contains(checkSum.get(indexRow).getString(GROUPKEY))) {
        newSelectRows.add(indexRow);
      }
    }
    for (int s : newSelectRows) {
      sumGrid.selectRows(s);
      sumGrid.entryRowClick(s);
    }
    this.getView().updateView(PUR_ENTRY_KEY);
  }
  
  private void clearLockedData(Set<String> sucessSupplieridSet) {
    for (String supplierid : sucessSupplieridSet) {
      cache.remove(supplierid + "_scm_handcheck");
    }
  }
  
  /**
   * 
   * 供应商加锁 methodName:lockedData
   * 
   * @param supplieridSet
   * @return
   */
  protected Set<String> lockedData(Set<String> supplieridSet) {
    // Returns the suppliers this call managed to mark. For each id it takes a distributed lock,
    // waiting up to 50000 ms, and inside the lock it sets the cache marker only if it is absent.
    // If two users generate for supplier S, the first sets the marker; the second finds it and S
    // is missing from its result.
    Set<String> sucessSupplieridSet = new HashSet<String>();
    for (String supplierid : supplieridSet) {
      DLock lock = DLock.create(supplierid).fastMode();
      // A supplier whose lock cannot be created is skipped without a marker, so it is left out of
      // the returned set.
      if (lock == null) {
        log.error("点击列表里超链接时获取互斥锁异常，lock为null");
        continue;// 不影响主流程
      }
      // 获取锁
      boolean flag = lock.tryLock(50000L);
      if (flag) {
        try {
          String isExist = cache.get(supplierid + "_scm_handcheck", String.class);
          if (isExist == null) {// 第一次点击加锁，第二次点击提示不能点击
            cache.put(supplierid + "_scm_handcheck", "isExist_Flag");
            sucessSupplieridSet.add(supplierid);
          }
        } finally {
          // The lock is released straight after the check-and-set; the cache marker is what stays
          // until clearLockedData runs.
          if (lock != null) {
            lock.unlock();
          }
        }
      }
    }
    return sucessSupplieridSet;
  }
  
  /**
   * 
   * methodName:updateOrderCheckData
   */
  protected void updateOrderCheckData(List<DynamicObject> checkDynamicList) {
    // Collects the order numbers from every new bill's entryentity1. The matching order check
    // entries are updated, and the order check summary for those orders is written back with the
    // "audit" action.
    List<String> poBillNoList = DynamicObjectUtil.getProVal2List(checkDynamicList.toArray(new DynamicObject[0]),
        "entryentity1", "pobillno1");
    Map<String, Map<String, Object>> param = new HashMap<>(1);
    Map<String, Object> billNoMap = new HashMap<>();
    billNoMap.put("in", poBillNoList);
    param.put("billno", billNoMap);
    // 根据采购订单编号，去采购订单对账中将其改为已生成对账单
    OrderCheckUtil.updateOrderCheckentry("pur_ordercheck", param);
    // 根据采购订单编号，回写订单对账汇总表中数据
    OrderCheckUtil.updateOrderCheckDataByPoBillNo(poBillNoList, "audit");
  }
  
  /**
   * 是否选择行的判断，如果核对结果不一致，或者已经生成了对账单、已开票，则不能够进行生成
   * 
   * @return
   */
  private boolean isValideRow(List<DynamicObject> cols) {
    // Runs three checks in order and shows a message on the first failure. First, a source line in
    // scp_instock, scp_return or scp_receipt with invoiced quantity above zero lists those bill
    // numbers. Second, a selected row with a difference lists its row numbers. Third, an order
    // check entry in status "D", or a pur_check entry already pointing at the source line, blocks
    // generation as already generated.
    IFormView view = this.getView();
    // 记录有差异的行
    int i = 0;
    List<Object> diffRows = new ArrayList<>(cols.size());
    List<String> inOrRcvEntryIds = new ArrayList<>(cols.size());
    List<String> poEntryPks = new ArrayList<>(cols.size());
    List<Object> haveCheck = new ArrayList<>(cols.size());
    for (DynamicObject obj : cols) {
      String inOrRcvEntryId = obj.getString("entryid3");
      if (StringUtils.isNotBlank(inOrRcvEntryId)) {
        inOrRcvEntryIds.add(inOrRcvEntryId);
      }
      String poentryid = obj.getString("poentryid3");
      if (!poentryid.isEmpty()) {
        poEntryPks.add(poentryid);
      }
    }
    
    Map<String, String> poEntryPkOfStatus = new HashMap<>(poEntryPks.size());
    DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
        "pur_ordercheck",
        "id,entryentity.poentryid poentryid,entryentity.status status", new QFilter[] {
            new QFilter("entryentity.poentryid", "in", poEntryPks) }, "id");
    try {
      // Maps each order entry id to its order check status so each selected row can be looked up
      // by poentryid3.
      dataSet.forEach(row -> poEntryPkOfStatus.put(row.getString("poentryid"), row.getString("status")));
    } finally {
      if (dataSet != null) {
        dataSet.close();
      }
    }
    List<String> existCheckBill = new ArrayList<>(1024);
    DataSet dataSet1 = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
        "pur_check",
        "id,materialentry.srcentryid srcentryid",
        new QFilter[] { new QFilter("materialentry.srcentryid", "in", inOrRcvEntryIds) }, "id");
    try {
      // Collects the source entry ids already referenced by a pur_check entry; any hit blocks
      // generation in the final check.
      dataSet1.forEach(row -> existCheckBill.add(row.getString("srcentryid")));
    } finally {
      if (dataSet1 != null) {
        dataSet1.close();
      }
    }
    
    for (DynamicObject obj : cols) {
      String checkStatus = obj.getString("checkstatus3");
      String poentryid = obj.getString("poentryid3");
      String orderCheckStatus = poEntryPkOfStatus.get(poentryid);
      // i is the 1-based position of the row within the selected rows; if rows 2 and 5 differ,
      // both numbers are reported in the difference message.
      ++i;
      if (orderCheckStatus != null) {
        if ("D".equals(orderCheckStatus)) {
          haveCheck.add(i);
        }
      }
      if (CheckStatusEnum.NODIFFERENCE.getVal().equals(checkStatus)) {
        continue;
      }
      diffRows.add(i);
    }
    
    List<String> existRelateQtyBill = new ArrayList<>(1024);
    DataSet dataSet2 = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
        "scp_instock",
        "id,billno,materialentry.srcentryid srcentryid",
        new QFilter[] {
            new QFilter("materialentry.srcentryid", "in", inOrRcvEntryIds).and(
                new QFilter("materialentry.suminvoiceqty", ">", 0)) },
        "id");
    try {
      dataSet2.forEach(row -> existRelateQtyBill.add(row.getString("billno")));
    } finally {
      if (dataSet2 != null) {
        dataSet2.close();
      }
    }
    DataSet dataSet3 = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
        "scp_return", "id,billno,materialentry.srcentryid srcentryid",
        new QFilter[] {
            new QFilter("materialentry.srcentryid", "in", inOrRcvEntryIds).and(
                new QFilter("materialentry.suminvoiceqty", ">", 0)) },
        "id");
    try {
      dataSet3.forEach(row -> existRelateQtyBill.add(row.getString("billno")));
    } finally {
      if (dataSet3 != null) {
        dataSet3.close();
      }
    }
    DataSet dataSet4 = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
        "scp_receipt",
        "id,billno,materialentry.srcentryid srcentryid", new QFilter[] {
            new QFilter("materialentry.srcentryid", "in", inOrRcvEntryIds)
                .and(new QFilter("materialentry.suminvoiceqty", ">", 0)) },
        "id");
    try {
      dataSet4.forEach(row -> existRelateQtyBill.add(row.getString("billno")));
    } finally {
      if (dataSet4 != null) {
        dataSet4.close();
      }
    }
    if (null != existRelateQtyBill && existRelateQtyBill.size() > 0) {
      StringBuilder billNoStr = new StringBuilder();
      // Bill numbers are joined with commas in query order; a bill with several invoiced lines can
      // appear more than once.
      for (String tempNo : existRelateQtyBill) {
        if (StringUtils.isNotEmpty(billNoStr.toString())) {
          billNoStr.append(',');
        }
        billNoStr.append(tempNo);
      }
      
      view.showMessage(
          MessageFormat.format(ResManager.loadKDString("收货/入库单{0}中存在已开票的分录，不能生成对账单。", "ScpHandCheckPlugin_12",
              "scm-scp-formplugin", new Object[0]), billNoStr.toString()));
      return false;
    }
    StringBuilder checkMsgInfo = new StringBuilder();
    if (diffRows.size() > 0) {
      checkMsgInfo.append(MessageFormat.format(
          ResManager.loadKDString("第{0}行有差异。", "ScpHandCheckPlugin_4", "scm-scp-formplugin", new Object[0]),
          CommonUtil.objs2str(diffRows.toArray(new Object[0]))));
      view.showMessage(
          ResManager.loadKDString("所选明细数据存在差异，无法生成对账单。", "ScpHandCheckPlugin_5", "scm-scp-formplugin",
              new Object[0]),
          checkMsgInfo.toString(), MessageTypes.Default);
      return false;
    }
    
    // Passes only when no order check is in status "D" and no existing check bill references any
    // selected source line.
    if (haveCheck.isEmpty() && existCheckBill.isEmpty()) {
      return true;
    }
    view.showMessage(
        ResManager.loadKDString("所选明细数据已经生成对账单，无法生成对账单。", "ScpHandCheckPlugin_9", "scm-scp-formplugin",
            new Object[0]),
        checkMsgInfo.toString(), MessageTypes.Default);
    return false;
  }
  
  /**
   * 打开对账单页面
   */
  private void openCheckPage(Object[] objs) {
    if (objs == null) {
      return;
    }
    // With more than one bill, a message gives the count and numbers and the check bill list
    // opens; otherwise the first bill opens in edit mode.
    if (objs.length > 1) {
      // 如果生成的对账单不止一张，则打开对账单列表页面
      String billNoStr = DynamicObjectUtil.getBillPro2Str(objs, "billno");
      this.getView()
          .showMessage(MessageFormat.format(
              ResManager.loadKDString("生成了{0}张对账单。", "ScpHandCheckPlugin_6", "scm-scp-formplugin",
                  new Object[0]),
              objs.length),
              MessageFormat.format(
                  ResManager.loadKDString("单据编号为：{0}", "ScpHandCheckPlugin_7", "scm-scp-formplugin",
                      new Object[0]),
                  billNoStr),
              MessageTypes.Default);
      
      ListShowParameter parameter = BillFormUtil.assembleShowListFormParam("scp_check", null,
          new CloseCallBack());
      this.getView().showForm(parameter);
    } else {
      // 如果生成的对账单只有一张，则打开对账单单据页面
      BillShowParameter param = BillFormUtil.assembleShowBillFormParam("scp_check",
          ShowType.MainNewTabPage,
          OperationStatus.EDIT, (Long) ((DynamicObject) objs[0]).getPkValue(), null, null);
      this.getView().showForm(param);
    }
  }
  
  /**
   * 
   * 创建对账单头 methodName:createCheckBillHead
   * 
   * @param checkSum
   * @return
   */
  private DynamicObject createCheckBillHead(DynamicObject checkSum) {
    // Builds the head from the summary row. The id is generated here, before saving, so it can go
    // into the submit set and the save result can be matched by id. The amount fields set here are
    // later replaced by entry totals in createCheckBillEntryByEntryKey.
    DynamicObject billObj = ORMUtil.newDynamicObject("scp_check");
    billObj.set("billdate", new Date());
    // 结算组织
    if (checkSum.get("settleorg") != null) {
      billObj.set("org", ((DynamicObject) checkSum.get("settleorg")).getPkValue());
    }
    // 本位币赋值
    if (checkSum.get("loccurr") != null) {
      billObj.set("loccurr", ((DynamicObject) checkSum.get("loccurr")).getPkValue());
    }
    // 结算供应商
    Object supplier = checkSum.get("supplier");
    if (supplier instanceof DynamicObject) {
      Long supPk = (Long) ((DynamicObject) supplier).getPkValue();
      billObj.set("supplier", supPk);
      billObj.set("bizpartner", BizPartnerUtil.getBizPartnerBySupplier(supPk));
    }
    
    // 币别赋值
    if (checkSum.get("curr") != null) {
      billObj.set("curr", ((DynamicObject) checkSum.get("curr")).getPkValue());
    }
    // 价税合计
    billObj.set("sumtaxamount", checkSum.get("cfmamt"));
    // 入库含税金额
    billObj.set("sumamount_in", checkSum.get("taxamount"));
    // 金额
    billObj.set("sumamount", checkSum.get("outtaxamount"));
    // 汇总分录差异金额
    billObj.set("sumdiffamt", checkSum.get("diffamt"));
    // 对账周期开始
    billObj.set("datefrom", checkSum.get("datefrom"));
    // 对账周期结束日期赋值
    billObj.set("dateto", checkSum.get("dateto"));
    // 发票类型
    billObj.set("invtype", "1");
    billObj.set("invtypeid", 961639799666521088L);
    // 单据状态
    billObj.set("billstatus", BillStatusEnum.SAVE.getVal());
    // 开票明细来源
    billObj.set("invdetail", "1");
    billObj.set("taxtype", checkSum.get("taxtype"));
    
    billObj.set("creator", Long.valueOf(RequestContext.get().getUserId()));
    billObj.set("createtime", new Date());
    
    // 单据来源
    billObj.set("origin", "1");
    billObj.set("id", DBServiceHelper.genLongIds("", 1)[0]);
    return billObj;
  }
  
  /**
   * 创建对账单分录信息
   */
  private void createCheckBillEntryByEntryKey(DynamicObject billObj, List<DynamicObject> detailCol,
      String checkGroupKey, String entryKey, List<IScpHandCheckSupport> handCheckPlugins) {
    // Adds one entry per detail line of this group, with seq starting at 1. For entryentity1 it
    // also totals out amount, in amount, difference and tax, and then overwrites the head amounts
    // with these totals.
    DynamicObjectCollection entrys = billObj.getDynamicObjectCollection(entryKey);
    IDataEntityProperty propSeq = entrys.getDynamicObjectType().getProperties().get("seq");
    int seqIndex = 1;
    BigDecimal outSumAmount = BigDecimal.ZERO;
    BigDecimal inSumAmount = BigDecimal.ZERO;
    BigDecimal sumDiffamt = BigDecimal.ZERO;
    BigDecimal sumTax = BigDecimal.ZERO;// 统计税额信息
    for (DynamicObject detail : detailCol) {
      String detailGroupKey = detail.get("groupkey3").toString();
      // 判断物料行是否属于该分组key
      if (!detailGroupKey.equals(checkGroupKey)) {
        // The group key is checked again even though the caller already grouped the lines, so a
        // mixed list still yields only this group's entries.
        continue;
      }
      DynamicObject entry;
      if ("entryentity1".equals(entryKey)) {
        entry = this.createEntryBySuffix(detail, entrys.getDynamicObjectType(), "1", handCheckPlugins, billObj);
        outSumAmount = outSumAmount.add(CommonUtil.getBigDecimalPro(entry.get("outtaxamount1")));
        inSumAmount = inSumAmount.add(CommonUtil.getBigDecimalPro(entry.get("intaxamount1")));
        sumDiffamt = sumDiffamt.add(CommonUtil.getBigDecimalPro(entry.get("diffamt1")));
        sumTax = sumTax.add(CommonUtil.getBigDecimalPro(entry.get("tax1")));
      } else {
        // 生成手工对账明细分录
        entry = this.createEntryBySuffix(detail, entrys.getDynamicObjectType(), "", null, null);
      }
      // 加入序号信息
      propSeq.setValueFast(entry, seqIndex);
      seqIndex++;
      entrys.add(entry);
      
    }
    if ("entryentity1".equals(entryKey)) {
      // 按对账明细汇总表头金额
      billObj.set("sumtaxamount", inSumAmount);
      billObj.set("sumamount", outSumAmount);
      billObj.set("sumamount_in", inSumAmount);
      billObj.set("sumdiffamt", sumDiffamt);
      billObj.set("sumtax", sumTax);
    }
    billObj.set(entryKey, entrys);
  }
  
  /**
   * 创建动态实体分录,后缀为空代表该分录为手工对账单分录
   * 
   * @param detail
   * @param type
   * @param suffix
   * @return
   */
  private DynamicObject createEntryBySuffix(DynamicObject detail, DynamicObjectType type, String suffix,
      List<IScpHandCheckSupport> handCheckPlugins, DynamicObject headBill) {
    // Maps detail fields ending in "3" to entry fields ending in suffix ("1" for entryentity1, ""
    // for materialentry). Some fields, such as the in/out bill date, exchange rate and local
    // currency, go only to one kind of entry.
    DynamicObject entry = ORMUtil.newDynamicObject(type);
    entry.set("pobillno" + suffix, detail.get("pobillno3"));
    entry.set("inbillno" + suffix, detail.get("billno3"));
    if ("1".equals(suffix)) {
      entry.set("inbilldate" + suffix, detail.get("billdate3"));
      entry.set("entryexchrate", detail.get("exchrate3"));
      entry.set("entryloccurr", detail.get("loccurr3"));
    } else {
      entry.set("outbilldate", detail.get("billdate3"));
    }
    if (detail.get("material3") != null) {
      entry.set("material" + suffix, ((DynamicObject) detail.get("material3")).getPkValue());
    }
    entry.set("materialdesc" + suffix, detail.get("materialdesc3"));
    // 物料名称
    entry.set("materialnametext" + suffix, detail.get("materialname3"));
    // 行类型
    if (detail.get("linetype3") != null) {
      entry.set("linetype" + suffix, ((DynamicObject) detail.get("linetype3")).getPkValue());
    }
    if (detail.get("unit3") != null) {
      entry.set("unit" + suffix, ((DynamicObject) detail.get("unit3")).getPkValue());
    }
    if (detail.get("invorg3") != null) {
      entry.set("entryrcvorg" + suffix, ((DynamicObject) detail.get("invorg3")).getPkValue());
    }
    if (detail.get("entrypurorg3") != null) {
      entry.set("entrypurorg" + suffix, ((DynamicObject) detail.get("entrypurorg3")).getPkValue());
    }
    if (detail.get("settleorg3") != null) {
      entry.set("entrysettleorg" + suffix, ((DynamicObject) detail.get("settleorg3")).getPkValue());
    }
    // 行商品赋值
    if (detail.get("goods3") != null) {
      entry.set("goods" + suffix, ((DynamicObject) detail.get("goods3")).getPkValue());
    }
    if (detail.get("businesstype_in3") != null && "1".equals(suffix)) {
      entry.set("businesstype_in" + suffix, ((DynamicObject) detail.get("businesstype_in3")).getPkValue());
    }
    // 确认数量
    BigDecimal cfmQty = CommonUtil.getBigDecimalPro(detail.get("cfmqty3"));
    // 确认金额（含税）
    BigDecimal cfmAmt = CommonUtil.getBigDecimalPro(detail.get("cfmamt3"));
    // 税
    BigDecimal tax = CommonUtil.getBigDecimalPro(detail.get("tax3"));
    // 金额
    BigDecimal amount = cfmAmt.subtract(tax);
    // 价格
    BigDecimal taxPrice = BigDecimal.ZERO;
    BigDecimal price = BigDecimal.ZERO;
    // Unit prices are derived only for a nonzero confirmed quantity, at 6 decimals HALF_UP. With
    // cfmAmt 113, tax 13 and qty 10, taxprice is 11.300000 and price is (113 - 13) / 10 =
    // 10.000000. With qty 0, both prices are left unset.
    if (cfmQty.compareTo(BigDecimal.ZERO) != 0) {
      taxPrice = cfmAmt.divide(cfmQty, 6, RoundingMode.HALF_UP);
      price = amount.divide(cfmQty, 6, RoundingMode.HALF_UP);
      entry.set("price" + suffix, price);
      entry.set("taxprice" + suffix, taxPrice);
    }
    DynamicObject material = detail.getDynamicObject("material3");
    DynamicObject baseunit = null;
    if (material != null) {
      baseunit = material.getDynamicObject("baseunit");
    }
    // 基本单位数量
    BigDecimal basicQty = CommonUtil.getDesQtyConv(material, detail.getDynamicObject("unit3"),
        detail.getBigDecimal("qty3"), baseunit);
    entry.set("basicqty" + suffix, basicQty);
    entry.set("basicunit" + suffix, baseunit);
    
    entry.set("qty" + suffix, cfmQty);
    entry.set("tax" + suffix, tax);
    entry.set("amount" + suffix, amount);
    entry.set("taxamount" + suffix, cfmAmt);
    // 差异数量
    entry.set("diffqty" + suffix, detail.get("diffqty3"));
    // 差异金额（含税）
    entry.set("diffamt" + suffix, detail.get("diffamt3"));
    // 采购入库/收货数量
    entry.set("inqty" + suffix, detail.get("qty3"));
    // 采购入库含税总金额
    entry.set("intaxamount" + suffix, detail.get("taxamount3"));
    // 销售出库含税总金额
    entry.set("outtaxamount" + suffix, detail.get("outtaxamount3"));
    // 销售出库数量
    entry.set("outqty" + suffix, detail.get("outqty3"));
    // 销售单据号
    String outbillno = (String) detail.get("outbillno3");
    if (null != outbillno) {
      // The sales bill numbers are cut to at most 255 characters.
      entry.set("outbillno" + suffix, outbillno.substring(0, Math.min(outbillno.length(), 255)));
    }
    // 是否赠品
    entry.set("ispresent" + suffix, detail.get("ispresent3"));
    // 折扣率赋值
    entry.set("dctrate" + suffix, detail.get("dctrate3"));
    entry.set("dctamount" + suffix, detail.get("dctamount3"));
    // 税率赋值
    entry.set("taxrate" + suffix, detail.get("taxrate3"));
    entry.set("taxrateid" + suffix, detail.get("taxrateid3"));
    
    // 未匹配数量
    if ("entryentity1".equals(type.toString())) {
      entry.set("unmatchqty" + suffix, detail.get("unmatchqty3"));
    }
    
    // 分录状态
    entry.set("entrystatus" + suffix, "A");
    
    // eas单号赋值
    if (ApiConfigUtil.hasEASConfig() && "1".equals(suffix)) {
      entry.set("actbillno" + suffix, detail.get("actbillno3"));
    }
    
    // 订单信息赋值
    entry.set("pobillid" + suffix, detail.get("pobillid3"));
    entry.set("poentryid" + suffix, detail.get("poentryid3"));
    // 源单信息赋值
    String srcBillType = String.valueOf(detail.get("srcbilltype3"));
    entry.set("srcbilltype" + suffix, srcBillType);
    entry.set("srcbillid" + suffix, detail.get("billid3"));
    entry.set("srcentryid" + suffix, detail.get("entryid3"));
    
    if ("entryentity1".equals(type.getName())) {
      entry.set("actchecktaxprice", entry.get("taxprice" + suffix));
      entry.set("actchecktaxamount", entry.get("taxamount" + suffix));
    }
    
    // Only entryentity1 entries compute local prices, record write-back data and call plugins. For
    // cfmQty -3 and cfmAmt -30, the maps store 3 and 30 under the source entry id, and the bill id
    // is added to the negative list once.
    if ("1".equals(suffix)) {
      ExchrateUtil.setLocalPrice(entry, suffix, "", false);
      Long entryId = Long.valueOf(detail.get("entryid3").toString());
      Long billId = Long.valueOf(detail.get("billid3").toString());
      // Ids are appended per source bill type. The bill id list gets one item per line, so a bill
      // with several lines appears several times.
      List<Long> entryIdList = billType_entryIdMap.get(srcBillType);
      if (entryIdList == null) {
        entryIdList = new ArrayList<>();
        entryIdList.add(entryId);
      } else {
        entryIdList.add(entryId);
      }
      billType_entryIdMap.put(srcBillType, entryIdList);
      List<Long> billIdList = billType_billIdMap.get(srcBillType);
      if (billIdList == null) {
        billIdList = new ArrayList<>();
        billIdList.add(billId);
      } else {
        billIdList.add(billId);
      }
      billType_billIdMap.put(srcBillType, billIdList);
      // 源分录确认数量取绝对值
      confirmQtyMap.put(entryId, cfmQty.abs());
      // 源分录确认金额取绝对值
      confirmAmtMap.put(entryId, cfmAmt.abs());
      // 记录负数单据
      if (cfmQty.compareTo(BigDecimal.ZERO) < 0 && !negativeBillIdList.contains(billId)) {
        negativeBillIdList.add(billId);
      }
      if (handCheckPlugins != null && !handCheckPlugins.isEmpty()) {
        // Each extension plugin can add fields to the entry and to the head from the same detail
        // line.
        handCheckPlugins.forEach(handCheck -> {
          handCheck.putCheckEntryFields(entry, detail);
          handCheck.putCheckHeadFields(headBill, detail);
        });
      }
    }
    return entry;
  }
  
  /**
   * 获取物料分组字段的key
   * 
   * @return
   */
  private String[] getMaterialGroups() {
    // The material group key is just the source entry id, so each detail row's key is that id
    // followed by "-".
    return new String[] { "srcentryid" };
  }
  
  /**
   * 获取汇总字段的key
   * 
   * @return
   */
  private String[] getCheckGroups() {
    // getCheck(false) reuses the cached strategy when one exists, so the group fields match the
    // strategy that produced the data.
    return ((HandCheckImpl) this.getCheck(false)).getCheckGroups();
  }
  
  /**
   * 清除分录的选中状态
   * 
   * @param entryKey
   */
  private void clearStatus(String entryKey) {
    // Clears the grid's selection state; the summary grid then selects row 0 again if it has rows.
    EntryGrid grid = (EntryGrid) this.getControl(entryKey);
    grid.clearEntryState();
    if (CHECKSUM_ENTRY_KEY.equals(entryKey)) {
      IDataModel model = this.getModel();
      int rowCount = model.getEntryRowCount(entryKey);
      if (rowCount > 0) {
        grid.selectRows(0);
      }
    }
  }
  
  /**
   * 批量清空单据信息
   */
  private void clearData() {
    // Empties the three visible entries and zeroes the four header counters; the full detail entry
    // is not touched.
    IDataModel model = this.getModel();
    model.deleteEntryData(ORG_ENTRY_KEY);
    model.deleteEntryData(PUR_ENTRY_KEY);
    model.deleteEntryData(CHECKSUM_ENTRY_KEY);
    model.setValue("becheckedbill", 0);
    model.setValue("sumamount", 0d);
    model.setValue("exceptionbill", 0);
    model.setValue("sumdiffamount", 0d);
  }
  
  /**
   * 
   * 组装groupkey methodName:getGroupKey
   * 
   * @param objectMap
   * @param groupBys
   * @return
   */
  private String getGroupKey(DynamicObject objectMap, String[] groupBys) {
    // Joins each group field's value with a trailing '-', using the primary key for references.
    // Groups supplier (pk 100) and curr (pk 1) give "100-1-", and a null field adds "null-".
    if (null == objectMap) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String group : groupBys) {
      if (objectMap.get(group) instanceof DynamicObject) {
        sb.append(((DynamicObject) objectMap.get(group)).getPkValue()).append('-');
        continue;
      }
      sb.append(objectMap.get(group)).append('-');
    }
    return sb.toString();
  }
  
  /**
   * Toggle state for the org sidebar: whether an org filter is on and which org row set it. Both
   * fields are static, so they are held at class level rather than per form instance.
   */
  private static boolean isSelected = false;
  private static int previousSelect = -1;
  /**
   * Cached check strategy; getCheck(true) replaces it, while getCheck(false) creates one only if
   * none exists.
   */
  protected Icheck check;
  
  /**
   * 点击rowclick加载明细数据
   * 
   * @param evt
   */
  @Override
  public void entryRowClick(RowClickEvent evt) {
    EntryGrid grid = (EntryGrid) evt.getSource();
    String entryKey = grid.getKey();
    
    // A summary click reloads the purchase summary with all detail rows of the selected groups,
    // rebuilds the org sidebar from their invorg3, and selects every row.
    if (CHECKSUM_ENTRY_KEY.equals(entryKey)) {
      IDataModel model = this.getModel();
      List<DynamicObject> selectedRows = this.getSelectObject(CHECKSUM_ENTRY_KEY);
      
      model.deleteEntryData(PUR_ENTRY_KEY);
      this.addDetailData(selectedRows, PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX, false);
      this.buildLeftOrgData(PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX, "invorg");
      this.setSelect(PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX);
    } else if (ORG_ENTRY_KEY.equals(entryKey)) {
      
      int[] selectedIndexs = grid.getEntryState().getSelectedRows();
      
      // Clicking the org row that set the filter turns the filter off again: all rows of the
      // selected groups are reloaded unfiltered and the toggle resets.
      if (isSelected && selectedIndexs[0] == previousSelect) {
        if (selectedIndexs[0] == previousSelect) {
          grid.selectRows(selectedIndexs[0]);
          List<DynamicObject> selectedRows = this.getSelectObject(CHECKSUM_ENTRY_KEY);
          this.addDetailData(selectedRows, PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX, false);
          this.setSelect(PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX);
          this.getView().updateView(ORG_ENTRY_KEY);
          isSelected = false;
        } else {
          isSelected = false;
        }
        
      } else {
        // Any other org click turns the filter on for the clicked row, keeping only detail rows
        // whose invorg4 equals that org.
        isSelected = true;
        previousSelect = selectedIndexs[0];
        List<DynamicObject> selectedRows = this.getSelectObject(CHECKSUM_ENTRY_KEY);
        this.addDetailData(selectedRows, PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX, true);
        this.setSelect(PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX);
      }
    }
  }
  
  private List<DynamicObject> getSelectObject(String entryKey) {
    EntryGrid grid = (EntryGrid) this.getControl(entryKey);
    IDataModel model = this.getModel();
    // Reads the selected row indexes from the grid's entry state and returns the matching rows in
    // that order.
    int[] selectedIndexs = grid.getEntryState().getSelectedRows();
    List<DynamicObject> selectedRows = new ArrayList<>(selectedIndexs.length);
    for (int i = 0; i < selectedIndexs.length; i++) {
      selectedRows.add(model.getEntryRowEntity(entryKey, selectedIndexs[i]));
    }
    return selectedRows;
  }
  
  /**
   * 
   * 添加右侧详情数据 methodName:addDetailData
   * 
   * @param selectedRows
   * @param entryKey
   * @param suffix
   */
  public void addDetailData(List<DynamicObject> selectedRows, String entryKey, String suffix, boolean isFilter) {
    // Copies into entryKey every full-detail row whose groupkey4 belongs to a selected group. When
    // isFilter is set and an org row is current, rows of other receiving orgs are left out.
    int rowCount = 0;
    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
    // 获取所有的明细数据
    DynamicObjectCollection allEntryEntityCol = model.getEntryEntity(ALL_PUR_ENTRY_KEY);
    // 目标分录的字段
    List<String> propertiesentity = DynamicObjectUtil
        .getEntryentityProperties(model.getEntryEntity(entryKey).getDynamicObjectType());
    TableValueSetter vs = new TableValueSetter();
    // 选择的分录的分组value
    Set<String> selectGroupKeySet = new HashSet<>((int) (selectedRows.size() / 0.75));
    
    for (DynamicObject selectRow : selectedRows) {
      if (null == selectRow) {
        continue;
      }
      String groupKey = selectRow.getString(GROUPKEY);
      // 获取选中的分组的key
      selectGroupKeySet.add(groupKey);
    }
    DynamicObject currLeftData = model.getEntryCurrentRow(ORG_ENTRY_KEY);
    DynamicObject leftOrg = null;
    if (isFilter && null != currLeftData) {
      leftOrg = currLeftData.getDynamicObject("org");
    }
    // 选中行中的明细的分组key
    String currGroupKey;
    // 遍历明细分录，选中添加到中间表中
    for (DynamicObject row : allEntryEntityCol) {
      currGroupKey = row.get("groupkey4").toString();
      // 属于选中的分组时填充值
      if (selectGroupKeySet.contains(currGroupKey)) {
        // 按左侧选中的组织过滤
        if (isFilter && null != leftOrg) {
          DynamicObject invOrg = row.getDynamicObject("invorg4");
          if (!(leftOrg.getPkValue().toString().equals(invOrg.getPkValue().toString()))) {
            continue;
          }
        }
        
        Map<String, Object> objectMap = DynamicObjectUtil.object2MapByQuery(row);
        // 对象赋值
        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
          // The entry name is mapped by replacing every "4" in the key with "3", so "taxamount4"
          // becomes "taxamount3". Keys missing from the target entry, along with id and seq, are
          // skipped so the new rows get their own.
          String newKey = entry.getKey().replaceAll(ALL_PUR_ENTRY_SUFFIX, PUR_ENTRY_SUFFIX);
          if (!propertiesentity.contains(newKey) || "id".equals(newKey) || "seq".equals(newKey)) {
            continue;
          }
          vs.set(newKey, entry.getValue(), rowCount);
        }
        rowCount++;
      }
    }
    // The target is emptied, refilled in one batch and refreshed on the client; the purchase
    // summary status colours are then reapplied.
    model.deleteEntryData(entryKey);
    model.beginInit();
    model.batchCreateNewEntryRow(entryKey, vs);
    model.endInit();
    this.getView().updateView(entryKey);
    
    // 设置对账状态列的颜色
    setStatusColumnFontColor(PUR_ENTRY_KEY, PUR_ENTRY_SUFFIX);
  }
  
  /**
   * Selects every row of the entry. A null entry returns early, and an empty one selects nothing.
   */
  public void setSelect(String entryKey, String suffix) {
    IDataModel model = this.getModel();
    DynamicObjectCollection col = model.getEntryEntity(entryKey);
    if (null == col) {
      return;
    }
    EntryGrid grid = (EntryGrid) this.getView().getControl(entryKey);
    List<Integer> selectedList = new ArrayList<>(col.size());
    for (int i = 0; i < col.size(); i++) {
      selectedList.add(i);
    }
    if (selectedList.size() > 0) {
      int[] selected = CommonUtil.list2Array(selectedList);
      grid.selectRows(selected, 1);
    }
  }
  
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    // On Yes, the check center opens with the same parameters and this page closes; No leaves the
    // page as it is.
    if ("recheck".equals(messageBoxClosedEvent.getCallBackId())) {
      // 确认重新对账后打开
      if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
        // 打开对账中心
        this.openCheckCenter();
        getView().close();
      }
    }
  }
  
  /**
   * 
   * methodName:isMatch
   * 
   */
  private boolean isMatch() {
    // Match mode is the default; the presence of an "unMatch" custom parameter turns it off,
    // whatever its value.
    Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
    Object unMatch = params.get("unMatch");
    return null == unMatch;
  }
  
  /**
   * 
   * 当数据不匹配关联时，构造明细分录，数量全一致
   * 
   * @param purDetailList
   * @param entryKey
   * @param suffix
   */
  protected void buildUnMatchData(List<DynamicObject> purDetailList, String entryKey, String suffix) {
    
    // Builds the full-detail rows without relation data. Each row's confirmed quantity equals its
    // own quantity and its status is no difference, so recalTaxAmount keeps the original amount
    // with a zero difference. outqty, diffqty and the matched bill fields are not set.
    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
    if (purDetailList == null || purDetailList.size() == 0) {
      return;
    }
    // 清除之前的数据
    model.deleteEntryData(entryKey);
    
    int i = 0;
    String groupKey = null;
    String materialGroupKey = null;
    // 汇总字段的key
    String groupKeys[] = this.getCheckGroups();
    // 物料字段key
    String materialGroupKeys[] = this.getMaterialGroups();
    TableValueSetter ts = new TableValueSetter();
    Map<String, String> keyMap = DynamicObjectUtil.getDynamicObjectKeyMap(purDetailList.get(0));
    // 采购汇总表同采购对账明细一致
    List<String> propertiesentity = DynamicObjectUtil
        .getEntryentityProperties(model.getEntryEntity(entryKey).getDynamicObjectType());
    Map<String, String> propertiesMap = new HashMap<>((int) (propertiesentity.size() / 0.75));
    for (String property : propertiesentity) {
      propertiesMap.put(property, property);
    }
    
    for (DynamicObject detail : purDetailList) {
      if (null == detail) {
        continue;
      }
      // 汇总分组key
      groupKey = this.getGroupKey(detail, groupKeys);
      // 物料明细分录的分组key
      materialGroupKey = this.getGroupKey(detail, materialGroupKeys);
      // 采购入库数量
      BigDecimal qty = detail.getBigDecimal("qty");
      // 赋值相同字段的信息
      for (String key : keyMap.keySet()) {
        if (null == propertiesMap.get(key + suffix)) {
          continue;
        }
        ts.set(key + suffix, detail.get(key), i);
      }
      
      // 对账汇总物料名称取值，优先取物料信息，否则取原值
      if (StringUtils.isNotEmpty(detail.getString("materialname"))) {
        ts.set("materialname" + suffix, detail.getString("materialname"), i);
      } else {
        ts.set("materialname" + suffix, detail.getString("materialnameold"), i);
      }
      ts.set("cfmqty" + suffix, qty, i);
      // 核对状态
      ts.set("checkstatus" + suffix, CheckStatusEnum.NODIFFERENCE.getVal(), i);
      this.recalTaxAmount(ts, detail, qty, qty, suffix, i);
      ts.set("groupkey" + suffix, groupKey, i);
      ts.set("materialgroupkey" + suffix, materialGroupKey, i);
      i++;
    }
    model.beginInit();
    model.batchCreateNewEntryRow(entryKey, ts);
    model.endInit();
  }
  
  /**
   * 
   * 设置对账状态为1 ，即无差异 methodName:setUndiffStatus
   * 
   */
  protected void setUndiffStatus(String entryKey) {
    // The row count is taken from entryKey, but the status is always written to the "checkstatus"
    // field of each row.
    int rowCount = this.getModel().getEntryRowCount(entryKey);
    for (int i = 0; i < rowCount; i++) {
      this.getModel().setValue("checkstatus", CheckStatusEnum.NODIFFERENCE.getVal(), i);
    }
  }
  
  /**
   * 获取核对策略
   * 
   * @param addExtendPlugin
   *            是否同时获取扩展字段插件。
   * @return
   */
  protected Icheck getCheck(boolean addExtendPlugin) {
    // With plugins, a new strategy is built with their merged extra fields and per-entity fields
    // and replaces the cached one; without, a plain strategy is created only once.
    if (addExtendPlugin) {
      List<IScpHandCheckSupport> handCheckPlugin = getExtendPlugin();
      Set<String> entryFields = getAllExtendFields(handCheckPlugin);
      Map<String, Set<String>> entryFieldsMap = getExtendFieldsMap(handCheckPlugin);
      this.check = new HandCheckImpl(entryFields, entryFieldsMap);
    } else if (check == null) {
      this.check = new HandCheckImpl();
    }
    return check;
  }
  
  /**
   * 汇总所有插件的扩展字段
   * 
   * @param handCheckPlugin
   * @return
   */
  protected Set<String> getAllExtendFields(List<IScpHandCheckSupport> handCheckPlugin) {
    // Merges the extra field names of every plugin into one set, so a name given by two plugins
    // appears once.
    Set<String> extendFields = new HashSet<>(10);
    if (handCheckPlugin == null || handCheckPlugin.isEmpty()) {
      return extendFields;
    }
    handCheckPlugin.forEach(p -> {
      List<String> tempFields = p.getExtendFields();
      if (tempFields != null && !tempFields.isEmpty()) {
        extendFields.addAll(tempFields);
      }
    });
    return extendFields;
  }
  
  /**
   * 汇总所有插件的实体-扩展字段键值对
   * 
   * @param handCheckPlugin
   * @return
   */
  protected Map<String, Set<String>> getExtendFieldsMap(List<IScpHandCheckSupport> handCheckPlugin) {
    // Merges each plugin's entity-to-fields map. An entity listed with a null or empty field list
    // still gets an empty set.
    Map<String, Set<String>> extendFieldsMap = new HashMap<>(10);
    if (null == handCheckPlugin || handCheckPlugin.isEmpty()) {
      return extendFieldsMap;
    }
    handCheckPlugin.forEach(p -> {
      Map<String, List<String>> tempFieldsMap = p.getEntityExtendFieldsMap();
      if (tempFieldsMap == null || tempFieldsMap.isEmpty()) {
        return;
      }
      for (Map.Entry<String, List<String>> entry : tempFieldsMap.entrySet()) {
        String entityName = entry.getKey();
        List<String> fieldsList = entry.getValue();
        Set<String> fieldsSet = extendFieldsMap.get(entityName);
        if (null == fieldsSet) {
          fieldsSet = new HashSet<>(16);
          extendFieldsMap.put(entityName, fieldsSet);
        }
        if (fieldsList != null && !fieldsList.isEmpty()) {
          fieldsSet.addAll(fieldsList);
        }
      }
    });
    return extendFieldsMap;
  }
  
  /**
   * A new proxy is created on each call, with the built-in support implementation as the default
   * and the SCM_SCP_HANDCHECK_SUPPORT extension point name.
   */
  private List<IScpHandCheckSupport> getExtendPlugin() {
    IScpHandCheckSupport defaultSupport = new ScpHandCheckSupportImpl();
    PluginProxy<IScpHandCheckSupport> pluginProxy = PluginProxy.create(defaultSupport, IScpHandCheckSupport.class,
        "SCM_SCP_HANDCHECK_SUPPORT", null);
    return pluginProxy.getPlugins();
  }
  
  /**
   * 超链接事件，根据单据编号跳转到对应单据
   */
  public void hyperLinkClick(HyperLinkClickEvent hyperLinkEvent) {
    EntryGrid grid = (EntryGrid) hyperLinkEvent.getSource();
    String property = hyperLinkEvent.getFieldName();
    // The link target is found by field prefix: order numbers open scp_order, bill numbers open
    // their source bill type, and sales bill numbers try scp_saloutstock and then scp_salreturn.
    String val = (String) grid.getModel().getValue(property);
    String gridKey = grid.getKey();
    switch (gridKey) {
      case PUR_ENTRY_KEY:
        if (val != null) {
          if (property.startsWith("pobillno")) {
            // 根据采购订单号跳转采购订单
            this.assembleBill("scp_order", val, true);
          } else if (property.startsWith("billno" + PUR_ENTRY_SUFFIX)) {
            // 根据源单类型跳转
            String srcBillType = String.valueOf(grid.getModel().getValue("srcbilltype" + PUR_ENTRY_SUFFIX));
            this.assembleBill(srcBillType, val, true);
          } else if (property.startsWith("outbillno" + PUR_ENTRY_SUFFIX)) {
            // 根据销售出库、销售退货跳转
            boolean isFindBill = this.assembleBill("scp_saloutstock", val, false);
            if (!isFindBill) {
              this.assembleBill("scp_salreturn", val, true);
            }
          }
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * 
   * 根据单据编号跳转到对应的单据列表或单据信息 只查询出单个自动跳转到单据详情页面，否则跳转到列表。如果查询不到，是否需要提示 methodName:assembleBill
   * 
   * @param billKey
   * @param billNo
   */
  private boolean assembleBill(String billKey, Object billNo, boolean isShowMsg) {
    // Splits the value on commas into a billno "in" filter. No match returns false, with a message
    // when isShowMsg is set. Exactly one id opens that bill in view mode. Several ids open the
    // list, passing the original number string as a custom parameter, so "A,B" with both found
    // opens a list.
    boolean isFindBill = true;
    // billno in ('','')组装过滤
    Map<String, Map<String, Object>> params = new HashMap<>(1);
    Map<String, Object> billNoMap = new HashMap<>(1);
    Object[] billNoObjs = null;
    if (null != billNo) {
      billNoObjs = CommonUtil.str2objs(billNo.toString(), ",");
      billNoMap.put("in", billNoObjs);
      params.put("billno", billNoMap);
    }
    DynamicObjectCollection cols = ORMUtil.queryDynamicObjectCollection(billKey, "id,billno", params);
    if (cols == null || cols.size() == 0) {
      if (isShowMsg) {
        this.getView().showMessage(
            MessageFormat.format(ResManager.loadKDString("单据{0}不存在。", "ScpHandCheckPlugin_8", "scm-scp-formplugin",
                (new Object[0])), billNo));
      }
      isFindBill = false;
    } else {
      List<Long> idList = DynamicObjectUtil.col2ListId(cols, "id");
      if (idList.size() == 1) {
        // 跳转到单据界面
        BillShowParameter showParam = BillFormUtil.assembleShowBillFormParam(billKey, ShowType.MainNewTabPage,
            OperationStatus.VIEW, idList.get(0), null, null);
        this.getView().showForm(showParam);
      } else {
        // 跳转到列表
        Map<String, Object> customeParam = new HashMap<>(1);
        customeParam.put("billno", billNo);
        ListShowParameter listParam = BillFormUtil.assembleShowListFormParam(billKey, customeParam, null);
        this.getView().showForm(listParam);
      }
    }
    return isFindBill;
  }
  
}
