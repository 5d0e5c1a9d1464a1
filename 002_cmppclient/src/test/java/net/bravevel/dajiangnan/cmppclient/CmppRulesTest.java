/*
 * Checks CMPP rules against the packet classes: splitting long text, DELIVER build-and-parse round
 * trips for versions 0x20 and 0x30, the SUBMIT length for 0x30, routing uplinks by @MoRouting
 * patterns along with the DELIVER_RESP reply, and JobList's wait list and resend order. Round
 * trips go through body, which builds a packet with buildOutMessage and drops its first 8 bytes,
 * and parse, which reads that body back with packBytes. udhUplink writes uplink bodies byte by
 * byte for the cases that do not use the builder.
 */
package net.bravevel.dajiangnan.cmppclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import net.bravevel.dajiangnan.cmppclient.cmpp.CMPP;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppActiveTest;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppDeliver;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmit;
import net.bravevel.dajiangnan.cmppclient.cmpp.CmppSubmitResp;
import net.bravevel.dajiangnan.cmppclient.cmpp.stream.InCmppStream;
import net.bravevel.dajiangnan.cmppclient.connect.Connector;
import net.bravevel.dajiangnan.cmppclient.connect.MessageSocket;
import net.bravevel.dajiangnan.cmppclient.control.StatusInfo;
import net.bravevel.dajiangnan.cmppclient.handler.DeliverReqHandler;
import net.bravevel.dajiangnan.cmppclient.handler.annotation.MoRouting;
import net.bravevel.dajiangnan.cmppclient.util.JobList;
import net.bravevel.dajiangnan.cmppclient.util.LogUtil;

public class CmppRulesTest {

    @Test
    public void longMessageIsSplitInto139BytePartsWithOneReference() {
        String text = "一二三四五六七八九十abcde".repeat(10); // 150 chars, 300 bytes
        byte[][] parts = CMPP.LongSmsEnCodeBytes(text);
        // The 300 content bytes at 132 per part split as 132 + 132 + 36, so there are three parts.
        assertEquals(3, parts.length);
        assertEquals(139, parts[0].length);
        assertEquals(139, parts[1].length);
        // The last part carries the 36 bytes left after 2 × 132, plus its 7-byte header, for 43
        // bytes.
        assertEquals(300 - 264 + 7, parts[2].length);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            // Every part starts with 6, 8, 4. Bytes 3 and 4 must match the first part's, so all
            // parts share one reference; byte 5 is the part count and byte 6 is the 1-based part
            // number.
            assertArrayEquals(new byte[] { 6, 8, 4 }, Arrays.copyOf(parts[i], 3));
            assertEquals(parts[0][3], parts[i][3]);
            assertEquals(parts[0][4], parts[i][4]);
            assertEquals(3, parts[i][5]);
            assertEquals(i + 1, parts[i][6]);
            // Joining every part after its 7-byte header and decoding as UTF-16BE must give back
            // the text, so no bytes are lost or reordered at the cuts.
            body.write(parts[i], 7, parts[i].length - 7);
        }
        assertEquals(text, new String(body.toByteArray(), StandardCharsets.UTF_16BE));

        // A one-character text still gets a header: 7 header bytes plus 2 UTF-16BE bytes make 9,
        // marked as part 1 of 1.
        byte[][] one = CMPP.LongSmsEnCodeBytes("短");
        assertEquals(1, one.length);
        assertEquals(9, one[0].length);
        assertEquals(1, one[0][5]);
        assertEquals(1, one[0][6]);
    }

    /** Body of a packet built by the gateway-side buildOutMessage, without Total_Length and Command_Id. */
    private static byte[] body(CmppDeliver d) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        d.buildOutMessage(new DataOutputStream(b));
        byte[] p = b.toByteArray();
        // The first four bytes, read big-endian, must equal the whole packet length, so
        // Total_Length counts the header too.
        assertEquals(p.length, (p[0] << 24) | ((p[1] & 0xff) << 16) | ((p[2] & 0xff) << 8) | (p[3] & 0xff));
        // Offset 8 skips those two 4-byte fields, so the body starts at the sequence number, the
        // same layout udhUplink writes by hand.
        return Arrays.copyOfRange(p, 8, p.length);
    }

    private static CmppDeliver parse(byte[] body, int version) throws Exception {
        // Passes no socket; the parsed object is only inspected.
        CmppDeliver d = new CmppDeliver(version);
        d.packBytes(new InCmppStream(body, null));
        return d;
    }

    @Test
    public void reportIsParsedInBothVersions() throws Exception {
        // Each case runs for 0x20 and for 0x30, whose field widths differ, as udhUplink shows.
        for (int v : new int[] { 0x20, 0x30 }) {
            CmppDeliver r = new CmppDeliver(v);
            r.setSequenceNumber(77);
            r.setMsgId(5L);
            r.setDestId("1065901234");
            r.setServiceId("MTEST");
            r.setSrcTerminalId("8613800138000");
            // Registered_Delivery 1 marks a report; parse keeps that flag, as checked below, and
            // decodeReport then reads the report fields.
            r.setRegisteredDeliver((byte) 1);
            // A negative Msg_Id checks that all 64 bits, the sign bit included, survive the round
            // trip.
            r.setSubmitMsgId(-1234567890123L);
            r.setStateCode("DELIVRD");
            r.setSubmitTime("2401021530");
            r.setDoneTime("2401021531");
            r.setSMSCSequence(99);
            r.setStrLinkID("");
            CmppDeliver d = parse(body(r), v);
            assertEquals(1, d.getRegisteredDeliver());
            // The report fields are checked only after decodeReport has run on the parsed packet.
            d.decodeReport();
            assertEquals(77, d.getSequenceNumber());
            assertEquals(-1234567890123L, d.getSubmitMsgId());
            assertEquals("DELIVRD", d.getStateCode());
            assertEquals("2401021530", d.getSubmitTime());
            assertEquals("2401021531", d.getDoneTime());
            // The two numbers come back swapped: getDestId gives the handset number that was set
            // as SrcTerminalId, with its leading 86 dropped, and getSrcTerminalId gives what was
            // set as DestId.
            assertEquals("13800138000", d.getDestId());
            assertEquals("1065901234", d.getSrcTerminalId());
            assertEquals(99, d.getSMSCSequence());
            // An empty LinkID reads back as null, not as an empty string.
            assertNull(d.getStrLinkID());
        }
    }

    /** An uplink (Msg_Fmt 8, TP_udhi 1) as a gateway sends one, written by hand. */
    private static byte[] udhUplink(int v, byte[] udh, String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        byte[] content = text.getBytes(StandardCharsets.UTF_16BE);
        // Sequence number 42 then Msg_Id 7, the order that body keeps after dropping the first 8
        // bytes.
        out.writeInt(42);
        out.writeLong(7L);
        // Dest_Id in 21 zero-padded bytes, then Service_Id in 10.
        out.write(Arrays.copyOf("10659001".getBytes(), 21));
        out.write(Arrays.copyOf("SVC".getBytes(), 10));
        // TP_pid 0, TP_udhi 1, Msg_Fmt 8.
        out.write(new byte[] { 0, 1, 8 });
        // The source number takes 21 bytes for 0x20 and 32 for 0x30, where one more type byte
        // follows.
        out.write(Arrays.copyOf("8613900139000".getBytes(), v == 0x20 ? 21 : 32));
        if (v != 0x20)
            out.writeByte(0);
        // Registered_Delivery 0 marks an uplink, not a report.
        out.writeByte(0);
        // Msg_Length counts header and text bytes together and is written as one byte, so the
        // total must stay below 256.
        out.writeByte(udh.length + content.length);
        out.write(udh);
        out.write(content);
        // Trailing LinkID field: 8 bytes for 0x20 and 20 for 0x30.
        out.write(Arrays.copyOf("LINK".getBytes(), v == 0x20 ? 8 : 20));
        return b.toByteArray();
    }

    @Test
    public void ucs2UplinkKeepsItsText() throws Exception {
        CmppDeliver d = new CmppDeliver(0x30);
        d.setDestId("10659001");
        d.setServiceId("");
        d.setSrcTerminalId("13900139000");
        // Msg_Fmt 8 with mixed Chinese and ASCII text and no header: the text must come back
        // unchanged.
        d.setMsgFmt((byte) 8);
        d.setMessageContentForDB("你好 hi");
        d.setStrLinkID("");
        assertEquals("你好 hi", parse(body(d), 0x30).getMessageContentForDB());
    }

    @Test
    public void submitOf30WritesEveryNumberFieldWhateverItsType() {
        for (int type = 0; type < 2; type++) {
            CmppSubmit s = new CmppSubmit("1065901234", "MTEST", "901234", "13800138000", "13800138000,13900139000", (byte) 0, false, (byte) 0, null, 1);
            // The version is set after construction and before buildOutMessage, so the build uses
            // the 0x30 field widths.
            s.setVersion(0x30);
            s.setFeeUserType((byte) 3);
            // Terminal types 0 and 1 must give the same length, so every number field is written
            // at full width whatever its type.
            s.setFeeTerminalType((byte) type);
            s.setDestTerminalType((byte) type);
            s.setMsgContent("hi".getBytes());
            s.buildOutMessage();
            // 12 head, 8 Msg_Id, 14 up to Fee_UserType, 32+1 fee number, 3+6+2+6+17+17+21, 1+2*32+1 numbers, 1+2 content, 20 LinkID
            assertEquals(229, s.byteData().length);
        }
    }

    @Test
    public void udhUplinkIsParsedInBothVersions() throws Exception {
        for (int v : new int[] { 0x20, 0x30 }) {
            // The one-byte-reference header 5, 0, 3 is followed by reference 18, total 2 and
            // number 1, and the reference becomes pkNo "18". The source 8613900139000 loses its
            // 86, and the text after the header decodes as UTF-16BE.
            CmppDeliver d = parse(udhUplink(v, new byte[] { 5, 0, 3, 18, 2, 1 }, "第一段"), v);
            assertEquals("18", d.getPkNo());
            assertEquals(2, d.getPkTotal());
            assertEquals(1, d.getPkNumber());
            assertEquals("第一段", d.getMessageContentForDB());
            assertEquals("13900139000", d.getSrcTerminalId());
            assertEquals("10659001", d.getDestId());
            assertEquals("LINK", d.getStrLinkID());

            // The two-byte-reference header 6, 8, 4, as LongSmsEnCodeBytes writes it: reference
            // bytes 1 and 2 become pkNo "1-2", followed by total 3 and number 3.
            d = parse(udhUplink(v, new byte[] { 6, 8, 4, 1, 2, 3, 3 }, "third"), v);
            assertEquals("1-2", d.getPkNo());
            assertEquals(3, d.getPkTotal());
            assertEquals(3, d.getPkNumber());
            assertEquals("third", d.getMessageContentForDB());
        }
    }

    /**
     * Records, in order, which method each uplink reached, so the test can compare the routing
     * against its cases.
     */
    public static class Routed implements MoProcess {
        final List<String> calls = new ArrayList<>();

        /**
         * Content must match "td" and dest must match "10659001" as a whole. "TD" to 10659001
         * lands here, so content matching ignores case, while "td" to 106590011 falls through to
         * processDeliver.
         */
        @MoRouting(contentPattern = "td", destPattern = "10659001")
        public String unsubscribe(CmppDeliver d) {
            calls.add("unsubscribe");
            return null;
        }

        /**
         * "Query 1" to 1065900299 lands here; "query" to 10659001 fails the dest pattern and goes
         * to processDeliver.
         */
        @MoRouting(contentPattern = "q.*", destPattern = "10659002.*")
        public String query(CmppDeliver d) {
            calls.add("query");
            return "";
        }

        @Override
        public String processDeliver(CmppDeliver d) {
            calls.add("deliver");
            return null;
        }

        @Override
        public void processReport(CmppDeliver d) {
            calls.add("report");
        }
    }

    @Test
    public void uplinkIsRoutedByContentAndDestPatterns() throws Exception {
        Routed mo = new Routed();
        LogUtil log = new LogUtil("test");
        StatusInfo status = new StatusInfo();
        Connector connector = new Connector(new CountDownLatch(1), log, status, "127.0.0.1", 1, 10, 30, 30, 3);
        DeliverReqHandler h = new DeliverReqHandler(log, mo, (byte) 0x30, connector, status, null);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Collects every byte the handler writes, so the replies can be checked afterwards.
        MessageSocket socket = new MessageSocket(sent);
        // Content and dest number pairs, in the order of the expected calls below.
        String[][] cases = { { "TD", "10659001" }, { "td", "106590011" }, { "Query 1", "1065900299" }, { "query", "10659001" } };
        for (String[] c : cases) {
            CmppDeliver d = new CmppDeliver(0x30);
            d.setSequenceNumber(9);
            d.setMsgId(123L);
            d.setDestId(c[1]);
            d.setServiceId("");
            d.setSrcTerminalId("13900139000");
            d.setMsgFmt((byte) 15);
            d.setMessageContentForDB(c[0]);
            d.setStrLinkID("");
            // Each packet reaches the handler the way it would be read from the wire, with the
            // body built by buildOutMessage.
            h.handle(new InCmppStream(body(d), socket), 1);
        }
        assertEquals(Arrays.asList("unsubscribe", "deliver", "query", "deliver"), mo.calls);
        // Each uplink counts once in the shared StatusInfo and once in the connector, whichever
        // method handled it.
        assertEquals(4, status.getDeliverCount());
        assertEquals(4, connector.getDeliverCount());
        byte[] resp = Arrays.copyOf(sent.toByteArray(), 24); // DELIVER_RESP: 12 + Msg_Id 8 + Result 4
        // One 24-byte reply is sent per uplink, including those that fell through to
        // processDeliver.
        assertEquals(24 * 4, sent.size());
        // Total_Length 24, Command_Id 0x80000005, then sequence 9 and Msg_Id 123 echoed from the
        // deliver, then Result 0.
        assertArrayEquals(new byte[] { 0, 0, 0, 24, (byte) 0x80, 0, 0, 5, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 123, 0, 0, 0, 0 }, resp);
    }

    private static CmppSubmit submit(int seq) {
        // Only the sequence number is set, because JobList pairs a response with its submit by
        // that number.
        CmppSubmit s = new CmppSubmit();
        s.setSequenceNumber(seq);
        return s;
    }

    @Test
    public void jobListKeepsAFullWaitListAndResendsInOrder() throws Exception {
        // With these arguments at most two jobs wait for an answer, as the following steps show.
        JobList jobs = new JobList(10, 2, 0, 1);
        CmppSubmit a = submit(1), b = submit(2), c = submit(3);
        assertTrue(!jobs.addJob(a)); // closed until opened
        // Opening the list lets addJob accept jobs.
        jobs.setStateDisAdd(false);
        assertTrue(jobs.addJob(a) && jobs.addJob(b) && jobs.addJob(c));
        // Jobs come out in the order they were added and move to the wait list.
        assertSame(a, jobs.getJob());
        assertSame(b, jobs.getJob());
        assertTrue(jobs.getJob() instanceof CmppActiveTest); // wait list full: c is held back
        // obj counts jobs queued to send; waitobj counts jobs sent and awaiting a response.
        assertEquals("obj = 1 waitobj = 2", jobs.monitorInfo());

        jobs.checkSendTimeOut(1); // a and b were never stamped: both go back, behind c
        assertEquals("obj = 3 waitobj = 0", jobs.monitorInfo());
        // The two returned jobs are taken in order after c, and taking a again raises its resend
        // count to 1.
        assertSame(c, jobs.getJob());
        assertSame(a, jobs.getJob());
        assertEquals(1, a.getResendTimes());
        CmppSubmitResp resp = new CmppSubmitResp(0x30);
        resp.setSequenceNumber(2);
        assertSame(b, jobs.removeJob(resp)); // answered while queued for a resend
        resp.setSequenceNumber(3);
        // Removing c from the wait list leaves only a waiting.
        assertSame(c, jobs.removeJob(resp));
        assertEquals("obj = 0 waitobj = 1", jobs.monitorInfo());

        a.setResendTimes(2); // resent more than submit_max_resend_count: back to the sender, unchanged
        // The pause makes a's send time older than the zero timeout used next.
        Thread.sleep(10);
        jobs.checkSendTimeOut(0);
        assertEquals("obj = 1 waitobj = 0", jobs.monitorInfo());
        // After stopGetJob, queued jobs are still handed out, but an empty list then gives null
        // instead of an active test.
        jobs.stopGetJob();
        assertSame(a, jobs.getJob());
        assertEquals(2, a.getResendTimes());
        jobs.removeJob(a);
        assertNull(jobs.getJob());
    }
}
