/*
 * Unchecked exception that MailtoUri.parse throws for input lacking the mailto scheme.
 */
package com.g5e;

public class MailtoException extends RuntimeException {

  MailtoException(String detailMessage) {
    super(detailMessage);
  }

}
