/*
 * A checked throwable that carries a message key, which it also passes on as its detail message.
 */
package com.belbelio.portlet.flow;

public class FlowWarning extends Throwable {

  private static final long serialVersionUID = -7019908219735132112L;
  private String _messageKey;

  public FlowWarning(String messageKey) {
    super(messageKey);
    _messageKey = messageKey;
  }

  public String getMessageKey() {
    return _messageKey;
  }

}
