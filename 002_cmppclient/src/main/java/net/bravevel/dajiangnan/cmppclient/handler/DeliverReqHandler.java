/*
 * Processes an incoming CMPP DELIVER, which is either a status report or an uplink message, and
 * acknowledges it with a DELIVER_RESP on the same socket. Reports are decoded, counted on the
 * connector and the shared status info, and passed to moProcess.processReport. Messages are
 * counted the same way and then routed to a moProcess method whose MoRouting patterns match, or to
 * processDeliver otherwise. A non-blank reply is submitted back through cmppMoMt, with a bounded
 * wait, before the acknowledgement is sent.
 */
package net.bravevel.dajiangnan.cmppclient.handler;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import net.bravevel.dajiangnan.cmppclient.CmppMoMt;
import net.bravevel.dajiangnan.cmppclient.MoProcess;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliverResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.connect.Connector;
import net.bravevel.dajiangnan.cmppclient.control.StatusInfo;
import net.bravevel.dajiangnan.cmppclient.handler.annotation.MoRouting;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

/**
 ** [DELIVER 请求] 的处理.
 */
public class DeliverReqHandler {
    /**
     * May be null; reports and messages are then only counted and logged, and no reply is
     * submitted.
     */
    private MoProcess moProcess = null;    //上行处理接口
    private byte version;                    // CMPP版本号
    private StatusInfo statusinfo;        //长连接的状态信息.
    private Connector connector;        //长连接管理
    private CmppMoMt cmppMoMt;            //回复下行的提交
    private LogUtil logger;

    public DeliverReqHandler(LogUtil logger, MoProcess moprocess, byte version, Connector connector, StatusInfo statusinfo, CmppMoMt cmppMoMt) {
        this.logger = logger;
        this.moProcess = moprocess;
        this.version = version;
        this.connector = connector;
        this.statusinfo = statusinfo;
        this.cmppMoMt = cmppMoMt;
    }

    public void handle(InCmppStream inMessage, int connection_id) throws Exception {
        //解析 CMPP_DELIVER
        CmppDeliver deliverReqmsg = new CmppDeliver(version);
        // An exception while parsing, routing or processing propagates out of handle before the
        // DELIVER_RESP is built, so none is sent for that message.
        deliverReqmsg.packBytes(inMessage);

        boolean isreport = false;
        // A registered-delivery value of 1 marks a status report; any other value is handled as an
        // ordinary uplink message.
        if (deliverReqmsg.getRegisteredDeliver() == 1) { //是状态报告
            isreport = true;
            //deliver 是 上行 / 状态报告
            deliverReqmsg.decodeReport();
            logger.report("handle report" + "(connection_id="
                            + connection_id + ")"
                            + ",report : " + deliverReqmsg
            );

            connector.setReportCount(connector.getReportCount() + 1);
            statusinfo.IncrementReportCount();
            if (moProcess != null) {
                moProcess.processReport(deliverReqmsg);
            }
        } else {

            logger.deliver("Handle CMPP_DELIVER Done,"

                            + "connection_id=" + connection_id
                            + "   " + deliverReqmsg
            );

            connector.setDeliverCount(connector.getDeliverCount() + 1);
            statusinfo.IncrementDeliverCount();
            if (moProcess != null) {
                String replyMessage = null;
                // Only methods declared on the moProcess class itself are scanned, not inherited
                // ones; the first match wins, in the order getDeclaredMethods returns, which Java
                // does not specify.
                Method[] methods = moProcess.getClass().getDeclaredMethods();
                boolean invoke = false;
                for (Method method : methods) {
                    if (method.isAnnotationPresent(MoRouting.class)) {
                        MoRouting as = method.getAnnotation(MoRouting.class);
                        String cPattern = as.contentPattern();
                        String dPattern = as.destPattern();
                        // Both patterns must match the whole string, ignoring case: contentPattern
                        // against getMessageContentForDB and destPattern against getDestId. For
                        // example "td.*" matches "TD stop", while "td" alone does not.
                        if (Pattern.compile(cPattern, Pattern.CASE_INSENSITIVE).matcher(deliverReqmsg.getMessageContentForDB()).matches()
                                && Pattern.compile(dPattern, Pattern.CASE_INSENSITIVE).matcher(deliverReqmsg.getDestId()).matches()) {
                            // The routed method gets the DELIVER as its only argument, and its
                            // result is cast to String, so it must return a String or null.
                            replyMessage = (String) method.invoke(moProcess, deliverReqmsg);
                            invoke = true;
                            break;
                        }
                    }
                }
                if (!invoke) {
                    replyMessage = moProcess.processDeliver(deliverReqmsg);
                }

                // A null, empty or whitespace-only reply means nothing is submitted.
                if (null != replyMessage && !replyMessage.trim().equals("")) {
                    // The submit runs on a fresh single-thread executor so the handler can limit
                    // how long it waits; the executor serves only this one reply.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    FutureTask<Object> future = (FutureTask<Object>) executor.submit(new Callable<Object>() {
                        private String srcId;
                        private String destTerminalId;
                        private String content;
                        private CmppDeliver cmppDeliver;

                        // Called right after construction to hand the reply parameters to the
                        // anonymous task, returning the task itself for executor.submit.
                        public Callable<Object> setSubmitParams(String srcId, String destTerminalId, String content, CmppDeliver cmppDeliver) {
                            this.srcId = srcId;
                            this.destTerminalId = destTerminalId;
                            this.content = content;
                            this.cmppDeliver = cmppDeliver;
                            return this;
                        }

                        @Override
                        public Object call() throws InterruptedException {
                            cmppMoMt.submit(srcId, destTerminalId, content, true, cmppDeliver);
                            return null;
                        }
                    }.setSubmitParams(deliverReqmsg.getDestId(), deliverReqmsg.getSrcTerminalId(), replyMessage, deliverReqmsg));//收发号码与MO的PDU相反
                    try {
                        // Waits at most three seconds. A timeout is logged with the reply and the
                        // DELIVER; interruption and task failures are only printed.
                        future.get(3L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        logger.submit("TimeOut , (connect_id=" + connection_id + "),replyMessage = " + replyMessage + " , deliverReqmsg = " + deliverReqmsg, true);
                    } finally {
                        // Cancelling with interruption stops a submit that is still running after
                        // a timeout, and shutdown lets the executor's thread end; a finished task
                        // is unaffected.
                        future.cancel(true);
                        executor.shutdown();
                    }
                }
            }
        }

        // The acknowledgement echoes the DELIVER's sequence number and message id. It is sent for
        // reports and messages alike, only after any reply submit has finished or timed out.
        CmppDeliverResp deliverRespmsg = new CmppDeliverResp(version);
        deliverRespmsg.setSequenceNumber(deliverReqmsg.getSequenceNumber());    //序列号
        deliverRespmsg.setMsgId(deliverReqmsg.getMsgId());    //唯一id
        deliverRespmsg.buildOutMessage();
        if (isreport) {
            logger.report("send reportResp(connection_id=" + connection_id + ")"
                            + ",reportResp : " + deliverRespmsg
            );
        } else {
            logger.deliver("Send CMPP_DELIVER_RESP" + ",connection_id=" + connection_id
                            + "  " + deliverRespmsg
            );
        }

        inMessage.getMessageSocket().send(deliverRespmsg.byteData());
    }
}
