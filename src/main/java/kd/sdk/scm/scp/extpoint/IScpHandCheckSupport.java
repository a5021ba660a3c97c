package kd.sdk.scm.scp.extpoint;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 手工对账扩展点（SCM_SCP_HANDCHECK_SUPPORT）
 */
public interface IScpHandCheckSupport {
  
  /**
   * 各实体都要查询的扩展字段
   * 
   * @return
   */
  default List<String> getExtendFields() {
    // The returned list is immutable, so an implementation must build its own list rather than add
    // to this one.
    return Collections.emptyList();
  }
  
  /**
   * 实体 → 该实体要查询的扩展字段
   * 
   * @return
   */
  default Map<String, List<String>> getEntityExtendFieldsMap() {
    // An empty map queries no per-entity fields beyond those from getExtendFields.
    return Collections.emptyMap();
  }
  
  /**
   * 追加的查询条件：字段 → {比较符 → 值}
   * 
   * @param params
   *            页面自定义参数
   * @param entityKey
   *            查询的实体
   * @return
   */
  default Map<String, Map<String, Object>> getFilterMap(Map<String, Object> params, String entityKey) {
    // An empty map adds no query conditions for this entity.
    return Collections.emptyMap();
  }
  
  /**
   * 给对账单明细分录赋扩展字段
   * 
   * @param entry
   *            对账单明细分录
   * @param detail
   *            对账明细行
   */
  default void putCheckEntryFields(DynamicObject entry, DynamicObject detail) {
  }
  
  /**
   * 给对账单表头赋扩展字段
   * 
   * @param head
   *            对账单
   * @param detail
   *            对账明细行
   */
  default void putCheckHeadFields(DynamicObject head, DynamicObject detail) {
  }
}
