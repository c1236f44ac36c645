/*
 * Wraps Snappy block compression so that it never throws. Null input gives null, and an
 * IOException is printed and also gives null, so callers cannot tell these cases apart.
 */
package com.zentario.core.utils;

import java.io.IOException;

import org.xerial.snappy.Snappy;

public class SnappyUtils {

    public static byte[] compress(byte[] datas) {
        if (datas == null) {
            return null;
        } else {
            try {
                return Snappy.compress(datas);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static byte[] unCompress(byte[] datas) {
        if (datas == null) {
            return null;
        } else {
            try {
               // Expects bytes produced by compress; other input raises the IOException handled
               // below.
               return Snappy.uncompress(datas);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
