package com.g5e;

import android.net.MailTo;
import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the query parameters of a mailto URI, keyed by lowercased name.
 */
public class MailtoUri {

  private HashMap<String, String> params = new HashMap<>();

  /**
   * You should not construct this directly. Instead, see {@link #parse(String)}.
   */
  private MailtoUri() {}

  public static boolean isMailto(String uri) {
    return uri != null && uri.startsWith(MailTo.MAILTO_SCHEME);
  }

  public static MailtoUri parse(String uri) {
    if (uri == null) {
      throw new NullPointerException();
    }
    if (!isMailto(uri)) {
      throw new MailtoException("Not a mailto scheme");
    }

    // Extract the content after "mailto:".
    uri = uri.substring(MailTo.MAILTO_SCHEME.length());

    MailtoUri result = new MailtoUri();
    Uri parsedUri = Uri.parse(uri);
    String query = parsedUri.getEncodedQuery();

    if (query != null) {
      // Parse the query parameters.
      for (String item : query.split("&")) {
        // A parameter without '=' maps to null, and text after a second '=' is dropped, so "a=b=c"
        // stores "b".
        String[] pair = item.split("=");
        if (pair.length != 0) {
          // Lowercasing makes "To" and "to" the same key; a later duplicate replaces an earlier
          // one.
          String key = Uri.decode(pair[0]).toLowerCase(Locale.ROOT);
          String value = pair.length > 1 ? Uri.decode(pair[1]) : null;
          result.params.put(key, value);
        }
      }
    }

    // The "path" of the mailto URI is the default recipient. Combine it with any other recipients.
    String defaultTo = parsedUri.getPath();
    if (defaultTo != null) {
      String to = result.getTo();
      if (to == null) {
        to = defaultTo;
      } else {
        // The path recipient comes first: path "a@x" with to=b@y gives "a@x, b@y".
        to = defaultTo + ", " + to;
      }
      result.params.put("to", to);
    }

    return result;
  }

  public String getTo() {
    return params.get("to");
  }

  public String getCc() {
    return params.get("cc");
  }

  public String getSubject() {
    return params.get("subject");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(MailTo.MAILTO_SCHEME);

    // The path is not written back separately; it is carried in the "to" entry, and any output
    // with parameters ends with '&'.
    sb.append('?');

    for (Map.Entry<String, String> entry : params.entrySet()) {
      sb.append(Uri.encode(entry.getKey()));
      sb.append('=');
      // A parameter without a value is written as "name=", which parses back to no value.
      if (entry.getValue() != null) {
        sb.append(Uri.encode(entry.getValue()));
      }
      sb.append('&');
    }

    return sb.toString();
  }

}
