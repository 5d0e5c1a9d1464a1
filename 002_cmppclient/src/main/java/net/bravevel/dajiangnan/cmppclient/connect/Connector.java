/*
 * setHandlers and initLoginProcess, and optionally initOvermaxRecorder, must be called before
 * start(), since run builds CONNECT from those fields and readLoop calls the handlers without null
 * checks. The reader thread publishes a connection to the sender only after login succeeds,
 * through the volatile messageSocket and logined fields, and it clears both when that connection
 * ends. The sender and the timer share the JobList and lock on it. stopConnector drives shutdown:
 * it lets the sender finish first, then closes the socket to break the reader's blocking read, and
 * stops the timer last.
 */
package net.bravevel.dajiangnan.cmppclient.connect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.bravevel.dajiangnan.cmppclient.MtProcess;
import net.bravevel.dajiangnan.cmppclient.cmpp.CMPP;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActiveTest;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppConnect;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppConnectResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.cmpp.interfaces.ToIsmgMsg;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.control.StatusInfo;
import net.bravevel.dajiangnan.cmppclient.handler.ActiveReqHandler;
import net.bravevel.dajiangnan.cmppclient.handler.ActiveRespHandler;
import net.bravevel.dajiangnan.cmppclient.handler.DeliverReqHandler;
import net.bravevel.dajiangnan.cmppclient.handler.SubmitRespHandler;
import net.bravevel.dajiangnan.cmppclient.util.CMPP30CodeHelper;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;
import net.bravevel.dajiangnan.cmppclient.util.JobList;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;
import net.bravevel.dajiangnan.cmppclient.util.SpeedController;

/**
 * One long connection to the ISMG. This thread connects, logs in (CONNECT / CONNECT_RESP) and
 * reads packets, handing each to its handler by command id; it connects and logs in again when
 * the connection drops. A sender thread sends what the JobList hands out (submits and active
 * tests) at the pace receiveAbility allows, and a timer thread puts unanswered submits back for
 * a resend after submit_timeout seconds.
 */
public class Connector extends Thread {
    /**
     * Shared by all instances, so each Connector gets its own connectionId, starting at 1 for the
     * first, which appears in thread names and every log line.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Read timeout that applies only while waiting for CONNECT_RESP. A SocketTimeoutException is
     * an IOException, so run logs it and tries again.
     */
    private static final int LOGIN_TIMEOUT = 10000;
    /**
     * Pause before each new connect attempt; it is skipped once stopped is set.
     */
    private static final long RECONNECT_WAIT = 3000L;

    private final int connectionId = IDS.incrementAndGet();
    private final CountDownLatch loginCount;
    private final LogUtil logger;
    private final StatusInfo statusInfo;
    private final String serverIp;
    private final int serverPort;
    private final int submit_timeout;
    private final int submit_max_resend_count;
    private final JobList joblist;
    private final SpeedController speedController;

    private SubmitRespHandler submitRespHandler;
    private DeliverReqHandler deliverReqHandler;
    private ActiveRespHandler activeRespHandler;
    private ActiveReqHandler activeReqHandler;
    private MtProcess overmaxRecorder;
    private String spId;
    private String shareSecret;
    private byte loginVersion;
    private byte version;

    private volatile boolean stopped = false;
    private volatile boolean logined = false;
    /**
     * Touched only by the run thread, so it needs no volatile. It makes loginCount count down once
     * per Connector, however many times the connector logs in again.
     */
    private boolean counted = false;
    /**
     * Volatile so that closeSocket, when called from stopConnector on another thread, sees the
     * socket of the current attempt.
     */
    private volatile Socket socket;
    private volatile MessageSocket messageSocket;
    private Thread sender;
    private Thread timer;
    private volatile long reportCount;
    private volatile long deliverCount;

    public Connector(CountDownLatch loginCount, LogUtil logger, StatusInfo statusInfo, String serverIp, int serverPort, int receiveAbility, int submit_timeout, int interval_time_for_send_active_test, int submit_max_resend_count) {
        super("cmpp-connector");
        this.loginCount = loginCount;
        this.logger = logger;
        this.statusInfo = statusInfo;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.submit_timeout = submit_timeout;
        this.submit_max_resend_count = submit_max_resend_count;
        // at most receiveAbility submits unanswered, ten times that waiting to be sent
        this.joblist = new JobList(receiveAbility * 10, receiveAbility, interval_time_for_send_active_test, submit_max_resend_count);
        // Takes the same receiveAbility and is consulted in sendLoop before each submit, but not
        // before active tests.
        this.speedController = new SpeedController(receiveAbility);
    }

    public JobList getJoblist() {
        return joblist;
    }

    public void setHandlers(SubmitRespHandler submitRespHandler, DeliverReqHandler deliverReqHandler, ActiveRespHandler activeRespHandler, ActiveReqHandler activeReqHandler) {
        this.submitRespHandler = submitRespHandler;
        this.deliverReqHandler = deliverReqHandler;
        this.activeRespHandler = activeRespHandler;
        this.activeReqHandler = activeReqHandler;
    }

    /**
     * A submit due for more than submit_max_resend_count resends is not sent again: it is counted
     * as Over, taken out of the wait list and handed to this MtProcess with no response.
     */
    public void initOvermaxRecorder(MtProcess mtProcess) {
        this.overmaxRecorder = mtProcess;
    }

    /**
     * @param loginVersion the Version byte of the CONNECT packet
     * @param version      the protocol version (0x20 or 0x30) the replies are parsed with
     */
    public void initLoginProcess(String spId, String shareSecret, int loginVersion, byte version) {
        this.spId = spId;
        this.shareSecret = shareSecret;
        // Narrowed to a byte in the same way as version, so values above 0x7F turn negative.
        this.loginVersion = (byte) loginVersion;
        this.version = version;
    }

    public long getReportCount() {
        return reportCount;
    }

    public void setReportCount(long reportCount) {
        this.reportCount = reportCount;
    }

    public long getDeliverCount() {
        return deliverCount;
    }

    public void setDeliverCount(long deliverCount) {
        this.deliverCount = deliverCount;
    }

    public String monitorInfo() {
        // Example result: "id = 1 logined = true report = 0 deliver = 0 " followed by the job
        // list's own figures.
        return "id = " + connectionId + " logined = " + logined + " report = " + reportCount + " deliver = " + deliverCount + " " + joblist.monitorInfo();
    }

    @Override
    public void run() {
        // Started once per run and kept across reconnects; because they are daemons, they do not
        // keep the JVM alive on their own.
        sender = new Thread(this::sendLoop, "cmpp-sender-" + connectionId);
        sender.setDaemon(true);
        sender.start();
        timer = new Thread(this::timeoutLoop, "cmpp-timeout-" + connectionId);
        timer.setDaemon(true);
        timer.start();
        while (!stopped) {
            try {
                Socket s = new Socket();
                // Published before the stopped check. A stopConnector that runs after this
                // assignment closes this socket, and one that ran before it is caught by the
                // check, so no connect is made.
                socket = s;
                if (stopped)
                    break;
                s.connect(new InetSocketAddress(serverIp, serverPort), CONNECT_TIMEOUT);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                MessageSocket ms = new MessageSocket(new BufferedOutputStream(s.getOutputStream()));
                // A refused login falls through to finally, which closes the socket, and the loop
                // tries again after RECONNECT_WAIT.
                if (login(s, in, ms)) {
                    messageSocket = ms;
                    logined = true;
                    joblist.setStateDisAdd(false);
                    // counted is never reset, so only the first successful login counts down the
                    // latch.
                    if (!counted) {
                        counted = true;
                        loginCount.countDown();
                    }
                    // Returns normally only when stopped is seen after a packet; otherwise it ends
                    // by an IOException, including the one a closed socket causes.
                    readLoop(in, ms);
                }
            } catch (IOException e) {
                if (!stopped)
                    logger.conn("connection_id=" + connectionId + " " + serverIp + ":" + serverPort + " : " + e);
            } finally {
                // Runs however the attempt ended, so the sender stops seeing this connection
                // before the socket is closed.
                logined = false;
                messageSocket = null;
                joblist.setStateDisAdd(true);
                closeSocket();
            }
            if (!stopped) {
                try {
                    Thread.sleep(RECONNECT_WAIT);
                } catch (InterruptedException e) {
                }
            }
        }
        logger.conn("connection_id=" + connectionId + " closed");
    }

    private boolean login(Socket s, DataInputStream in, MessageSocket ms) throws IOException {
        CmppConnect connect = new CmppConnect(spId, shareSecret, loginVersion);
        connect.buildOutMessage();
        ms.send(connect.byteData());
        logger.conn("send connect(connection_id=" + connectionId + "),spId=" + spId + ",version=" + loginVersion + ",sequenceNumber=" + connect.getSequenceNumber());
        // The timeout covers each read during login. It is reset to 0, meaning no timeout, once
        // CONNECT_RESP arrives, so it never drops an idle connection after login.
        s.setSoTimeout(LOGIN_TIMEOUT);
        while (true) {
            int[] head = new int[2];
            byte[] body = readPacket(in, head);
            // Any other packet that arrives during login is read in full and dropped.
            if (head[1] != CMPP.CMPP_CONNECT_RESP)
                continue;
            // Parsed with version, not loginVersion; initLoginProcess sets the two separately.
            CmppConnectResp resp = new CmppConnectResp(version);
            resp.packBytes(new InCmppStream(body, ms));
            s.setSoTimeout(0);
            // Result 0 is success. Any other code is logged with CMPP30CodeHelper's text, and this
            // connection is given up.
            if (resp.getResult() == 0) {
                logger.conn("login success(connection_id=" + connectionId + ")");
                return true;
            }
            logger.conn("login fail(connection_id=" + connectionId + "),result=" + resp.getResult() + " " + CMPP30CodeHelper.getConnectDescription(resp.getResult()));
            return false;
        }
    }

    /**
     * Reads one packet; head gets Total_Length and Command_Id, the body (from Sequence_Id on) is
     * returned.
     */
    private static byte[] readPacket(DataInputStream in, int[] head) throws IOException {
        head[0] = in.readInt();
        head[1] = in.readInt();
        // Total_Length includes the 8 header bytes, so 12 is the least possible value: the header
        // plus a 4-byte Sequence_Id. For example, a length of 24 yields a 16-byte body. A value
        // outside 12..65536 throws an IOException, which makes run drop the connection and
        // reconnect.
        if (head[0] < 12 || head[0] > 65536)
            throw new IOException("bad Total_Length " + head[0]);
        byte[] body = new byte[head[0] - 8];
        in.readFully(body);
        return body;
    }

    private void readLoop(DataInputStream in, MessageSocket ms) throws IOException {
        int[] head = new int[2];
        while (!stopped) {
            byte[] body = readPacket(in, head);
            InCmppStream inMessage = new InCmppStream(body, ms);
            // A handler exception is printed and the next packet is read; only an IOException from
            // readPacket ends the loop.
            try {
                switch (head[1]) {
                    case CMPP.CMPP_SUBMIT_RESP:
                        submitRespHandler.handle(inMessage, connectionId);
                        break;
                    case CMPP.CMPP_DELIVER:
                        deliverReqHandler.handle(inMessage, connectionId);
                        break;
                    case CMPP.CMPP_ACTIVE_TEST_RESP:
                        activeRespHandler.handle(inMessage, connectionId);
                        break;
                    case CMPP.CMPP_ACTIVE_TEST:
                        activeReqHandler.handle(inMessage, connectionId);
                        break;
                    default:
                        logger.conn("connection_id=" + connectionId + " unknown command_id 0x" + Integer.toHexString(head[1]));
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private void sendLoop() {
        while (true) {
            // Polls every 100 ms until a login succeeds or a stop is requested.
            while (!logined && !stopped) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
            ToIsmgMsg msg;
            // stamped under the list's lock, so the timer never sees a handed-out submit unstamped
            synchronized (joblist) {
                msg = joblist.getJob();
                if (msg instanceof CmppSubmit)
                    ((CmppSubmit) msg).setTimeForTimeOut();
            }
            MessageSocket ms = messageSocket;
            // The sender ends when getJob returns null. Once stopped is set, it also ends as soon
            // as no connection is left, and until then it keeps sending what the list hands out.
            if (msg == null || (stopped && ms == null))
                break;
            boolean isReply = false;
            if (msg instanceof CmppSubmit) {
                CmppSubmit submit = (CmppSubmit) msg;
                isReply = submit.getParams() instanceof CmppDeliver;
                // Example with submit_max_resend_count 3: submits with resend counts 0 to 3 are
                // sent, while one handed out with 4 is counted as Over instead.
                if (submit.getResendTimes() > submit_max_resend_count) {
                    joblist.removeJob(submit);
                    statusInfo.IncrementOverCount();
                    logger.submit("over max resend(connection_id=" + connectionId + "),submit : " + submit, isReply);
                    if (overmaxRecorder != null)
                        overmaxRecorder.processSubmitResp(submit);
                    continue;
                }
                // Paces submits only; active tests skip this call.
                speedController.checkExcuteTimesInSecond();
                submit.setSendTime(DateUtil.getCurDateTime());
                // The counters are split by attempt: first send, first resend, second resend, and
                // then one counter for every later resend.
                switch (submit.getResendTimes()) {
                    case 0: statusInfo.IncrementSubmitCount(); break;
                    case 1: statusInfo.IncrementRe1submitCount(); break;
                    case 2: statusInfo.IncrementRe2submitCount(); break;
                    default: statusInfo.IncrementReMoresubmitCount();
                }
            }
            if (ms == null)
                continue; // dropped meanwhile: a submit stays in the wait list until its resend
            try {
                // Sent outside the joblist lock; MessageSocket's own lock keeps this packet from
                // interleaving with packets other threads write on the same connection.
                ms.send(msg.byteData());
                if (msg instanceof CmppActiveTest)
                    logger.activeTo("send activeTo(connection_id=" + connectionId + "),activeTo=" + msg);
                else
                    logger.submit("send submit(connection_id=" + connectionId + "),submit : " + msg, isReply);
            } catch (IOException e) {
                // A failed send is only logged, and the loop goes on to the next job.
                logger.conn("send fail(connection_id=" + connectionId + ") : " + e);
            }
        }
    }

    private void timeoutLoop() {
        while (!stopped) {
            try {
                // Every 500 ms, under the same lock the sender takes, checkSendTimeOut is called
                // with submit_timeout, and notifyAll wakes any thread waiting on the joblist
                // monitor.
                Thread.sleep(500L);
                synchronized (joblist) {
                    joblist.checkSendTimeOut(submit_timeout);
                    joblist.notifyAll();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Synchronized so that run's finally and stopConnector never close at the same time. Closing a
     * socket that is already closed has no effect, and close errors are ignored.
     */
    private synchronized void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Ends the connection: what the job list still holds is sent first (at most 5 s), then the
     * socket is closed and the threads end.
     */
    public void stopConnector() {
        // The sender is joined before the socket closes, so it can still send on the socket.
        // Closing the socket is what frees the reader from a blocking read, which an interrupt
        // alone does not do. The interrupt then cuts short a reconnect sleep before run is joined.
        stopped = true;
        joblist.stopGetJob();
        try {
            if (sender != null)
                sender.join(5000L);
            closeSocket();
            this.interrupt();
            this.join(5000L);
            if (timer != null) {
                timer.interrupt();
                timer.join(1000L);
            }
        } catch (InterruptedException e) {
        }
    }
}
