package net.bravevel.dajiangnan.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.bravevel.dajiangnan.cmppclient.CmppMoMt;
import net.bravevel.dajiangnan.cmppclient.MoProcess;
import net.bravevel.dajiangnan.cmppclient.MtProcess;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.handler.annotation.MoRouting;

/**
 * CMPP client example: logs in to the gateway that cmppclient.properties names (the stand-in
 * stubs/ismg by default; -Dcmpp.KEY=VALUE changes a setting, e.g. -Dcmpp.versionForCmpp=0x20),
 * submits the text of its arguments to the numbers of its first argument, prints submit
 * responses, reports and uplinks, and answers each uplink. "exit" or the end of input releases it.
 * Arguments: NUMBER[,NUMBER...] TEXT...
 */
public class CmppExample {
    static final String SRC_ID = "1065901234";

    public static class Mo implements MoProcess {
        @Override
        public void processReport(CmppDeliver report) {
            System.out.println("report: msgId=" + report.getSubmitMsgId() + " " + report.getDestId() + " " + report.getStateCode());
        }

        @Override
        public String processDeliver(CmppDeliver mo) {
            System.out.println("uplink from " + mo.getSrcTerminalId() + " to " + mo.getDestId() + ": " + mo.getMessageContentForDB());
            return "Got: " + mo.getMessageContentForDB();
        }

        @MoRouting(contentPattern = "help.*", destPattern = SRC_ID + ".*")
        public String help(CmppDeliver mo) {
            System.out.println("uplink (help) from " + mo.getSrcTerminalId() + ": " + mo.getMessageContentForDB());
            return "Any text you send comes back; HELP gives this line.";
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: CmppExample NUMBER[,NUMBER...] TEXT...");
            return;
        }
        MtProcess mt = (CmppSubmit s) -> System.out.println("submit response: to " + s.getDestTerminalId() + " part "
                + s.getPkNumber() + "/" + s.getPkTotle() + (s.getResp() == null ? " given up, no response"
                : " msgId=" + s.getResp().getMsgId() + " result=" + s.getResp().getResult()));
        CmppMoMt cmpp = new CmppMoMt("example", mt, new Mo());
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
        cmpp.submit(SRC_ID, args[0], text, true, null);
        System.out.println("submitted; type \"exit\" to stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("exit")) {
            if (line.trim().equals("monitor"))
                System.out.println(cmpp.monitorInfo());
        }
        cmpp.release();
    }
}
