/*
 * Computes an MD5 digest and renders it as lowercase hexadecimal. md5Hex returns null for null or
 * empty input and on any failure, and otherwise passes the whole digest to toHex, which writes two
 * characters per byte.
 */
package com.ss.android.sdk.applog.utils;

import java.security.MessageDigest;

public class Md5HexUtils {
   static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

   public static String md5Hex(byte[] data) {
      try {
         if (data != null && data.length != 0) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (md5 == null) {
               return null;
            } else {
               md5.update(data);
               byte[] bytes = md5.digest();
               return bytes != null && bytes.length >= 1 ? toHex(bytes, 0, bytes.length) : null;
            }
         } else {
            return null;
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Example: the byte 0xAB gives c = 171, so c >> 4 = 10 selects 'a' and c & 15 = 11 selects 'b'.
    * A negative offset, or a range that runs past the array, throws IndexOutOfBoundsException.
    */
   public static String toHex(byte[] bytes, int offset, int len) {
      if (bytes == null) {
         throw new NullPointerException("bytes is null");
      } else if (offset >= 0 && offset + len <= bytes.length) {
         char[] buffer = new char[len * 2];
         int bufIndex = 0;

         for(int i = 0; i < len; ++i) {
            // Masking with 255 turns a negative signed byte into 0..255, which keeps the shifted
            // index within 0..15.
            int c = bytes[i + offset] & 255;
            buffer[bufIndex++] = HEX_DIGITS[c >> 4];
            buffer[bufIndex++] = HEX_DIGITS[c & 15];
         }

         return new String(buffer, 0, len * 2);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }
}
