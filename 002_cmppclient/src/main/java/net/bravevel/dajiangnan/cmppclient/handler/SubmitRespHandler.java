/*
 * Matches each CMPP SUBMIT_RESP to the submit waiting for it. handle stamps the response with the
 * time it is handled, parses it, takes the pending submit out of the shared JobList and passes the
 * pair to mtProcess. A response for which no pending submit is found is only logged with its
 * sequence number.
 */
package net.bravevel.dajiangnan.cmppclient.handler;

import java.io.IOException;

import net.bravevel.dajiangnan.cmppclient.MtProcess;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmitResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.util.DateUtil;
import net.bravevel.dajiangnan.cmppclient.util.JobList;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

/**
 ** [SUBMIT 响应] 的处理.
 */
public class SubmitRespHandler {
    private JobList joblist = null;    //发送CMPP包并且合并结果的Job队列
    private MtProcess mtProcess = null;    //下行处理接口

    private int version;                // CMPP版本号
    private LogUtil logger;

    public SubmitRespHandler(LogUtil logger, JobList joblist, MtProcess mtprocess, int version) {
        this.logger = logger;
        this.joblist = joblist;
        this.mtProcess = mtprocess;
        this.version = version;
    }

    public void handle(InCmppStream inMessage, int connection_id) throws IOException {
        //构造 CMPP_SUBMIT_RESP
        CmppSubmitResp submitrespmsg = new CmppSubmitResp(version);
        // 需要加上submit响应的回应时间
        submitrespmsg.setRespTime(DateUtil.getCurDateTime());

        try {
            submitrespmsg.packBytes(inMessage);
        } catch (Exception e) {
            // A response that can not be parsed is printed and matched to no submit.
            e.printStackTrace(System.out);
            return;
        }

        //返回seq号的下发job
        CmppSubmit submitReqMsg = joblist.removeJob(submitrespmsg);
        // A null result means no pending submit matched this response; the miss is logged and
        // mtProcess is not called.
        if (null != submitReqMsg) {    //这里设置submit的响应信息
            // The second argument is true only when the original submit carries a CmppDeliver as
            // its params.
            logger.submit("handle submitResp(connection_id=" + connection_id + ")"
                            + ",submitResp : " + submitrespmsg
                    ,
                    (submitReqMsg.getParams() != null &&
                            submitReqMsg.getParams() instanceof CmppDeliver)
            );
            // The response is attached before mtProcess runs, so processSubmitResp can read the
            // result from the submit itself.
            submitReqMsg.setResp(submitrespmsg);    //设置submit响应对象
            if (mtProcess != null) {
                mtProcess.processSubmitResp(submitReqMsg);
            }
        } else {
            logger.submit("can not find submit Msg for response:" + submitrespmsg.getSequenceNumber(), false);
        }
    }

}
