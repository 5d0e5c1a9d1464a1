/*
 * Sends outbound short messages to a CMPP gateway and passes inbound deliver messages and reports
 * to caller callbacks. Setup checks the settings, opens nodeNum Connector instances and attaches
 * response, deliver and active-test handlers to each. It then waits up to 30 seconds for all of
 * them to log in before starting a Monitor. Submit calls split the work by destination and by
 * length, stamp each CmppSubmit, and place it on connector job lists in round-robin order,
 * blocking until one list accepts it. One StatusInfo holds the counters shared by the connectors,
 * the deliver handlers and monitorInfo, and release stops job lists, then connectors, then the
 * monitor.
 */
package net.bravevel.dajiangnan.cmppclient;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.bravevel.dajiangnan.cmppclient.cmpp.CMPP;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.connect.Connector;
import net.bravevel.dajiangnan.cmppclient.constant.Constants;
import net.bravevel.dajiangnan.cmppclient.control.Monitor;
import net.bravevel.dajiangnan.cmppclient.control.StatusInfo;
import net.bravevel.dajiangnan.cmppclient.handler.ActiveReqHandler;
import net.bravevel.dajiangnan.cmppclient.handler.ActiveRespHandler;
import net.bravevel.dajiangnan.cmppclient.handler.DeliverReqHandler;
import net.bravevel.dajiangnan.cmppclient.handler.SubmitRespHandler;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;
import net.bravevel.dajiangnan.cmppclient.util.SeqTools;

public class CmppMoMt {
    /**
     * Protocol version byte after init has normalised it, so it is 0x20 or 0x30 once init
     * succeeds; it is stamped on every outgoing submit.
     */
    private byte versionForCmpp;
    private String mtServiceId;
    private String mtMsgSrc;
    /**
     * When true, a comma-separated destination list is sent as one submit per number instead of
     * one submit carrying the whole list.
     */
    private boolean splitSubmit;
    private Connector[] connectors = null;
    private Monitor monitor;
    /**
     * Counters shared by every connector and deliver handler; submit and monitorInfo read and
     * update them.
     */
    private StatusInfo statusInfo = new StatusInfo();
    private LogUtil logger;

    /**
     * Shared setup for every public constructor. Any failure is reported as
     * InitCmppSenderException, and a login timeout or interrupt first releases the connectors
     * already started.
     */
    private void init(String channelId, MtProcess mtProcess, MoProcess moProcess, String serverIp, int serverPort, int receiveAbility, int submit_timeout, int nodeNum, int interval_time_for_send_active_test, int submit_max_resend_count, byte versionForCmpp, String mtServiceId, String mtMsgSrc, String spId, String shareSecretint, boolean splitSubmit) throws InitCmppSenderException {
        // Accepts decimal 20 or 30 as well as 0x20 (32) or 0x30 (48); any other value, for example
        // 31, is rejected before any connection is opened.
        if (versionForCmpp != 20 && versionForCmpp != 30 && versionForCmpp != 0x20 && versionForCmpp != 0x30)
            throw new InitCmppSenderException("versionForCmpp err, versionForCmpp = " + versionForCmpp);
        // 十进制写法的版本号 20/30 转换为协议值 0x20/0x30
        if (versionForCmpp == 20)
            versionForCmpp = 0x20;
        if (versionForCmpp == 30)
            versionForCmpp = 0x30;
        // Both IDs are limited to 6 characters, so a 7-character spId fails here, before the
        // logger exists.
        if (spId.length() > 6)
            throw new InitCmppSenderException("spId.length > 6 , spId = " + spId);
        if (mtMsgSrc.length() > 6)
            throw new InitCmppSenderException("mtMsgSrc.length > 6 , mtMsgSrc = " + mtMsgSrc);
        // A null channelId falls back to "dft_channel" as the logger name.
        this.logger = new LogUtil((channelId == null ? "dft_channel" : channelId));
        if (this.logger == null)
            throw new InitCmppSenderException("can not init logger");
        this.logger.boot("cmppClient Start...");
        this.connectors = new Connector[nodeNum];
        this.versionForCmpp = versionForCmpp;
        this.mtServiceId = mtServiceId;
        this.mtMsgSrc = mtMsgSrc;
        this.splitSubmit = splitSubmit;

        // Sized to nodeNum and handed to every Connector; the wait below succeeds only once it has
        // dropped to zero.
        CountDownLatch loginCount = new CountDownLatch(nodeNum);
        for (int i = 0; i < nodeNum; ++i) {
            this.connectors[i] = new Connector(loginCount, this.logger, this.statusInfo, serverIp, serverPort, receiveAbility, submit_timeout, interval_time_for_send_active_test, submit_max_resend_count);
            // Each connector gets its own handler set. SubmitRespHandler is bound to this
            // connector's own job list, and DeliverReqHandler gets the connector, the shared
            // StatusInfo and this instance.
            this.connectors[i].setHandlers(new SubmitRespHandler(this.logger, this.connectors[i].getJoblist(), mtProcess, versionForCmpp), new DeliverReqHandler(this.logger, moProcess, versionForCmpp, this.connectors[i], this.statusInfo, this), new ActiveRespHandler(this.logger), new ActiveReqHandler(this.logger));
            this.connectors[i].initOvermaxRecorder(mtProcess);
            // The third login argument is 1 when no MT callback is given, 0 when only the MO
            // callback is missing, and otherwise the version byte, for example 0x30 when both
            // callbacks are present.
            this.connectors[i].initLoginProcess(spId, shareSecretint, (mtProcess == null ? 1 : moProcess == null ? 0 : versionForCmpp), versionForCmpp);
            // Each connector is started inside the loop, so earlier ones may already be logging in
            // while later ones are still being built.
            this.connectors[i].start();
        }
        try {
            // Waits at most 30 s. On timeout or an interrupt the started connectors are released
            // before throwing.
            if (!loginCount.await(30L, TimeUnit.SECONDS)) {
                this.release();
                throw new InitCmppSenderException("can not connection to ISMG");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.release();
            Thread.currentThread().interrupt();
            throw new InitCmppSenderException("interrupted while waiting for ISMG login");
        }

        // The monitor is created only after every login succeeds, so a failed init leaves it null
        // and release skips waiting for it.
        this.monitor = new Monitor(this.logger, this);
        this.monitor.start();
        this.logger.boot("cmppClient Start Sucess");
    }

    /**
     * Same as the channel form with a null channelId, so the logger uses the default channel name.
     */
    public CmppMoMt(MtProcess mtProcess, MoProcess moProcess) throws InitCmppSenderException {
        this(null, mtProcess, moProcess);
    }

    /**
     * Takes every connection, login and message setting from Constants, so only the channel name
     * and the callbacks vary.
     */
    public CmppMoMt(String channelId, MtProcess mtProcess, MoProcess moProcess) throws InitCmppSenderException {
        String serverIp = Constants.serverIp;
        int serverPort = Constants.serverPort;
        int receiveAbility = Constants.receiveAbility;
        int submit_timeout = Constants.submit_timeout;
        int nodeNum = Constants.nodeNum;
        int interval_time_for_send_active_test = Constants.interval_time_for_send_active_test;
        int submit_max_resend_count = Constants.submit_max_resend_count;
        byte versionForCmpp = Constants.versionForCmpp;
        String mtServiceId = Constants.mtServiceId;
        String mtMsgSrc = Constants.mtMsgSrc;
        String spId = Constants.spId;
        String shareSecretint = Constants.shareSecretint;
        boolean splitSubmit = Constants.splitSubmit;
        init(channelId, mtProcess, moProcess, serverIp, serverPort, receiveAbility, submit_timeout, nodeNum, interval_time_for_send_active_test, submit_max_resend_count, versionForCmpp, mtServiceId, mtMsgSrc, spId, shareSecretint, splitSubmit);
    }

    /**
     * Full parameter form without a channel name; it passes null, which init turns into the
     * default logger name.
     */
    public CmppMoMt(MtProcess mtProcess, MoProcess moProcess, String serverIp, int serverPort, int receiveAbility, int submit_timeout, int nodeNum, int interval_time_for_send_active_test, int submit_max_resend_count, byte versionForCmpp, String mtServiceId, String mtMsgSrc, String spId, String shareSecretint, boolean splitSubmit) throws InitCmppSenderException {
        this(null, mtProcess, moProcess, serverIp, serverPort, receiveAbility, submit_timeout, nodeNum, interval_time_for_send_active_test, submit_max_resend_count, versionForCmpp, mtServiceId, mtMsgSrc, spId, shareSecretint, splitSubmit);
    }

    public CmppMoMt(String channelId, MtProcess mtProcess, MoProcess moProcess, String serverIp, int serverPort, int receiveAbility, int submit_timeout, int nodeNum, int interval_time_for_send_active_test, int submit_max_resend_count, byte versionForCmpp, String mtServiceId, String mtMsgSrc, String spId, String shareSecretint, boolean splitSubmit) throws InitCmppSenderException {
        init(channelId, mtProcess, moProcess, serverIp, serverPort, receiveAbility, submit_timeout, nodeNum, interval_time_for_send_active_test, submit_max_resend_count, versionForCmpp, mtServiceId, mtMsgSrc, spId, shareSecretint, splitSubmit);
    }

    /**
     * Shorter form where the submit timeout, active-test interval and resend limit come from
     * Constants and the rest are given.
     */
    public CmppMoMt(MtProcess mtProcess, MoProcess moProcess, String serverIp, int serverPort, int receiveAbility, int nodeNum, byte versionForCmpp, String mtServiceId, String mtMsgSrc, String spId, String shareSecretint, boolean splitSubmit) throws InitCmppSenderException {
        this(null, mtProcess, moProcess, serverIp, serverPort, receiveAbility, Constants.submit_timeout, nodeNum, Constants.interval_time_for_send_active_test, Constants.submit_max_resend_count, versionForCmpp, mtServiceId, mtMsgSrc, spId, shareSecretint, splitSubmit);
    }

    public CmppMoMt(String channelId, MtProcess mtProcess, MoProcess moProcess, String serverIp, int serverPort, int receiveAbility, int nodeNum, byte versionForCmpp, String mtServiceId, String mtMsgSrc, String spId, String shareSecretint, boolean splitSubmit) throws InitCmppSenderException {
        init(channelId, mtProcess, moProcess, serverIp, serverPort, receiveAbility, Constants.submit_timeout, nodeNum, Constants.interval_time_for_send_active_test, Constants.submit_max_resend_count, versionForCmpp, mtServiceId, mtMsgSrc, spId, shareSecretint, splitSubmit);
    }

    /**
     * 提交信息给短信网关。若单条信息长度超过70个字符，会按长短信拆分后多次调用sendSubmitReqMsg方法发送。
     *
     * @param srcId           显示在接受手机上的源地址
     * @param destTerminalIds 接收者的手机号码
     * @param content         信息内容。
     * @param needReport      是否需要信息反馈
     * @param params          用户自定义数据
     */
    public void submit(String srcId, String destTerminalIds, String content, boolean needReport, Object params) {
        // Uses the fee terminal from Constants and message level 1.
        this.submit(srcId, Constants.feeTerminalId, destTerminalIds, content, needReport, (byte) 1, params);
    }

    /**
     * Fully specified submit. Content of up to 70 characters goes out as one GBK submit, and
     * longer content goes out as encoded long-message segments that share one receiveId.
     */
    public void submit(String srcId, String feeTerminalId, String destTerminalIds, String content, boolean needReport, byte msgLevel, Object params) {
        // With splitSubmit, "a,b" becomes two recursive calls with one destination each, so each
        // number gets its own counter increment and receiveId. Without it, the comma list goes out
        // unchanged in one submit.
        if (this.splitSubmit && destTerminalIds.split(",").length > 1) {
            for (String destTerminalId : destTerminalIds.split(","))
                this.submit(srcId, feeTerminalId, destTerminalId, content, needReport, msgLevel, params);
            return;
        }
        // Counted once per destination-level submit, not once per segment sent.
        this.statusInfo.IncrementCmppSenderSubmit();
        int contentLen = 70;
        int msgLen = content.length();
        // Segment count at 70 characters each: 70 characters gives 1, 71 gives 2 and 150 gives 3.
        // Empty content gives 0 and so takes the long-message branch.
        int pktotal = (int) Math.ceil((double) msgLen / contentLen);
        // One receiveId per logical message; every segment created below carries it.
        int receiveId = SeqTools.getSeq(SeqTools.RECEIVESEQ_SEQTYPE);
        if (pktotal == 1) {
            this.createSubmitDataGBK(srcId, feeTerminalId, destTerminalIds, content, 1, contentLen, pktotal, (needReport ? (byte) 1 : 0), msgLevel, params, receiveId);
        } else {
            this.createSubmitDataLongSMS(srcId, feeTerminalId, destTerminalIds, content, (needReport ? (byte) 1 : 0), msgLevel, params, receiveId);
        }
    }

    /**
     * Submits a caller-built CmppSubmit. This instance's version, service ID and source, plus the
     * fee, terminal type, WAP push URL and link ID defaults from Constants, overwrite whatever the
     * object held.
     */
    public void submit(CmppSubmit submit) {
        // Each destination gets a clone with only the destination changed. If cloning fails, the
        // rest of the list is abandoned.
        if (this.splitSubmit && submit.getDestTerminalId().split(",").length > 1) {
            for (String destTerminalId : submit.getDestTerminalId().split(",")) {
                try {
                    CmppSubmit cmppSubmit_tmp = (CmppSubmit) submit.clone();
                    cmppSubmit_tmp.setDestTerminalId(destTerminalId);
                    this.submit(cmppSubmit_tmp);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        // Counting and the receiveId happen only at the single-destination level, so a split list
        // counts once per number.
        this.statusInfo.IncrementCmppSenderSubmit();
        int receiveId = SeqTools.getSeq(SeqTools.RECEIVESEQ_SEQTYPE);
        submit.setVersion(versionForCmpp);
        submit.setReceiveId(receiveId);
        submit.setServiceId(mtServiceId);
        submit.setMsgSrc(mtMsgSrc);
        submit.setFeeTerminalId(Constants.feeTerminalId);
        submit.setFeeTerminalType((byte)Constants.feeTerminalType);
        submit.setDestTerminalType((byte)Constants.destTerminalType);
        submit.setFeeCode(Constants.feeCode);
        submit.setFeeType(Constants.feeType);
        submit.setFeeUserType((byte)Constants.feeUserType);
        submit.setWappushUrl(Constants.wappushUrl);
        submit.setLinkID(Constants.linkID);
        sendSubmitReqMsg(submit);
    }

    /**
     * Stops the job lists on all connectors first, then the connectors, then waits for the
     * monitor. init also calls this after a failed login, when the monitor is still null.
     */
    public void release() {
        this.logger.boot("try to stop CmppClient...");
        if (this.connectors != null && this.connectors.length > 0) {
            for (int i = 0; i < this.connectors.length; ++i) {
                if (this.connectors[i].getJoblist() != null) {
                    this.connectors[i].getJoblist().stopGetJob();
                    this.logger.boot("connection " + i + " jobList stoped!");
                }
            }
        }
        if (this.connectors != null && this.connectors.length > 0) {
            for (int i = 0; i < this.connectors.length; ++i) {
                this.connectors[i].stopConnector();
                this.logger.boot("connection " + i + " stoped!");
            }
        }
        if (this.monitor != null) {
            this.monitor.setbRun(false);
            // Polls every 500 ms and ignores interrupts during the sleep, so this returns only
            // once isStop reports true.
            while (!this.monitor.isStop()) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            }
        }
        this.logger.boot("stop monitor");
        this.logger.boot("stop CmppClient SUCCESS");
        // The logger is cleared last so the stop messages above are still written.
        logger = null;
    }

    /**
     * Sends each segment returned by LongSmsEnCodeBytes as its own submit, with pkTotle equal to
     * the segment count and pkNumber counting up from 1. All of the segment's bytes become the
     * message content.
     */
    private void createSubmitDataLongSMS(String srcId, String feeTerminalId, String destTerminalId, String msgContent, byte registered_delivery, byte msgLevel, Object params, int receiveId) {
        byte[][] splittedWappushBinary = CMPP.LongSmsEnCodeBytes(msgContent);
        int pkTotal = splittedWappushBinary.length;
        int pkNum = 1;
        for (int i = 0; i < splittedWappushBinary.length; i++) {
            CmppSubmit req = new CmppSubmit(srcId, this.mtServiceId, this.mtMsgSrc, feeTerminalId, destTerminalId, registered_delivery, true, msgLevel, params, receiveId);
            req.setVersion(versionForCmpp);
            req.setPkTotle(pkTotal);
            req.setPkNumber(pkNum++);
            // 去掉每段前7个字节的长短信头，剩余部分作为入库文本
            byte[] tmp = new byte[splittedWappushBinary[i].length - 7];
            System.arraycopy(splittedWappushBinary[i], 7, tmp, 0, tmp.length);
            try {
                req.setMsgForDB(new String(tmp, "UnicodeBigUnmarked"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(System.out);
            }
            req.setMsgContent(splittedWappushBinary[i]);
            this.sendSubmitReqMsg(req);
        }
    }

    /**
     * Sends one GBK-encoded part and, while pkNumber is below pktotal, recurses on the remaining
     * text; with pktotal 3 and 150 characters it sends 70, then 70, then 10. submit calls it only
     * with pkNumber and pktotal both 1, so in that case the whole message goes out as one part.
     */
    private void createSubmitDataGBK(String srcId, String feeTerminalId, String destTerminalId, String message, int pkNumber, int contentLen, int pktotal, byte registered_delivery, byte msgLevel, Object params, int receiveId) {
        CmppSubmit req = new CmppSubmit(srcId, this.mtServiceId, this.mtMsgSrc, feeTerminalId, destTerminalId, registered_delivery, false, msgLevel, params, receiveId);
        req.setVersion(versionForCmpp);
        req.setPkTotle(pktotal);
        req.setPkNumber(pkNumber);
        if (pkNumber < pktotal) {
            String head = message.substring(0, contentLen);
            String tail = message.substring(contentLen);
            req.setMsgForDB(head);
            try {
                req.setMsgContent(head.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(System.out);
                req.setMsgContent(head.getBytes());
            }
            this.sendSubmitReqMsg(req);
            this.createSubmitDataGBK(srcId, feeTerminalId, destTerminalId, tail, pkNumber + 1, contentLen, pktotal, registered_delivery, msgLevel, params, receiveId);
        } else {
            req.setMsgForDB(message);
            try {
                req.setMsgContent(message.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(System.out);
                req.setMsgContent(message.getBytes());
            }
            this.sendSubmitReqMsg(req);
        }
    }

    /**
     * 发送submit消息给短信网关
     *
     * @param submitReqMsg submit信息类
     */
    private void sendSubmitReqMsg(CmppSubmit submitReqMsg) {
        // The sequence number, receive time and built wire form are set once, before the retry
        // loop, so a retried message keeps the same sequence number.
        submitReqMsg.setSequenceNumber(SeqTools.getSeq(SeqTools.SUBMITSEQ_SEQTYPE));
        submitReqMsg.setReceiveTime(DateUtil.getCurDateTime());
        submitReqMsg.buildOutMessage();
        // Blocks the caller until some job list accepts the message. Each pass tries as many times
        // as there are connectors, taking the next index from the shared rotation, then sleeps 100
        // ms if all of them refused; interrupts are ignored.
        while (true) {
            boolean hasSent = false;
            for (int i = 0; i < this.connectors.length; ++i) {
                if (this.connectors[this.getJobListIndex()].getJoblist().addJob(submitReqMsg)) {
                    hasSent = true;
                    break;
                }
            }
            if (hasSent)
                break;
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }

    private int jobListIndex = 0;

    /**
     * Hands out indexes round-robin across all callers, so with 3 connectors it returns 0, 1, 2, 0
     * and so on. It is synchronized so that the wrap check and the increment happen together.
     */
    private synchronized int getJobListIndex() {
        if (this.jobListIndex >= this.connectors.length)
            this.jobListIndex = 0;
        return this.jobListIndex++;
    }

    /**
     * Builds one status line from the shared counters, plus one line per connector. The bracketed
     * number is the submits since the previous call; for example, 500 now and 420 last time shows
     * (80).
     */
    public String monitorInfo() {
        String result = "senderSubmit = " + this.statusInfo.getCmppSenderSubmit() + " submit = " + this.statusInfo.getSubmitCount() + "(" + (this.statusInfo.getSubmitCount() - this.statusInfo.getOldSubmitCount()) + ")" + " Re1 = " + this.statusInfo.getRe1submitCount() + " Re2 = " + this.statusInfo.getRe2submitCount() + " ReMore = " + this.statusInfo.getReMoresubmitCount() + " Over = " + this.statusInfo.getOverCount() + " Report = " + this.statusInfo.getReportCount() + " Deliver = " + this.statusInfo.getDeliverCount();
        result += "\r\n";
        // Recording the current count here resets the baseline on each call, so any other caller
        // of monitorInfo shortens the interval the next call sees.
        this.statusInfo.setOldSubmitCount(this.statusInfo.getSubmitCount());
        for (Connector connector : this.connectors) {
            result += "connector : " + connector.monitorInfo() + " \r\n";
        }
        return result;
    }
}
