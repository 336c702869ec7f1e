/*
 * On success HttpRequest fills this with the data, the HTTP code and an empty message. On error it
 * holds null data, a code and a text.
 */
package app.ad.http.error;

/** An HTTP result: the parsed data on success, or the error code and message. */
public class ErrorInfo<T> {
  public T data;
  public int code;
  public String message;

  public ErrorInfo(T data, int code, String message) {
    this.data = data;
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
