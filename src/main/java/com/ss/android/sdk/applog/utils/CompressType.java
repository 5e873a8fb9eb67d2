/*
 * Compression choices for postBytes, each carrying a fixed int code.
 */
package com.ss.android.sdk.applog.utils;

public enum CompressType {
   NONE(0),
   GZIP(1),
   DEFLATER(2);

   final int nativeInt;

   private CompressType(int nativeInt) {
      this.nativeInt = nativeInt;
   }
}
