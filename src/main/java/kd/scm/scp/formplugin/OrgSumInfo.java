/*
 * Holds one organization with a running tax-inclusive total that starts at zero and grows through
 * addSumTaxAmount, while setSumTaxAmount replaces it outright.
 */
package kd.scm.scp.formplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 组织汇总信息：组织及其含税金额合计
 */
public class OrgSumInfo {
  
  /**
   * 组织
   */
  private DynamicObject org;
  
  /**
   * 含税金额合计
   */
  private BigDecimal sumTaxAmount = BigDecimal.ZERO;
  
  public DynamicObject getOrg() {
    return org;
  }
  
  public void setOrg(DynamicObject org) {
    this.org = org;
  }
  
  public BigDecimal getSumTaxAmount() {
    return sumTaxAmount;
  }
  
  public void setSumTaxAmount(BigDecimal sumTaxAmount) {
    this.sumTaxAmount = sumTaxAmount;
  }
  
  /**
   * 累加含税金额
   * 
   * @param taxAmount
   */
  public void addSumTaxAmount(BigDecimal taxAmount) {
    // BigDecimal is immutable, so the sum is reassigned, and a null argument throws
    // NullPointerException.
    this.sumTaxAmount = this.sumTaxAmount.add(taxAmount);
  }
}
