/*
 * Stand-in for a CMPP 2.0/3.0 gateway (ISMG), for trying and testing 002_cmppclient on this
 * machine. It checks each CONNECT's authenticator against its own SP id and shared secret
 * (CONNECT_RESP status 3 on a bad login), answers each SUBMIT with a SUBMIT_RESP carrying a fresh
 * Msg_Id and, where a report was asked for, sends a status-report DELIVER for it a little later,
 * answers ACTIVE_TEST and sends its own now and then, and sends each line typed on its standard
 * input as "<src terminal> <dest id> <text>" to a logged-in client as an uplink DELIVER. It prints
 * what it receives.
 *
 * Settings (system properties, or the arguments PORT SPID SECRET VERSION in this order):
 * ismg.port (7890), ismg.spId (901234), ismg.secret (abc123), ismg.version (0x30: the version
 * assumed when CONNECT's version byte is neither 0x20 nor 0x30), ismg.activeTest (seconds between
 * its own ACTIVE_TESTs, 30), ismg.reportDelay (ms before a report, 1000), ismg.drop (the first N
 * SUBMITs are left unanswered, to try the client's resend; 0).
 */
package net.bravevel.dajiangnan.ismg;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.bravevel.dajiangnan.cmppclient.cmpp.CMPP;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActiveTestResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActive_Test;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppConnect;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppConnectResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliverResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmitResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.FromIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.util.BytesUtil;

public class Ismg {
    private final String spId;
    private final String secret;
    private final byte version;
    private final ServerSocket server;
    public volatile int activeTestSeconds = Integer.getInteger("ismg.activeTest", 30);
    public volatile long reportDelay = Long.getLong("ismg.reportDelay", 1000L);
    public final AtomicInteger drop = new AtomicInteger(Integer.getInteger("ismg.drop", 0));
    /** SUBMITs received, in order, and the count of each command id received. */
    public final List<Submit> submits = new CopyOnWriteArrayList<>();
    public final Map<Integer, AtomicInteger> received = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ismg-timer");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger seq = new AtomicInteger();
    private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() << 12);
    private final AtomicInteger next = new AtomicInteger();
    private volatile boolean closed;

    /** Listens at once on 127.0.0.1:port (0: a free port, see getPort). */
    public Ismg(int port, String spId, String secret, byte version) throws IOException {
        this.spId = spId;
        this.secret = secret;
        this.version = version;
        this.server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "ismg-accept");
        t.setDaemon(true);
        t.start();
        timer.schedule(this::activeTests, 1, TimeUnit.SECONDS);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Sessions logged in now. */
    public int logins() {
        int n = 0;
        for (Session s : sessions)
            if (s.version != 0)
                n++;
        return n;
    }

    public void close() {
        closed = true;
        timer.shutdownNow();
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Session s : sessions)
            s.close();
    }

    private static void print(String s) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " ISMG " + s);
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(s, "ismg-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed)
                    print("accept: " + e);
            }
        }
    }

    private void activeTests() {
        for (Session s : sessions) {
            if (s.version != 0) {
                CmppActive_Test t = new CmppActive_Test(s.version);
                t.setSequenceNumber(seq.incrementAndGet());
                s.send(t, "ACTIVE_TEST seq=" + t.getSequenceNumber());
            }
        }
        if (!closed)
            timer.schedule(this::activeTests, activeTestSeconds, TimeUnit.SECONDS);
    }

    /** Sends an uplink DELIVER (GBK) to one logged-in session in turn; false when none is. */
    public boolean deliver(String srcTerminalId, String destId, String text) {
        List<Session> live = new ArrayList<>();
        for (Session s : sessions)
            if (s.version != 0)
                live.add(s);
        if (live.isEmpty()) {
            print("no client logged in, uplink not sent");
            return false;
        }
        Session s = live.get(Math.floorMod(next.getAndIncrement(), live.size()));
        CmppDeliver d = newDeliver(s.version, destId, srcTerminalId);
        d.setRegisteredDeliver((byte) 0);
        d.setMsgFmt((byte) 15);
        d.setMessageContentForDB(text);
        s.send(d, "DELIVER (uplink) seq=" + d.getSequenceNumber() + " msgId=" + d.getMsgId() + " from " + srcTerminalId + " to " + destId + ": " + text);
        return true;
    }

    private CmppDeliver newDeliver(byte v, String destId, String srcTerminalId) {
        CmppDeliver d = new CmppDeliver(v);
        d.setSequenceNumber(seq.incrementAndGet());
        d.setMsgId(msgIds.incrementAndGet());
        d.setDestId(destId);
        d.setServiceId("");
        d.setSrcTerminalId(srcTerminalId);
        d.setStrLinkID("");
        return d;
    }

    /** A SUBMIT as received. */
    public static class Submit {
        public int seq, pkTotal, pkNumber, registered, msgFmt, udhi;
        public String serviceId, msgSrc, srcId, text;
        public String[] dests;
        public byte[] content;
        public long msgId;

        @Override
        public String toString() {
            return "seq=" + seq + " part " + pkNumber + "/" + pkTotal + " report=" + registered + " fmt=" + msgFmt
                    + " udhi=" + udhi + (udhi != 0 ? " udh=" + BytesUtil.bytes2hex(Arrays.copyOf(content, content[0] + 1)) : "")
                    + " service=" + serviceId + " msgSrc=" + msgSrc + " from " + srcId + " to " + String.join(",", dests) + ": " + text;
        }
    }

    static String str(DataInputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(BytesUtil.bytes2chars(b));
    }

    static Submit parseSubmit(byte[] body, byte v) throws IOException {
        boolean v2 = v == CMPP.CMPP_VERSION_2;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Submit s = new Submit();
        s.seq = in.readInt();
        in.readLong();
        s.pkTotal = in.readUnsignedByte();
        s.pkNumber = in.readUnsignedByte();
        s.registered = in.readUnsignedByte();
        in.readByte(); // Msg_level
        s.serviceId = str(in, 10);
        in.readByte(); // Fee_UserType
        str(in, v2 ? 21 : 32);
        if (!v2)
            in.readByte(); // Fee_terminal_type
        in.readByte(); // TP_pId
        s.udhi = in.readUnsignedByte();
        s.msgFmt = in.readUnsignedByte();
        s.msgSrc = str(in, 6);
        str(in, 2 + 6 + 17 + 17); // FeeType, FeeCode, ValId_Time, At_Time
        s.srcId = str(in, 21);
        s.dests = new String[in.readUnsignedByte()];
        for (int i = 0; i < s.dests.length; i++)
            s.dests[i] = str(in, v2 ? 21 : 32);
        if (!v2)
            in.readByte(); // Dest_terminal_type
        s.content = new byte[in.readUnsignedByte()];
        in.readFully(s.content);
        int skip = s.udhi != 0 && s.content.length > 0 ? (s.content[0] & 0xff) + 1 : 0;
        String cs = s.msgFmt == 8 ? "UTF-16BE" : s.msgFmt == 15 ? "GBK" : "ISO-8859-1";
        s.text = new String(s.content, Math.min(skip, s.content.length), Math.max(0, s.content.length - skip), Charset.forName(cs));
        return s;
    }

    static String authenticator(String spId, String secret, int timeStamp) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(spId.getBytes());
        md5.update(new byte[CMPP.LEN_OF_MIDDLE_AUTHENTICATOR_ZERO]);
        md5.update(secret.getBytes());
        md5.update(String.format("%010d", timeStamp).getBytes());
        return BytesUtil.bytes2hex(md5.digest());
    }

    private class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        /** 0 until logged in, then the version the session speaks. */
        volatile byte version;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            print("connection from " + socket.getRemoteSocketAddress());
        }

        synchronized void send(FromIsmgMsg msg, String what) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                msg.buildOutMessage(new DataOutputStream(b));
                print("-> " + what);
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                print("send failed: " + e);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int len = in.readInt();
                    int cmd = in.readInt();
                    if (len < 12 || len > 65536)
                        throw new IOException("bad Total_Length " + len);
                    byte[] body = new byte[len - 8];
                    in.readFully(body);
                    received.computeIfAbsent(cmd, k -> new AtomicInteger()).incrementAndGet();
                    handle(cmd, body);
                }
            } catch (Exception e) {
                print("connection " + socket.getRemoteSocketAddress() + " ended: " + e);
            } finally {
                sessions.remove(this);
                close();
            }
        }

        private void handle(int cmd, byte[] body) throws Exception {
            switch (cmd) {
                case CMPP.CMPP_CONNECT: {
                    CmppConnect c = new CmppConnect(body);
                    byte v = c.getVersion() == CMPP.CMPP_VERSION_2 || c.getVersion() == CMPP.CMPP_VERSION_3 ? c.getVersion() : Ismg.this.version;
                    boolean ok = spId.equals(c.getSourceAddr()) && authenticator(spId, secret, c.getTimeStamp()).equals(c.getAuthSource());
                    print("<- CONNECT seq=" + c.getSequenceNumber() + " spId=" + c.getSourceAddr() + " version byte=0x" + Integer.toHexString(c.getVersion() & 0xff));
                    CmppConnectResp r = new CmppConnectResp(v);
                    r.setSequenceNumber(c.getSequenceNumber());
                    r.setResult(ok ? 0 : 3);
                    synchronized (this) {
                        if (ok)
                            version = v;
                        send(r, "CONNECT_RESP status=" + r.getResult() + (ok ? " (CMPP " + (v == CMPP.CMPP_VERSION_2 ? "2.0" : "3.0") + ")" : " (bad login)"));
                    }
                    break;
                }
                case CMPP.CMPP_SUBMIT: {
                    // A SUBMIT is handled even before a successful CONNECT. There version is still
                    // 0, so the 3.0 layout is parsed, whereas a CMPP gateway takes SUBMITs only
                    // from a logged-in client.
                    Submit s = parseSubmit(body, version);
                    submits.add(s);
                    print("<- SUBMIT " + s);
                    if (drop.get() > 0 && drop.getAndDecrement() > 0) {
                        print("   left unanswered");
                        break;
                    }
                    s.msgId = msgIds.incrementAndGet();
                    CmppSubmitResp r = new CmppSubmitResp(version);
                    r.setSequenceNumber(s.seq);
                    r.setMsgId(s.msgId);
                    // Every answered SUBMIT gets Result 0. A real gateway can also refuse a SUBMIT
                    // with a nonzero Result.
                    r.setResult(0);
                    send(r, "SUBMIT_RESP seq=" + s.seq + " msgId=" + s.msgId);
                    if (s.registered != 0) {
                        String submitTime = new SimpleDateFormat("yyMMddHHmm").format(new Date());
                        timer.schedule(() -> report(s, submitTime), reportDelay, TimeUnit.MILLISECONDS);
                    }
                    break;
                }
                case CMPP.CMPP_DELIVER_RESP: {
                    CmppDeliverResp r = new CmppDeliverResp(body, version);
                    print("<- DELIVER_RESP seq=" + r.getSequenceNumber() + " msgId=" + r.getMsgId() + " result=" + r.getResult());
                    break;
                }
                case CMPP.CMPP_ACTIVE_TEST: {
                    int s = new DataInputStream(new ByteArrayInputStream(body)).readInt();
                    print("<- ACTIVE_TEST seq=" + s);
                    CmppActiveTestResp r = new CmppActiveTestResp(version);
                    r.setSequenceNumber(s);
                    send(r, "ACTIVE_TEST_RESP seq=" + s);
                    break;
                }
                case CMPP.CMPP_ACTIVE_TEST_RESP:
                    print("<- ACTIVE_TEST_RESP seq=" + new DataInputStream(new ByteArrayInputStream(body)).readInt());
                    break;
                // TERMINATE lands here as well. It gets no TERMINATE_RESP and the connection stays
                // open, unlike a CMPP gateway, which answers TERMINATE and then closes.
                default:
                    print("<- command_id 0x" + Integer.toHexString(cmd) + " (not handled)");
            }
        }

        private void report(Submit s, String submitTime) {
            for (String dest : s.dests) {
                CmppDeliver d = newDeliver(version, s.srcId, dest);
                d.setServiceId(s.serviceId);
                d.setRegisteredDeliver((byte) 1);
                d.setSubmitMsgId(s.msgId);
                // Every report says DELIVRD. A real gateway also reports failed deliveries with
                // other state codes, such as UNDELIV or EXPIRED.
                d.setStateCode("DELIVRD");
                d.setSubmitTime(submitTime);
                d.setDoneTime(new SimpleDateFormat("yyMMddHHmm").format(new Date()));
                d.setSMSCSequence(seq.incrementAndGet());
                send(d, "DELIVER (report) seq=" + d.getSequenceNumber() + " msgId=" + s.msgId + " " + dest + " DELIVRD");
            }
        }
    }

    private static String setting(String[] args, int i, String key, String dflt) {
        return args.length > i ? args[i] : System.getProperty(key, dflt);
    }

    public static void main(String[] args) throws Exception {
        Ismg ismg = new Ismg(Integer.parseInt(setting(args, 0, "ismg.port", "7890")), setting(args, 1, "ismg.spId", "901234"),
                setting(args, 2, "ismg.secret", "abc123"), Integer.decode(setting(args, 3, "ismg.version", "0x30")).byteValue());
        print("listening on 127.0.0.1:" + ismg.getPort() + " (type \"<src terminal> <dest id> <text>\" for an uplink, \"exit\" to stop)");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            line = line.trim();
            if (line.equals("exit"))
                break;
            String[] p = line.split("\\s+", 3);
            if (p.length == 3)
                ismg.deliver(p[0], p[1], p[2]);
            else if (!line.isEmpty())
                print("usage: <src terminal> <dest id> <text>");
        }
        if (line == null) // input ended: go on serving until the process is stopped
            Thread.currentThread().join();
        ismg.close();
    }
}
