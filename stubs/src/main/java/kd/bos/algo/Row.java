// Stand-in for the platform's kd.bos.algo.Row: one row of a DataSet.
package kd.bos.algo;

/**
 * 数据集的行
 */
public interface Row {

    String getString(String field);
}
