package commercial.common;

/**
 * 类描述：公共VIEW基类
 */
public interface BaseView<T> {

}
