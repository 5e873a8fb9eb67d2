/*
 * Reports whether the class miui.os.Build can be loaded, returning false when Class.forName
 * throws.
 */
package com.ss.android.sdk.applog.utils;

public class MiuiDetector {
   public static boolean isMiui() {
      try {
         Class<?> buildClass = Class.forName("miui.os.Build");
         return buildClass != null;
      } catch (Exception e) {
         return false;
      }
   }
}
