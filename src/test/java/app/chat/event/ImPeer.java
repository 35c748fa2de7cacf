package app.chat.event;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import android.os.Looper;

import com.renvovan.rainbowchat.logic.main.LoginActivityTest;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Test helper: a second IM user on a plain socket, speaking the line format documented in Protocal. */
public class ImPeer implements Closeable {
    public final String uid;
    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;

    public ImPeer(String uid, String token) throws IOException {
        this.uid = uid;
        socket = new Socket("127.0.0.1", Integer.getInteger("app.im.port"));
        socket.setSoTimeout(60000);   // as long as LoginActivityTest.waitFor
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
        JsonObject login = new JsonObject();
        login.addProperty("loginUserId", uid);
        login.addProperty("loginToken", token);
        send(new Protocal(Protocal.TYPE_LOGIN, uid, "0", login.toString(), Protocal.genFingerPrint(), false, 0));
        assertEquals(Protocal.TYPE_LOGIN_RESULT, read().getType());
    }

    public void send(Protocal p) throws IOException {
        out.write((p.toLine() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private Protocal read() throws IOException {
        return Protocal.fromLine(in.readLine());
    }

    /**
     * Reads until a data packet of the given typeu arrives, acknowledging QoS packets as a client must. On the main
     * thread it reads on another one and runs the app's main looper meanwhile, as a device would: what the app sends
     * next often waits for a task's result there (a contact card's words, an upload's message).
     */
    public Protocal readData(int typeu) throws IOException {
        if (Looper.myLooper() != Looper.getMainLooper())
            return readDataHere(typeu);
        FutureTask<Protocal> read = new FutureTask<>(() -> readDataHere(typeu));
        new Thread(read).start();
        try {
            LoginActivityTest.waitFor(read::isDone);
            return read.get();
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        }
    }

    private Protocal readDataHere(int typeu) throws IOException {
        while (true) {
            Protocal p = read();
            if (p.getType() == Protocal.TYPE_DATA && p.isQoS())
                send(new Protocal(Protocal.TYPE_ACK, uid, p.getFrom(), p.getFp(), Protocal.genFingerPrint(), false, 0));
            if (p.getType() == Protocal.TYPE_DATA && p.getTypeu() == typeu)
                return p;
        }
    }

    /**
     * Ends the stream and reads until the server closes: a socket closed with unread packets in it (pushes the peer
     * never read) is reset, and the server then drops what it had not read yet, such as the peer's last message.
     */
    @Override
    public void close() throws IOException {
        try {
            socket.shutdownOutput();
            while (in.readLine() != null) ;
        } catch (IOException ended) {
            // reset or timed out: nothing more to read
        } finally {
            socket.close();
        }
    }
}
