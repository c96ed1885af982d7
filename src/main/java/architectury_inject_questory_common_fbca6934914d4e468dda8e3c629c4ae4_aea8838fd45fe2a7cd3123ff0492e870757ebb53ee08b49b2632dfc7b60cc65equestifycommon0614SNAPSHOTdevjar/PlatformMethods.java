/*
 * Returns a fixed platform name, "fabric", with no runtime check of the loader.
 */
package architectury_inject_questory_common_fbca6934914d4e468dda8e3c629c4ae4_aea8838fd45fe2a7cd3123ff0492e870757ebb53ee08b49b2632dfc7b60cc65equestifycommon0614SNAPSHOTdevjar;

/** 平台检测工具类 */
public final class PlatformMethods {

  /** 获取当前构建目标平台 */
  public static String getCurrentTarget() {
    return "fabric";
  }
}
