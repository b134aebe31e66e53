/**
 * Start the connection in a new thread
 */
class ConnectRunnable implements Runnable {
    final LoginSubmitListener listener;

    ConnectRunnable(LoginSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The start event is posted only when the viewer is not yet running.
        if (!listener.dialog.viewer.running)
            listener.dialog.viewer.postEvent(DvrLiveViewer.EVENT_START);
        listener.dialog.viewer.loginInfo.title = "WebApp";
        listener.dialog.viewer.loginInfo.address = listener.dialog.hostField.getText().trim();
        // An empty or non-numeric port is reported, and nothing is connected.
        try {
            listener.dialog.viewer.loginInfo.port = Integer.parseInt(listener.dialog.portField.getText().trim());
        } catch (NumberFormatException e) {
            listener.dialog.viewer.postStatus(DvrLiveViewer.EVENT_DISMISS_ALERT, "Invalid port: " + listener.dialog.portField.getText().trim());
            return;
        }
        listener.dialog.viewer.loginInfo.user = listener.userField.getText().trim();
        listener.dialog.viewer.loginInfo.password = listener.passField.getText().trim();
        listener.dialog.viewer.postStatus(DvrLiveViewer.EVENT_CONNECT, "Connecting ...");
    }
}
