/*
 * Callbacks an implementer receives when content is shown, closed, or its video starts.
 */
package app.listener;

public interface Listener {
  void onShow();
  
  void onClose();
  
  void onVideoStart();
}
