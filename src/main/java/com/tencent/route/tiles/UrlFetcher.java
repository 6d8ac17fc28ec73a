/*
 * Downloads a URL and returns the body only when it is a decodable bitmap, or a one-byte marker
 * for a text reply of "0". It uses the system HTTP proxy if one is set, with fixed timeouts and
 * request headers. A status other than 200, any other body and any exception all give null. The
 * connection and streams are released in every case.
 */
package com.tencent.route.tiles;

import android.graphics.BitmapFactory;

import com.tencent.mapsdk.engine.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class UrlFetcher
{
  /**
   * Built once when the class loads, e.g. "en-US", so later locale changes are not sent.
   */
  private static String acceptLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

  public static byte[] fetchBytes(URL url)
  {
    if (url == null)
      return null;
    HttpURLConnection connection = null;
    InputStream stream = null;
    InputStreamReader streamReader = null;
    BufferedReader bufferedReader = null;
    byte[] result = null;
    try
    {
      Proxy proxy;
      // When no default proxy host is set, the connection is direct.
      if (android.net.Proxy.getDefaultHost() != null)
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
      else
        proxy = null;
      connection = (HttpURLConnection)(proxy != null ? url.openConnection(proxy) : url.openConnection());
      // A timeout throws, and the catch below turns it into null.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(15000);
      connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
      connection.setRequestProperty("User-Agent", "QmapSdk/1.2.8 Android");
      connection.setRequestProperty("Accept-Language", acceptLanguage);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        return null;
      stream = connection.getInputStream();
      // Bodies whose content type contains "text" are read as one line; anything else, or no
      // content type, is treated as image data.
      if (connection.getContentType() == null || !connection.getContentType().toLowerCase().trim().contains("text"))
      {
        // Only a gzip Content-Encoding is unwrapped before the bytes are read.
        if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding")))
          stream = new GZIPInputStream(stream);
        byte[] bytes = IoUtils.readBytes(stream);
        // The payload is only accepted if it can be decoded as a bitmap; the decoded bitmap is discarded.
        try
        {
          // A null decode leaves result null, so the caller gets null.
          if (BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null)
            result = bytes;
        }
        catch (Exception decodeException)
        {
          new StringBuilder("decoder bitmap error:").append(decodeException.getMessage());
        }
      }
      else
      {
        streamReader = new InputStreamReader(stream);
        bufferedReader = new BufferedReader(streamReader);
        // Only the first line is read; trimming lets "0" with spaces or a line break around it
        // match, and any other text gives null.
        String line = bufferedReader.readLine().toLowerCase().trim();
        // A text body of "0" is reported as a single -1 byte.
        if (line != null && line.equals("0"))
          result = new byte[] { -1 };
      }
    }
    catch (Exception exception)
    {
      // The finally block still runs before this null is returned.
      return null;
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
      // The readers are closed before the stream they wrap, after the connection is disconnected.
      IoUtils.closeQuietly(bufferedReader);
      IoUtils.closeQuietly(streamReader);
      IoUtils.closeQuietly(stream);
    }
    return result;
  }
}
