/*
 * Static helpers used across the SDK: argument checks, data-type lookup, UTF-8 encoding, thread
 * priority, a blocking HTTP GET and stream closing.
 */
package com.rentavik.lib.util;

import com.rentavik.lib.network.beans.CreativeDataType;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Small helpers shared by the SDK.
 */
public final class Utils {

  private Utils() {
    super();
  }

  /**
   * @throws IllegalArgumentException with the given message when value is null
   */
  public static void checkNotNull(Object value, String message) {
    if (value == null) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * @return the data type with the given code, or null for none
   */
  public static CreativeDataType getDataTypeByCode(Integer code) {
    // A null code and an unknown one both give null. A linear scan covers the three constants;
    // code 2 gives CreativeDataType_offerpage.
    if (code != null) {
      for (CreativeDataType type : CreativeDataType.values()) {
        if (type.getCode() == code.intValue()) {
          return type;
        }
      }
    }
    return null;
  }

  /**
   * @return the UTF-8 bytes of the given parameters
   */
  public static byte[] getParamsBytes(String params) {
    // A null params throws NullPointerException.
    return params.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Gives the thread the lowest priority, so that it doesn't compete with the UI.
   */
  public static void lowerThreadPriority(Thread thread) {
    thread.setPriority(Thread.MIN_PRIORITY);
  }

  /**
   * Makes a blocking GET request.
   * @return the server's response
   */
  @SuppressWarnings("deprecation")
  public static HttpResponse makeGetRequest(String url) throws IOException {
    // Builds a new client for each call and blocks until the server answers; RentavikView calls it
    // only from threads it starts.
    return new DefaultHttpClient().execute(new HttpGet(url));
  }

  /**
   * Closes the stream, ignoring null and errors.
   */
  public static void closeStream(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // nothing left to do
      }
    }
  }
}
