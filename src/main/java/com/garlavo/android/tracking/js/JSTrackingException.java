/*
 * Unchecked exception that wraps a Rhino failure, or carries a message when a tracking module is
 * malformed or a strict-mode call fails.
 */
package com.garlavo.android.tracking.js;

import org.mozilla.javascript.RhinoException;

public class JSTrackingException extends RuntimeException
{
  private static final long serialVersionUID = -2050864031354819684L;

  public JSTrackingException(RhinoException rhinoException)
  {
    super(rhinoException);
  }

  public JSTrackingException(String message)
  {
    super(message);
  }
}
