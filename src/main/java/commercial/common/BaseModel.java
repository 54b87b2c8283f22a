package commercial.common;

/**
 * 公共Model基类
 */
public interface BaseModel {

}
