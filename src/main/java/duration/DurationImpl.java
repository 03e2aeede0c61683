package duration;

import time.Duration;
import time.TimeUnit;

/**
 * <p>
 * 时长实现类
 * 该类封装了一段时间的量、时间单位以及增量。
 * 它提供了方法来获取时间的量、时间单位、判断时间是在过去还是未来、以及判断时间是否为负值。
 * 该类还重写了equals()和hashCode()方法，以便于比较DurationImpl对象。
 * </p>
 */
public class DurationImpl implements Duration {

  // 时间的量
  private long quantity;
  // 时间的单位
  private TimeUnit unit;
  // 时间的增量
  private long delta;

  /**
   * 获取时间的单位
   *
   * @return 返回时间的单位
   */
  @Override
  public TimeUnit getUnit() {
    return unit;
  }

  /**
   * 判断时间是否在过去
   *
   * @return 返回时间是否在过去
   */
  @Override
  public boolean isPast() {
    return isNegative();
  }

  /**
   * 获取时间的量
   *
   * @return 返回时间的量
   */
  @Override
  public long getQuantity() {
    return quantity;
  }

  /**
   * 获取四舍五入后的时间的量
   *
   * @param round 增量所占百分比的容差
   * @return 返回四舍五入后的时间的量
   */
  @Override
  public long getRoundedQuantity(int round) {
    // The sign is dropped, so -3 and 3 round alike. Example: quantity -3, delta 40, max 100, round
    // 30 gives 40% > 30, so the result is 4.
    long roundedQuantity = Math.abs(getQuantity());
    // With a zero delta the percentage test is skipped and the absolute quantity is returned
    // unchanged.
    if (getDelta() != 0)
      if (Math.abs((double) getDelta() / (double) getUnit().getMaxQuantity() * 100) > round)
        roundedQuantity += 1;
    return roundedQuantity;
  }

  /**
   * 判断时间是否为负值
   *
   * @return 返回时间是否为负值
   */
  @Override
  public boolean isNegative() {
    return (getQuantity() < 0);
  }

  /**
   * 比较两个DurationImpl对象是否相等
   *
   * @param obj 需要比较的对象
   * @return 返回两个对象是否相等
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so a subclass instance is never equal to a DurationImpl even with the
    // same fields.
    if (getClass() != obj.getClass())
      return false;
    DurationImpl other = (DurationImpl) obj;
    if (delta != other.delta)
      return false;
    if (quantity != other.quantity)
      return false;
    // A null unit equals only another null unit. It hashes to 0 below.
    if (unit == null) {
      if (other.unit != null)
        return false;
    } else if (!unit.equals(other.unit))
      return false;
    return true;
  }

  /**
   * 获取时间的增量
   *
   * @return 返回时间的增量
   */
  public long getDelta() {
    return delta;
  }

  /**
   * 设置时间的增量
   *
   * @param delta 时间的增量
   */
  public void setDelta(long delta) {
    this.delta = delta;
  }

  /**
   * 设置时间的量
   *
   * @param quantity 时间的量
   */
  public void setQuantity(long quantity) {
    this.quantity = quantity;
  }

  /**
   * 获取哈希码
   *
   * @return 返回哈希码
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the high and low 32 bits of each long into the int hash, in field order delta,
    // quantity, unit.
    result = prime * result + (int) (delta ^ (delta >>> 32));
    result = prime * result + (int) (quantity ^ (quantity >>> 32));
    result = prime * result + ((unit == null) ? 0 : unit.hashCode());
    return result;
  }

  /**
   * 设置时间的单位
   *
   * @param unit 时间的单位
   */
  public void setUnit(TimeUnit unit) {
    this.unit = unit;
  }

  /**
   * 获取对象的字符串表示形式
   *
   * @return 返回对象的字符串表示形式
   */
  @Override
  public String toString() {
    // The unit is printed through its toString, which for TimeUnitBase is the format key, or
    // "null" when no unit is set.
    return "DurationImpl [" + quantity + " " + unit + ", delta=" + delta + "]";
  }

}
