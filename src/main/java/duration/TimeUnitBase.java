package duration;

import time.TimeUnit;

/**
 * <p>
 * 时间单位的基类 实现了时间单位接口，包含时间单位的数量、最大数量等基本功能
 * </p>
 */
public abstract class TimeUnitBase implements TimeUnit {

  // 时间单位的数量
  private long quantity = 0L;
  // 时间单位的最大数量
  private long maxQuantity = 1L;

  /**
   * 获取时间单位的数量
   *
   * @return 返回时间单位的数量
   */
  @Override
  public long getQuantity() {
    return quantity;
  }

  /**
   * 获取时间单位的最大数量
   *
   * @return 返回时间单位的最大数量
   */
  @Override
  public long getMaxQuantity() {
    // Starts at 1, so DurationImpl.getRoundedQuantity divides by a nonzero value unless it is set
    // to 0.
    return maxQuantity;
  }

  /**
   * 获取资源包名
   *
   * @return 返回资源包名
   */
  protected String getResourceBundleName() {
    return "org.ocpsoft.prettytime.i18n.Resources";
  }

  /**
   * 设置时间单位的数量
   *
   * @param quantity 时间单位的数量
   */
  public void setQuantity(long quantity) {
    this.quantity = quantity;
  }

  /**
   * 判断两个时间单位对象是否相等
   *
   * @param obj 要比较的对象
   * @return 返回两个时间单位对象是否相等
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The getClass check keeps two different unit subclasses unequal even when quantity and
    // maxQuantity match. The format key is not compared.
    if (getClass() != obj.getClass())
      return false;
    TimeUnitBase other = (TimeUnitBase) obj;
    if (quantity != other.quantity)
      return false;
    if (maxQuantity != other.maxQuantity)
      return false;
    return true;
  }

  /**
   * 设置时间单位的最大数量
   *
   * @param maxQuantity 时间单位的最大数量
   */
  public void setMaxQuantity(long maxQuantity) {
    this.maxQuantity = maxQuantity;
  }

  /**
   * 获取时间单位对象的哈希码
   *
   * @return 返回时间单位对象的哈希码
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses only quantity and maxQuantity, matching equals, so unit objects that compare equal
    // share a hash.
    result = prime * result + (int) (quantity ^ (quantity >>> 32));
    result = prime * result + (int) (maxQuantity ^ (maxQuantity >>> 32));
    return result;
  }

  /**
   * 获取时间单位的字符串表示
   *
   * @return 返回时间单位的字符串表示
   */
  @Override
  public String toString() {
    // The string form is the subclass's format key.
    return this.getFormatKey();
  }

  /**
   * 获取格式化的键
   *
   * @return 返回格式化的键
   */
  protected abstract String getFormatKey();

}
