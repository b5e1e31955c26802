package com.fenlero.campus.secret;

import java.nio.charset.Charset;

import android.util.Base64;

/**
 * The protocol's encoding of the md5* request fields: each part as URL-safe Base64 of its UTF-8
 * bytes, the parts joined by '.'. The server splits and decodes by the same rule.
 */
public class CampusEncoder {

  public static String encoder(String... parts) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) sb.append('.');
      String part = parts[i] == null ? "" : parts[i];
      sb.append(Base64.encodeToString(part.getBytes(Charset.forName("UTF-8")),
          Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }
    return sb.toString();
  }
}
