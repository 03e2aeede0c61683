package duration;

import time.TimeFormat;
import time.TimeUnit;

/**
 * <p>
 * 格式化工厂接口。
 * <p>
 *
 * <p>
 * 提供创建格式化对象的接口。
 * <p>
 */
public interface FormatFactory {
  /**
   * 根据给定的时间单位创建一个格式化对象。
   *
   * @param unit 时间单位
   * @return 返回创建的格式化对象
   */
  TimeFormat createFormatter(TimeUnit unit);
}
