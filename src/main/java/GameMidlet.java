import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// The start: loads the server list, shows it, and connects the one session.
public final class GameMidlet extends MIDlet
implements SessionListener {
    private final Session session = new Session();
    private List list;

    protected void startApp() {
        // startApp runs again after each pause. A non-null list marks the first start, so config
        // loading and the connection happen only once.
        if (this.list != null) {
            return;
        }
        // The local list is loaded first. A failed remote load leaves it in place, and a good one
        // replaces it.
        RemoteConfig.loadLocal();
        RemoteConfig.loadRemote();
        this.list = new List("Servers", List.IMPLICIT);
        for (int i = 0; i < RemoteConfig.order.length; i++) {
            // order holds indexes into names and sets the order of display.
            this.list.append(RemoteConfig.names[RemoteConfig.order[i]], null);
        }
        Display.getDisplay(this).setCurrent(this.list);
        // Set before the client thread starts, so no callback finds it unset.
        this.session.listener = this;
        new Thread(new SocketClient(this.session, this.session)).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.session.disconnect();
    }

    public void onConnected() {
        this.showTitle("connected");
    }

    public void onConnectFailed() {
        this.showTitle("connect failed");
    }

    // Set again as current, since MicroEmulator repaints no title change of a list already shown
    private void showTitle(String title) {
        this.list.setTitle(title);
        Display.getDisplay(this).setCurrent(this.list);
    }
}
