/*
 * Stand-in for the club's check-in web service (.../interface.asmx, SOAP 1.1), which can't be had here.
 * A small program of its own: it serves every method the app calls over HTTP, computed from a plain data
 * file (see data.txt beside it), keeps what the calls change (tokens, visits, uses taken, bookings signed)
 * for the rest of the run, and serves member photos under /avatar/ from the folder avatar/ beside that file.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=checkinservice.CheckInService -Dexec.args="PORT DATAFILE"
 */
package checkinservice;

import com.melrafen.check.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CheckInService {
    static class Operator {
        String guid, login, password, token = "";
        boolean enabled;
    }

    static class Member {
        String guid, name, passport, searchId, photo, balance, qrCode;
        boolean valid;
    }

    static class Card {
        String guid, member, kind, state, club, remark, days, balance, timespans, items, weeks;
        int times;
    }

    static class Booking {
        String guid, member, date, time, type, name, place, seat, signTime = "";
        boolean signed;
    }

    static class Visit {
        String guid, member, card, locker, arrival, leave = "";
    }

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, String> clubs = new LinkedHashMap<>();
    private final Map<String, String> items = new LinkedHashMap<>();
    private final List<Operator> operators = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private final Path photos;
    private HttpServer server;

    CheckInService(Path data) throws IOException {
        photos = data.toAbsolutePath().getParent().resolve("avatar");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "club":
                    clubs.put(f[1], f[2]);
                    break;
                case "item":
                    items.put(f[1], f[2]);
                    break;
                case "operator":
                    Operator o = new Operator();
                    o.guid = f[1]; o.login = f[2]; o.password = f[3]; o.enabled = "1".equals(f[4]);
                    operators.add(o);
                    break;
                case "member":
                    Member m = new Member();
                    m.guid = f[1]; m.name = f[2]; m.passport = f[3]; m.searchId = f[4]; m.photo = f[5];
                    m.balance = f[6]; m.qrCode = f[7]; m.valid = "1".equals(f[8]);
                    members.add(m);
                    break;
                case "card":
                    Card c = new Card();
                    c.guid = f[1]; c.member = f[2]; c.kind = f[3]; c.state = f[4]; c.club = f[5]; c.remark = f[6];
                    c.days = f[7]; c.times = Integer.parseInt(f[8]); c.balance = f[9]; c.timespans = f[10];
                    c.items = f[11]; c.weeks = f[12];
                    cards.add(c);
                    break;
                case "booking":
                    Booking b = new Booking();
                    b.guid = f[1]; b.member = f[2]; b.date = "today".equals(f[3]) ? LocalDate.now().toString() : f[3];
                    b.time = f[4]; b.type = f[5]; b.name = f[6]; b.place = f[7]; b.seat = f[8]; b.signed = "1".equals(f[9]);
                    bookings.add(b);
                    break;
                default:
                    break;
            }
        }
    }

    /** Starts the service on the loopback address; port 0 takes a free one. */
    public static CheckInService start(int port, Path data) throws IOException {
        CheckInService service = new CheckInService(data);
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CheckInService service = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("check-in service at http://127.0.0.1:" + service.port() + "/interface.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/avatar/")) {
                Path photo = photos.resolve(path.substring("/avatar/".length())).normalize();
                body = photo.startsWith(photos) && Files.isRegularFile(photo) ? Files.readAllBytes(photo) : null;
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> request = new HashMap<>();
                String method = read(exchange, request);
                String reply;
                if (!Constant.SOAP_HEADER_NAME.equals(request.get("UserName"))
                        || !Constant.SOAP_HEADER_PWD.equals(request.get("PassWord"))) {
                    status = 500;
                    reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>SOAP header rejected</faultstring></soap:Fault>";
                } else {
                    reply = "<" + method + "Response xmlns=\"" + Constant.NAMESPACE + "\"><" + method + "Result><RESULT>"
                            + answer(method, request) + "</RESULT></" + method + "Result></" + method + "Response>";
                }
                body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                        + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Collects the text of each element by its local name; returns the method, the first element of the Body. */
    private static String read(HttpExchange exchange, Map<String, String> request) throws Exception {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(exchange.getRequestBody(), "UTF-8");
        String method = null;
        String current = null;
        boolean inBody = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (inBody && method == null) {
                    method = parser.getName();
                }
                inBody |= "Body".equals(parser.getName());
                current = parser.getName();
                request.put(current, "");
            } else if (event == XmlPullParser.TEXT && current != null) {
                request.put(current, request.get(current) + parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                current = null;
            }
        }
        return method;
    }

    private synchronized String answer(String method, Map<String, String> r) {
        switch (method) {
            case "ClubClientClubAccountLogin":
                return login(r.get("loginName"), r.get("password"));
            case "GetAvailableClubItemList":
                return operator(r.get("operatorGuid"), r.get("operatorToken")) == null ? value("1") : value("0") + itemList();
            case "EntranceSign":
                return entranceSign(r);
            case "EntranceSignWithoutCard":
                return entranceSignWithoutCard(r);
            case "SelectedClubCard":
            case "SelectedClubCardNew":
                return selectedClubCard(method, r);
            case "ClubSignforMember":
                return clubSignforMember(r);
            case "LeaveClub":
                return leaveClub(r);
            case "SelectedCardCheckOut":
                return checkOut(r);
            default:
                throw new IllegalArgumentException("no such method: " + method);
        }
    }

    private String login(String loginName, String password) {
        for (Operator o : operators) {
            if (o.login.equals(loginName)) {
                if (!o.password.equals(password)) {
                    return value("2");
                }
                if (!o.enabled) {
                    return value("3");
                }
                o.token = UUID.randomUUID().toString();
                String clubGuid = clubs.keySet().iterator().next();
                return value("0") + "<CONTENT>" + leaf("OPERATORID", o.guid) + leaf("OPERATORTOKEN", o.token) + itemList()
                        + leaf("CLUBNAME", clubs.get(clubGuid)) + leaf("CLUBID", clubGuid) + "</CONTENT>";
            }
        }
        return value("1");
    }

    private String entranceSign(Map<String, String> r) {
        if (operator(r.get("operatorGuid"), r.get("operatorToken")) == null) {
            return value("3");
        }
        Member m = memberByCode(r.get("scanResult"));
        if (m == null || !m.valid) {
            return value(m == null ? "1" : "2");
        }
        StringBuilder reply = new StringBuilder(value("0"));
        for (Card c : cards) {
            if (c.member.equals(m.guid)) {
                reply.append("<CARD>").append(leaf("CARDGUID", c.guid)).append(leaf("CARDKINDNAME", c.kind))
                        .append(leaf("STATE", c.state)).append(subject(m)).append(leaf("CLUB", clubs.get(c.club)))
                        .append(leaf("CLUBGUID", c.club)).append(leaf("REMARK", c.remark)).append(leaf("DAYS", c.days))
                        .append(leaf("TIMES", String.valueOf(c.times))).append(leaf("BALANCE", c.balance))
                        .append(leaf("TIMESPANS", c.timespans)).append(leaf("ITEMS", c.items))
                        .append(leaf("WEEKS", c.weeks)).append("</CARD>");
            }
        }
        return reply.toString();
    }

    private String entranceSignWithoutCard(Map<String, String> r) {
        if (operator(r.get("operatorGuid"), r.get("operatorToken")) == null) {
            return value("2");
        }
        Member m = memberByCode(r.get("scanResult"));
        if (m == null || !m.valid) {
            return value("3");
        }
        boolean usable = false;
        for (Card c : cards) {
            usable |= c.member.equals(m.guid) && usable(c);
        }
        if (!usable) {
            return value("1");
        }
        StringBuilder reply = new StringBuilder(value("0")).append("<MEMBER>").append(subject(m)).append("</MEMBER>");
        LocalTime now = LocalTime.now();
        for (Booking b : todays(m.guid)) {
            long minutes = Math.abs(Duration.between(now, LocalTime.parse(b.time.split("-")[0])).toMinutes());
            if (minutes <= 60) {
                sign(b);
                reply.append(classRecord(b));
            }
        }
        return reply.toString();
    }

    private String selectedClubCard(String method, Map<String, String> r) {
        if (operator(r.get("operatorGuid"), r.get("operatorToken")) == null) {
            return value("2");
        }
        Card card = null;
        for (Card c : cards) {
            if (c.guid.equals(r.get("clubCardGuid")) && c.member.equals(r.get("subjectGuid"))) {
                card = c;
            }
        }
        if (card == null || !usable(card)) {
            return value("1");
        }
        card.times--;
        Visit v = new Visit();
        v.guid = UUID.randomUUID().toString();
        v.member = card.member;
        v.card = card.guid;
        v.locker = r.get("lockerNum");
        v.arrival = LocalDateTime.now().format(TIME);
        visits.add(v);
        if ("SelectedClubCardNew".equals(method)) {
            return value("0") + groupClassList(card.member);
        }
        StringBuilder reply = new StringBuilder(value("0"));
        for (Booking b : todays(card.member)) {
            sign(b);
            reply.append(classRecord(b));
        }
        return reply.toString();
    }

    private String clubSignforMember(Map<String, String> r) {
        if (operator(r.get("accountGuid"), r.get("token")) == null) {
            return value("2");
        }
        for (Booking b : bookings) {
            if (b.guid.equals(r.get("groupClassMemberGuid"))) {
                sign(b);
                return value("0") + groupClassList(b.member);
            }
        }
        return value("1");
    }

    private String leaveClub(Map<String, String> r) {
        if (operator(r.get("operatorGuid"), r.get("operatorToken")) == null) {
            return value("1");
        }
        Member m = memberByCode(r.get("scanResult"));
        if (m == null || !m.valid) {
            return value(m == null ? "3" : "4");
        }
        StringBuilder reply = new StringBuilder(value("0"));
        String today = LocalDate.now().toString();
        for (Visit v : visits) {
            if (v.member.equals(m.guid) && v.arrival.startsWith(today)) {
                String kind = "";
                for (Card c : cards) {
                    kind = c.guid.equals(v.card) ? c.kind : kind;
                }
                reply.append("<RECORD>").append(leaf("NAME", kind)).append(leaf("LOCKERNUM", v.locker))
                        .append(leaf("ARRIVALTIME", v.arrival)).append(leaf("LEAVETIME", v.leave))
                        .append(leaf("SUB_NAME", m.name)).append(leaf("SUB_PASSPORTNUM", m.passport))
                        .append(leaf("SUB_SEARCHID", m.searchId)).append(leaf("SUB_PHOTOURL", m.photo))
                        .append(leaf("SUB_BALANCE", m.balance)).append(leaf("USERECORDGUID", v.guid)).append("</RECORD>");
            }
        }
        return reply.toString();
    }

    private String checkOut(Map<String, String> r) {
        if (operator(r.get("operatorGuid"), r.get("operatorToken")) == null) {
            return value("1");
        }
        for (Visit v : visits) {
            if (v.guid.equals(r.get("useRecordGuid")) && v.leave.isEmpty()) {
                v.leave = LocalDateTime.now().format(TIME);
                return value("0");
            }
        }
        return value("2");
    }

    /** The operator whose token is that of its latest login, and who is enabled; else null. */
    private Operator operator(String guid, String token) {
        for (Operator o : operators) {
            if (o.guid.equals(guid) && o.enabled && !o.token.isEmpty() && o.token.equals(token)) {
                return o;
            }
        }
        return null;
    }

    private Member memberByCode(String code) {
        for (Member m : members) {
            if (m.qrCode.equals(code)) {
                return m;
            }
        }
        return null;
    }

    private static boolean usable(Card c) {
        return "normal".equals(c.state) && c.times > 0;
    }

    private List<Booking> todays(String member) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.member.equals(member) && b.date.equals(LocalDate.now().toString())) {
                list.add(b);
            }
        }
        return list;
    }

    private static void sign(Booking b) {
        if (!b.signed) {
            b.signed = true;
            b.signTime = LocalDateTime.now().format(TIME);
        }
    }

    private String itemList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            list.append("<ITEM>").append(leaf("NAME", item.getValue())).append(leaf("GUID", item.getKey())).append("</ITEM>");
        }
        return list.toString();
    }

    private static String subject(Member m) {
        return leaf("SUB_GUID", m.guid) + leaf("SUB_NAME", m.name) + leaf("SUB_PASSPORTNUM", m.passport)
                + leaf("SUB_SEARCHID", m.searchId) + leaf("SUB_PHOTOURL", m.photo);
    }

    private static String classRecord(Booking b) {
        return "<CLASS>" + leaf("CLASSTYPE", b.type) + leaf("PLACEORTRAINER", b.place) + leaf("SEAT_NUM", b.seat)
                + leaf("CLASSNAME", b.name) + leaf("CLASSTIME", b.time) + leaf("CLASSDATE", b.date)
                + leaf("IS_SIGN", b.signed ? "1" : "0") + leaf("SIGN_TIME", b.signTime) + "</CLASS>";
    }

    /** Today's group bookings of the member, as SelectedClubCardNew and ClubSignforMember list them. */
    private String groupClassList(String member) {
        StringBuilder list = new StringBuilder("<GROUPCLASSLIST>");
        for (Booking b : todays(member)) {
            if ("1".equals(b.type)) {
                String[] time = b.time.split("-");
                list.append("<CLASS>").append(leaf("ORDERGUID", b.guid)).append(leaf("CLASS_STARTTIME", time[0]))
                        .append(leaf("CLASS_ENDTIME", time[1])).append(leaf("CLASS_NAME", b.name))
                        .append(leaf("SEAT_NUM", b.seat)).append(leaf("IS_SIGN", b.signed ? "1" : "0")).append("</CLASS>");
            }
        }
        return list.append("</GROUPCLASSLIST>").toString();
    }

    private static String value(String code) {
        return leaf("VALUE", code);
    }

    private static String leaf(String name, String text) {
        String escaped = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
