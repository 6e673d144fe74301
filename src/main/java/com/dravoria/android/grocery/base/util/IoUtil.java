package com.dravoria.android.grocery.base.util;

import org.springframework.util.FileCopyUtils;

import java.io.IOException;
import java.io.InputStream;

public class IoUtil {

  /**
   * Reads the stream to its end and closes it.
   */
  public static byte[] readBytes(InputStream in) throws IOException {
    return FileCopyUtils.copyToByteArray(in);
  }
}
