/*
 * Stands in for the ICBC bank front-end machine that the plug-in talks to: its sign service
 * (INFOSEC_SIGN over HTTP) and its CMP exchange service (POST /servlet/ICBCCMPAPIReqServlet).
 * It keeps a book of bills and instructions in memory and answers only from what it has been sent.
 * The other party of a step (acceptor, payee, endorsee) acts by sending its own signed message
 * (BSACPT, BSPCOL, BSENDO, BSPPAY) through the same exchange port.
 */
package frontend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class BankFrontEnd {
    /** Records per page of QBIINFO history and of the awaiting-reply lists. */
    public static final int PAGE_SIZE = 3;

    static final String UNREADABLE = "D0089";   // on failErrorList.xml: a definite failure
    static final String UNKNOWN_KEY = "D0087";  // not on the list: the caller may ask again
    static final String NO_RECORD = "B0116";

    private static final String SERVLET = "/servlet/ICBCCMPAPIReqServlet";
    private static final Charset GBK = Charset.forName("GBK");
    private static final String ICBC = "中国工商银行";
    private static final Party NOBODY = new Party("", "", "");
    private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([\\w.:-]+)[\"']");
    private static final Set<String> SUBMISSIONS = Set.of("BIBANK", "BICORP", "BSACPT", "BSPCOL", "BSENDO", "BSPPAY",
            "BIPCOL", "BIENDO", "BIDISC", "BIPPAY", "BCBILL", "BCPCOL", "BCENDO", "BCDISC", "BCPPAY");
    private static final Set<String> STATUS_QUERIES = Set.of("QBIBANK", "QBICORP", "QBIPCOL", "QBCPCOL", "QBCENDO",
            "QBCDISC", "QBCPPAY", "QBIDISC", "QBIENDO", "QBIPPAY", "QBSPCOL", "QBSENDO", "QBSPPAY", "QBSACPT", "QBCBILL");
    /** List query -> the pending step whose awaited account it lists. */
    private static final Map<String, String> LISTS = Map.of("QBPCOLS", "BIPCOL", "QBACPTL", "ACPT", "QBENDOS", "BIENDO", "QBPPAYS", "BIPPAY");
    private static final Map<String, String> REPLY_STATE = Map.of("BSPCOL", "030001", "BSENDO", "100001", "BSPPAY", "400001");
    private static final Map<String, String> WITHDRAW_STATE = Map.of("BCPCOL", "030001", "BCENDO", "100001", "BCDISC", "200001", "BCPPAY", "400001");

    private record Party(String acc, String name, String bank) {}

    /** A step awaiting the reply of {@code to}; {@code prev} is the state a refusal or withdrawal returns to. */
    private record Step(String code, Instr instr, String prev, Party by, Party to, String flag) {}

    /** One line of a bill's history; TranType "1" is an endorsement. */
    private record Rec(String tranType, Party from, Party to, String flag, String remark, String date) {}

    private static final class Bill {
        String no, type, open, due, flag, remark, refNo, acceptBankNo, state;
        BigDecimal amt;
        Party drawer, acceptor, payee, holder;
        Step pending;
        final List<Rec> history = new ArrayList<>();
    }

    private static final class Instr {
        String billNo, result = "15", msg = "";
        Instr(String billNo) { this.billNo = billNo; }
    }

    /** What was read from one exchange request. */
    private static final class Msg {
        String code = "", fSeqno = "", cis = "", id = "", retMsg = "OK";
        Charset cs = GBK;
        Element in, out;
        String in(String name) { return text(in, name); }
    }

    /** Ends a request with a non-zero RetCode. */
    private static final class Fault extends RuntimeException {
        final String code;
        final Element out;
        Fault(String code, String msg) { this(code, msg, null); }
        Fault(String code, String msg, Element out) { super(msg, null, false, false); this.code = code; this.out = out; }
    }

    /** The bank refuses the step: RetCode 0, Result 6, the bill unchanged. */
    private static final class Refused extends RuntimeException {
        Refused(String msg) { super(msg, null, false, false); }
    }

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bank-front-end");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer sign, exchange;
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, Instr> byFSeqno = new HashMap<>(), byRefNo = new HashMap<>();
    private final long billBase = ThreadLocalRandom.current().nextLong(1_000_000_000L) * 1_000_000_000L;
    private long billSeq, serialSeq;

    private BankFrontEnd(int signPort, int exchangePort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        sign = HttpServer.create(new InetSocketAddress(lo, signPort), 0);
        try {
            exchange = HttpServer.create(new InetSocketAddress(lo, exchangePort), 0);
        } catch (IOException e) {
            sign.stop(0);
            pool.shutdownNow();
            throw e;
        }
        sign.createContext("/", ex -> respond(ex, sign(ex.getRequestBody().readAllBytes())));
        exchange.createContext(SERVLET, ex -> respond(ex, exchange(ex.getRequestBody().readAllBytes())));
        sign.setExecutor(pool);
        exchange.setExecutor(pool);
        sign.start();
        exchange.start();
    }

    /** Starts both services on 127.0.0.1; port 0 picks a free port. */
    public static BankFrontEnd start(int signPort, int exchangePort) {
        try {
            return new BankFrontEnd(signPort, exchangePort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int signPort() { return sign.getAddress().getPort(); }

    public int exchangePort() { return exchange.getAddress().getPort(); }

    public void stop() {
        sign.stop(0);
        exchange.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: signPort exchangePort (default 8449 8448). Runs until stopped. */
    public static void main(String[] args) {
        BankFrontEnd f = start(args.length > 0 ? Integer.parseInt(args[0]) : 8449, args.length > 1 ? Integer.parseInt(args[1]) : 8448);
        System.out.println("Bank front-end stand-in listening on 127.0.0.1: sign service port " + f.signPort()
                + ", exchange service http://127.0.0.1:" + f.exchangePort() + SERVLET + " (Ctrl-C stops it)");
    }

    // ---- transport ----

    private static void respond(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The signature is the Base64 of the body bytes, so the exchange side can read the message back. */
    private static String sign(byte[] body) {
        try {
            parse(body);
            return "<html><body><sign>" + Base64.getEncoder().encodeToString(body) + "</sign></body></html>";
        } catch (Exception e) {
            return "errorCode=S0001";
        }
    }

    private synchronized String exchange(byte[] body) {
        try {
            return handle(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "errorCode=E9999";
        }
    }

    private String handle(byte[] body) {
        Msg m = new Msg();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("reqData=");
        for (String kv : (at < 0 ? text : text.substring(0, at)).split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length < 2) continue;
            switch (p[0]) {
                case "TransCode" -> m.code = p[1].trim();
                case "GroupCIS" -> m.cis = p[1];
                case "ID" -> m.id = p[1];
                default -> { }
            }
        }
        try {
            if (at < 0) throw new Fault(UNREADABLE, "no reqData");
            Element root = read(Arrays.copyOfRange(body, at + "reqData=".length(), body.length), m);
            Element eb = root.getChild("eb");
            Element pub = eb == null ? null : eb.getChild("pub");
            if (!"CMS".equals(root.getName()) || pub == null) throw new Fault(UNREADABLE, "not a CMS/eb/pub message");
            m.code = or(m.code, text(pub, "TransCode"));
            m.fSeqno = text(pub, "fSeqno");
            m.cis = or(text(pub, "CIS"), m.cis);
            m.id = or(text(pub, "ID"), m.id);
            m.in = eb.getChild("in");
            m.out = eb.getChild("out");
            Element out = dispatch(m);
            return answer(m, "0", m.retMsg, out);
        } catch (Fault f) {
            return answer(m, f.code, f.getMessage(), f.out);
        }
    }

    /** A payload not starting with '<' is a signature: the Base64 of the signed XML. */
    private static Element read(byte[] payload, Msg m) {
        String p = new String(payload, StandardCharsets.ISO_8859_1).strip();
        if (p.isEmpty()) throw new Fault(UNREADABLE, "empty reqData");
        byte[] xml;
        if (p.startsWith("<")) {
            xml = p.getBytes(StandardCharsets.ISO_8859_1);
        } else {
            try {
                xml = Base64.getDecoder().decode(p.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                throw new Fault(UNREADABLE, "reqData is neither XML nor Base64");
            }
        }
        m.cs = charsetOf(xml);
        try {
            return parse(xml);
        } catch (Exception e) {
            throw new Fault(UNREADABLE, "unreadable XML");
        }
    }

    private static Charset charsetOf(byte[] xml) {
        Matcher mt = ENCODING.matcher(new String(xml, 0, Math.min(xml.length, 200), StandardCharsets.ISO_8859_1));
        try {
            return mt.find() ? Charset.forName(mt.group(1)) : GBK;
        } catch (IllegalArgumentException e) {
            return GBK;
        }
    }

    /** XML with a declaration is read in its declared encoding, XML without one as GBK. */
    private static Element parse(byte[] xml) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        boolean declared = new String(xml, 0, Math.min(xml.length, 5), StandardCharsets.ISO_8859_1).equals("<?xml");
        Document doc = declared ? builder.build(new ByteArrayInputStream(xml)) : builder.build(new StringReader(new String(xml, GBK)));
        return doc.getRootElement();
    }

    private String answer(Msg m, String retCode, String retMsg, Element out) {
        LocalDateTime now = LocalDateTime.now();
        String date = now.format(DateTimeFormatter.BASIC_ISO_DATE);
        Element pub = el("pub", "TransCode", m.code, "CIS", m.cis, "BankCode", "102", "ID", m.id, "TranDate", date,
                "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")), "fSeqno", m.fSeqno,
                "SerialNo", date + String.format("%010d", ++serialSeq), "RetCode", retCode, "RetMsg", retMsg);
        Element eb = new Element("eb").addContent(pub);
        if (out != null) eb.addContent(out);
        String xml = new XMLOutputter(Format.getCompactFormat().setEncoding(m.cs.name()))
                .outputString(new Document(new Element("CMS").addContent(eb)));
        return "reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(m.cs));
    }

    private Element dispatch(Msg m) {
        if (m.code.equals("QBIINFO")) return info(m);
        if (LISTS.containsKey(m.code)) return list(m, LISTS.get(m.code));
        if (STATUS_QUERIES.contains(m.code)) return status(m);
        return submit(m);
    }

    // ---- submissions ----

    private Element submit(Msg m) {
        if (!SUBMISSIONS.contains(m.code)) throw new Fault(UNREADABLE, "unknown TransCode " + m.code);
        if (m.fSeqno.isEmpty()) throw new Fault(UNREADABLE, "fSeqno missing");
        Instr ins = new Instr(m.in("BillNo"));
        String refNo = m.in("RefNo");
        String why = null;
        if (byFSeqno.containsKey(m.fSeqno) || byRefNo.containsKey(refNo)) {
            why = "fSeqno " + m.fSeqno + (refNo.isEmpty() ? "" : " or RefNo " + refNo) + " already used";
        } else {
            try {
                step(m, ins);
            } catch (Refused r) {
                why = r.getMessage();
                ins.result = "6";
                ins.msg = why;
            }
            byFSeqno.put(m.fSeqno, ins);
            if (!refNo.isEmpty()) byRefNo.put(refNo, ins);
        }
        if (why != null) m.retMsg = why;
        return el("out", "Result", why == null ? "7" : "6", "iRetMsg", why == null ? "" : why, "BillNo", ins.billNo);
    }

    private void step(Msg m, Instr ins) {
        switch (m.code) {
            case "BIBANK", "BICORP" -> issue(m, ins);
            case "BSACPT" -> {
                Element rd = m.in != null && m.in.getChild("rd") != null ? m.in.getChild("rd") : m.in;
                Bill b = check(m, ins, rd, "Account", BankFrontEnd::awaited, "020001");
                String total = m.in("TotalAmt");
                if (!total.isEmpty() && !total.equals(text(rd, "BillAmt"))) throw new Refused("TotalAmt " + total + " differs from the records' BillAmt");
                String flag = text(rd, "SignFlag");
                reply(b, flag.isEmpty() || flag.equals("SU00"), text(rd, "RejectReason"));
            }
            case "BSPCOL", "BSENDO", "BSPPAY" -> {
                Bill b = check(m, ins, m.in, "AccNo", BankFrontEnd::awaited, REPLY_STATE.get(m.code));
                reply(b, "SU00".equals(m.in("SignFlag")), m.in("RejectReason"));
            }
            case "BIPCOL" -> {
                Bill b = check(m, ins, m.in, "AccNo", x -> x.holder, "020006");
                await(b, ins, "BIPCOL", "030001", b.payee, "");
            }
            case "BIENDO" -> {
                Bill b = check(m, ins, m.in, "AccNo", x -> x.holder, "030006", "100006");
                Party to = new Party(m.in("RecAccNo"), m.in("RecAccName"), or(m.in("RecBankName"), ICBC));
                if (to.acc().isEmpty() || to.acc().equals(b.holder.acc())) throw new Refused("endorsee RecAccNo missing or is the holder");
                await(b, ins, "BIENDO", "100001", to, m.in("EndFlag"));
            }
            case "BIDISC" -> {
                Bill b = check(m, ins, m.in, "AccNo", x -> x.holder, "030006", "100006");
                Party bank = new Party(or(m.in("RecBankNo"), "102"), or(m.in("RecBankName"), ICBC), or(m.in("RecBankName"), ICBC));
                if ("1".equals(m.in("SysFlag"))) {
                    b.history.add(rec("4", b.holder, bank, b.flag, b));
                    b.holder = bank;
                    b.state = "200006";
                } else {
                    await(b, ins, "BIDISC", "200001", bank, "");
                }
            }
            case "BIPPAY" -> {
                Bill b = check(m, ins, m.in, "AccNo", x -> x.holder, "030006", "100006");
                await(b, ins, "BIPPAY", "400001", b.acceptor, "");
            }
            case "BCBILL" -> {
                Bill b = check(m, ins, m.in, "AccNo", x -> x.drawer, "010004", "020001", "020006");
                b.pending = null;
                b.history.add(rec("9", b.drawer, NOBODY, b.flag, b));
                b.state = "000002";
            }
            default -> { // BCPCOL, BCENDO, BCDISC, BCPPAY: the initiator withdraws its pending step
                Bill b = check(m, ins, m.in, "AccNo", x -> x.pending == null ? null : x.pending.by(), WITHDRAW_STATE.get(m.code));
                Step p = b.pending;
                b.pending = null;
                b.state = p.prev();
                if (p.instr() != null) {
                    p.instr().result = "16";
                    p.instr().msg = "withdrawn by " + m.code;
                }
            }
        }
    }

    private void issue(Msg m, Instr ins) {
        Party drawer = new Party(need(m.in, "AccNo"), m.in("AccName"), ICBC);
        BigDecimal amt = amount(m.in("BillAmt"));
        if (amt == null || amt.signum() <= 0 || amt.stripTrailingZeros().scale() > 0) throw new Refused("BillAmt must be a positive number of cents");
        if (m.in("RecAccNo").isEmpty()) throw new Refused("payee RecAccNo missing");
        String acceptor = m.in("AccptrAccNo");
        boolean other = "2".equals(m.in("AccptFlag")) && !acceptor.equals(drawer.acc());
        if (other && acceptor.isEmpty()) throw new Refused("AccptrAccNo missing");
        Bill b = new Bill();
        b.type = or(m.in("BillType"), m.code.equals("BIBANK") ? "AC01" : "AC02");
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        b.no = (b.type.equals("AC02") ? "2" : "1") + "102" + today + String.format("%018d", billBase + ++billSeq);
        b.amt = amt;
        b.open = or(m.in("BillOpenDate"), today);
        b.due = m.in("BillDueDate");
        b.flag = m.in("ReciteFlag");
        b.remark = m.in("Remark");
        b.refNo = m.in("RefNo");
        b.drawer = b.holder = drawer;
        b.payee = new Party(m.in("RecAccNo"), m.in("RecAccName"), m.in("RecBankName"));
        b.acceptor = other ? new Party(acceptor, m.in("AccptrAccName"), m.in("AccptrBankName")) : drawer;
        b.acceptBankNo = other ? m.in("AccptrBankNo") : "";
        b.state = "010004";
        b.history.add(rec("0", drawer, b.payee, b.flag, b));
        if (other) {
            b.pending = new Step("ACPT", null, "010004", drawer, b.acceptor, "");
            b.state = "020001";
        } else {
            accepted(b);
        }
        bills.put(b.no, b);
        ins.billNo = b.no;
    }

    /** Finds the bill and checks that the message's account may take this step on it now. */
    private Bill check(Msg m, Instr ins, Element src, String accField, Function<Bill, Party> actor, String... states) {
        String no = need(src, "BillNo"), acc = need(src, accField), amt = text(src, "BillAmt");
        ins.billNo = no;
        Bill b = bills.get(no);
        if (b == null) throw new Refused("bill " + no + " not found");
        if (!List.of(states).contains(b.state)) throw new Refused("bill state " + b.state + " does not allow " + m.code);
        Party p = actor.apply(b);
        if (p == null || !acc.equals(p.acc())) throw new Refused("account " + acc + " may not take step " + m.code + " on this bill");
        BigDecimal a = amount(amt);
        if (!amt.isEmpty() && (a == null || a.compareTo(b.amt) != 0)) throw new Refused("BillAmt " + amt + " differs from the bill's " + b.amt.toPlainString());
        return b;
    }

    private static Party awaited(Bill b) { return b.pending == null ? null : b.pending.to(); }

    private static void await(Bill b, Instr ins, String code, String state, Party to, String flag) {
        b.pending = new Step(code, ins, b.state, b.holder, to, flag);
        b.state = state;
        ins.result = "7";
    }

    /** The awaited party signs or refuses; a refusal puts the bill back. */
    private static void reply(Bill b, boolean signs, String reason) {
        Step p = b.pending;
        b.pending = null;
        if (!signs) {
            b.state = p.prev();
            if (p.instr() != null) {
                p.instr().result = "14";
                p.instr().msg = "refused by " + p.to().acc() + (reason.isEmpty() ? "" : " (" + reason + ")");
            }
            return;
        }
        if (p.instr() != null) p.instr().result = "15";
        switch (p.code()) {
            case "ACPT" -> accepted(b);
            case "BIPCOL" -> {
                b.history.add(rec("3", p.by(), p.to(), b.flag, b));
                b.holder = p.to();
                b.state = "030006";
            }
            case "BIENDO" -> {
                b.history.add(rec("1", p.by(), p.to(), or(p.flag(), b.flag), b));
                b.holder = p.to();
                b.state = "100006";
            }
            default -> { // BIPPAY
                b.history.add(rec("5", p.by(), p.to(), b.flag, b));
                b.state = "400006";
            }
        }
    }

    private static void accepted(Bill b) {
        b.history.add(rec("2", b.drawer, b.acceptor, b.flag, b));
        b.state = "020006";
    }

    private static Rec rec(String tranType, Party from, Party to, String flag, Bill b) {
        return new Rec(tranType, from, to, flag, b.remark, LocalDate.now().toString());
    }

    // ---- queries ----

    private Element status(Msg m) {
        String key = m.in("QryfSeqno");
        Instr i;
        if (!key.isEmpty()) i = byFSeqno.get(key);
        else if (!(key = m.in("RefNo")).isEmpty()) i = byRefNo.get(key);
        else throw new Fault(UNREADABLE, "QryfSeqno or RefNo needed");
        if (i == null) throw new Fault(UNKNOWN_KEY, "no instruction " + key);
        Bill b = bills.get(i.billNo);
        return el("out", "Result", i.result, "iRetMsg", i.msg, "BillNo", i.billNo, "BillOpenDate", b == null ? "" : b.open,
                "BillDueDate", b == null ? "" : b.due, "BillAmt", b == null ? "" : b.amt.toPlainString());
    }

    /** The project sends NextTag under in, except NoteDetailPacker.packNoteDetailRequset, which puts it under out. */
    private Element info(Msg m) {
        String no = need(m.in, "BillNo");
        Bill b = bills.get(no);
        if (b == null) throw new Fault(UNKNOWN_KEY, "bill " + no + " not found");
        Element out = el("out", "BillNo", b.no, "BillState", b.state, "BillType", b.type, "BillAmt", b.amt.toPlainString(),
                "BillOpenDate", b.open, "BillDueDate", b.due, "BillHoldAcc", b.holder.acc(), "BillHoldName", b.holder.name());
        page(out, b.history, or(m.in("NextTag"), text(m.out, "NextTag")), r -> el("rd", "TranType", r.tranType(),
                "AccNo", r.from().acc(), "AccName", r.from().name(), "NextAccNo", r.to().acc(), "NextAccName", r.to().name(),
                "ReciteFlag", r.flag(), "RepReserved5", r.remark(), "SignDate", r.date()));
        return out;
    }

    private Element list(Msg m, String step) {
        String acc = need(m.in, "AccNo");
        List<Bill> due = bills.values().stream()
                .filter(b -> b.pending != null && b.pending.code().equals(step) && b.pending.to().acc().equals(acc)).toList();
        Element out = new Element("out");
        page(out, due, m.in("NextTag"), b -> el("rd", "BillNo", b.no, "BillType", b.type, "BillAmt", b.amt.toPlainString(),
                "BillOpenDate", b.open, "BillDueDate", b.due, "AcceptName", b.acceptor.name(), "AcceptBank", b.acceptor.bank(),
                "AcceptBankNo", b.acceptBankNo, "AcceptAccNo", b.acceptor.acc(), "BillOpenName", b.drawer.name(),
                "BillOpenAcc", b.drawer.acc(), "BillOpenBank", b.drawer.bank(), "RecvAccName", b.payee.name(),
                "RecvAccNo", b.payee.acc(), "RecvBankName", b.payee.bank(), "BillHoldAcc", b.holder.acc(),
                "BillHoldName", b.holder.name(), "BillHoldBank", b.holder.bank(), "ReciteFlag", b.flag, "BillStat", b.state,
                "Remark", b.remark, "RefNo", b.refNo, "BankTranSerial", ""));
        // out with an empty NextTag goes with B0116 too, since NoteDetailImpl.getNextPageTag reads it
        if (due.isEmpty()) throw new Fault(NO_RECORD, "no record", out);
        return out;
    }

    /** NextTag is the index of the first record of the next page, empty on the last page. */
    private static <T> void page(Element out, List<T> all, String tag, Function<T, Element> rd) {
        int from;
        try {
            from = tag.isEmpty() ? 0 : Integer.parseInt(tag);
        } catch (NumberFormatException e) {
            throw new Fault(UNREADABLE, "bad NextTag " + tag);
        }
        int to = Math.min(all.size(), Math.max(from, 0) + PAGE_SIZE);
        add(out, "NextTag", to < all.size() ? String.valueOf(to) : "");
        for (int i = Math.max(from, 0); i < to; i++) out.addContent(rd.apply(all.get(i)));
    }

    // ---- helpers ----

    private static Element el(String name, String... kv) {
        Element e = new Element(name);
        for (int i = 0; i < kv.length; i += 2) add(e, kv[i], kv[i + 1]);
        return e;
    }

    private static void add(Element parent, String name, String value) {
        parent.addContent(new Element(name).setText(value == null ? "" : value));
    }

    private static String text(Element e, String name) {
        String t = e == null ? null : e.getChildTextTrim(name);
        return t == null ? "" : t;
    }

    private static String need(Element e, String name) {
        String v = text(e, name);
        if (v.isEmpty()) throw new Fault(UNREADABLE, name + " missing");
        return v;
    }

    private static String or(String v, String other) { return v == null || v.isEmpty() ? other : v; }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
