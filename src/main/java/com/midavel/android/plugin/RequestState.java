/*
 * Lists the possible outcomes of a request and renders each one as a lowercase snake-case string.
 */
package com.midavel.android.plugin;

public enum RequestState {
  None, Success, StatusFail, NotPortal,
  NotAuthData, UriFormatNotSupported,
  NoConnection, NotExecutedRequest,
  WrongCordovaVersion, UntrustedCertificate;

  @Override
  public
  String toString() {
    // Some strings differ from the constant names: for example, StatusFail gives "failure" and
    // UriFormatNotSupported gives "uri_format".
    String result;
    switch (this) {
      case None:
        result = "none";
        break;
      case Success:
        result = "success";
        break;
      case StatusFail:
        result = "failure";
        break;
      case NotPortal:
        result = "not_portal";
        break;
      case NotAuthData:
        result = "no_auth_data";
        break;
      case UriFormatNotSupported:
        result = "uri_format";
        break;
      case NoConnection:
        result = "no_connection";
        break;
      case NotExecutedRequest:
        result = "not_executed";
        break;
      case WrongCordovaVersion:
        result = "wrong_cordova_version";
        break;
      case UntrustedCertificate:
        result = "untrusted_certificate";
        break;
      // Every current constant has a case above, so this branch is not reached for them.
      default:
        throw new IllegalArgumentException("this");
    }
    return result;
  }
}
