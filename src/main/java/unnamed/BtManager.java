/*
 * Runs one two-player Bluetooth match as a singleton. start picks the UI and the device search by
 * networkRole (0 hosts with BtServer; other roles list hosts through ServerFinder) and launches
 * run on a new thread. run starts the search and waits until onConnected hands over a BtConnection
 * or shutdown sets stopped. It then opens the stream, starts the heartbeat, assigns players and
 * pumps messages every 50 ms. shutdown, reached from the back command or gameOver, wakes and stops
 * every part.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class BtManager implements Runnable, CommandListener {

    private static BtManager instance = null;
    public GameCanvas gameCanvas;
    private Vector messages;
    private DeviceSearch server;
    private BtConnection stream;

    private Form form;
    /**
     * Ends the run loop, and tells run's wait that it was woken by shutdown rather than by a
     * connection.
     */
    private boolean stopped;
    private boolean gameOver = false;

    public static final UUID serviceUuid = new UUID(0x2d627743L);

    public String status = "";
    private DeviceListScreen listener;
    /**
     * Gate for incoming moves: cleared when one launches the ball and set again only by
     * allowRequests, so at most one remote move is applied between allowRequests calls.
     */
    private boolean canRequest = true;
    private List list;
    private Command connectCommand;
    private Command backCommand;

    private BtManager() {
        messages = new Vector(6, 4);
    }

    public static BtManager getInstance() {
        if (instance == null) {
            instance = new BtManager();
        }
        return instance;
    }

    public void setCanvas(GameCanvas canvas) {
        this.gameCanvas = canvas;
    }

    public void setListener(DeviceListScreen listener) {
        this.listener = listener;
    }

    public synchronized void queueMove(int x, int y) {
        MoveMessage msg = (MoveMessage) Message.create(Message.MOVE_MESSAGE);
        msg.setX(x);
        msg.setY(y);
        messages.addElement(msg);
        notify();
    }

    public Message pollMessage() {
        Message msg = null;
        if (messages.size() > 0) {
            msg = (Message)messages.elementAt(0);
            messages.removeElementAt(0);
        }
        return msg;
    }

    public int role;

    public void start() {
        gameOver = false;
        role = GameResources.networkRole;
        // Role 0 waits for a client behind a form with only a back command; any other role gets a
        // host list with connect and back commands, which addHost fills.
        if (role == 0) {
            this.form = new Form(GameResources.texts[2]);
            form.append(GameResources.texts[71]);
            backCommand = new Command(GameResources.texts[49], Command.ITEM, 1);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            server = new BtServer();
        } else {
            list = new List(GameResources.texts[72].trim(), List.IMPLICIT);
            connectCommand = new Command(GameResources.texts[51], Command.ITEM, 1);
            backCommand = new Command(GameResources.texts[49], Command.ITEM, 2);
            list.addCommand(connectCommand);
            list.addCommand(backCommand);
            list.setCommandListener(this);
            server = new ServerFinder();
        }
        stopped = false;
        new Thread(this).start();
    }

    public void log(String message) {
    }

    public void addHost(String address) {
        list.append(address, null);
    }

    public void allowRequests() {
        canRequest = true;
    }

    public void commandAction(Command c, Displayable d) {
        // Connect asks ServerFinder to connect to the selected host and shows a waiting form with
        // its own back command; back tears the session down and returns to the game canvas.
        if (c == connectCommand) {
            ((ServerFinder)server).connectAt(list.getSelectedIndex());
            this.form = new Form(GameResources.texts[2]);
            form.append(GameResources.texts[79]);
            backCommand = new Command(GameResources.texts[49], Command.ITEM, 1);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            gameCanvas.midlet.display.setCurrent(form);
        } else if (c == backCommand) {
            shutdown();

            gameCanvas.midlet.display.setCurrent(gameCanvas);
        }
    }

    public void onConnected(BtConnection conn) {
        log(" Connection found..");
        stream = conn;
        // stream is set before the notify, so the woken wait loop in run sees it non-null and
        // leaves; the notify must hold this monitor, the same one run waits on.
        synchronized (this) {
            notify();
        }
        listener.stopAnimation();
    }

    public void reportHosts() {
        if (list != null) {
            // Copies the shown host names for the listener; when no list has been built, the
            // listener gets null.
            String[] hosts = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                hosts[i] = list.getString(i);
            }
            listener.setDevices(hosts);
        } else {
            listener.setDevices(null);
        }
    }

    private void setupPlayers() {
        GameState gs = GameState.getInstance();
        gs.courseChoice = 0;

        // Players 2 and 3 get mode 4 in both roles. The local player takes mode 0 and the name
        // YOU, the peer mode 5 and OPP, so the host is player 0 and the client player 1. Other
        // roles leave players 0 and 1 unchanged.
        gs.players[2].mode = 4;
        gs.players[3].mode = 4;
        if (role == 0) {
            //server
            gs.players[0].mode = 0;
            gs.players[0].name = "YOU";
            gs.players[1].mode = 5;
            gs.players[1].name = "OPP";
        } else if (role == 1) {
            //client
            gs.players[1].mode = 0;
            gs.players[1].name = "YOU";
            gs.players[0].mode = 5;
            gs.players[0].name = "OPP";
        }
        gs.resetGame();
    }

    public void shutdown() {
        // stopped is set before the notify so run, whether already waiting or not yet there, sees
        // it and returns.
        stopped = true;
        try {
            synchronized (this) {
                notify();
            }
        } catch (Exception ignore) {}
        Heartbeat.getInstance().stop();
        if (server != null) {
            server.cancel();
            server = null;
        }
        if (stream != null) {
            stream.close();
            stream = null;
        }

        if (form != null) {
            form.deleteAll();
        }
        // Clears queued moves so none from this match is sent in a later one.
        if (messages != null) {
            messages.removeAllElements();
        }
        if (list != null) {
            list.deleteAll();
        }
    }

    public void gameOver() {
        System.out.println(" Game Over....");
        gameOver = true;
        // The disconnect is written before shutdown closes the stream, with a 100 ms pause
        // between; any error, such as a null stream, is ignored.
        try {stream.sendDisconnect();} catch (Exception ignore) {}
        
        try {Thread.sleep(100);} catch (Exception ignore) {}
        shutdown();
    }

    public void run() {
        System.out.println(" BTManager .. started..");
        server.start();
        if (stopped) {
            System.out.println(" BTManager .. stoped0..");
            return;
        }
        synchronized (this) {
            // Woken by onConnected or shutdown, or neither waited for if either came first;
            // stopped is checked again to tell the two apart.
            try {while (stream == null && !stopped) wait();} catch (Exception ignore) {}
        }

        if (stopped) {
            System.out.println(" BTManager .. stoped1..");
            return;
        }

        if (stream.open()) {
            log(" Stream opened successfully...");
            Heartbeat.getInstance().startHeartbeat(stream);
            setupPlayers();
            gameCanvas.midlet.display.setCurrent(gameCanvas);
            gameCanvas.restartGame(true);
            if (role == 0) {
            }
            try {
                Message msg = null;
                GameState gs = GameState.getInstance();
                // Each pass sends at most one outgoing move and checks for an incoming one only
                // when nothing was sent, then sleeps 50 ms; for example, three queued moves leave
                // over three passes before any incoming move is looked at.
                while(!stopped){
                    msg = pollMessage();
                    if (msg != null) {
                        stream.send(msg);
                    } else {
                        //no outgoing..
                        // see if there is any incoming..
                        if(canRequest){
                            // Incoming moves are taken only while the game screen shows, is not
                            // cancelled and a shot is in progress; otherwise they stay queued in
                            // the connection.
                            if (gameCanvas.isGameShowing() && !gameCanvas.gameScreen.isCancelled()
                                    && gs.isShotInProgress()){
                                MoveMessage move = (MoveMessage) stream.poll();
                                if (move != null && move.getType() == Message.MOVE_MESSAGE) {
                                    canRequest = false;
                                    gs.launchBall(move.getX(), move.getY());
                                }
                            }
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception ignore) {}
            System.out.println(" BTManager .. stoped 3..");
        } else {
            log(" error in opening stream...");
            System.out.println(" BTManager .. stoped2..");
        }
    }

    public void connectTo(int index) {
        if (role == 1) {
            ((ServerFinder)server).connectAt(index);
        }
    }

    public void showHelp(int page) {
        gameCanvas.showInfo(page);
    }

    public void stopGame() {
        // A close request from the peer only stops the heartbeat; the loop and the connection keep
        // running until shutdown.
        Heartbeat.getInstance().stop();
    }
}
