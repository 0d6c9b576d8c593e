package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import checkinservice.CheckInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

/** The service stand-in's rules for signing in and out. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private CheckInService service;
    private String token;

    @Before
    public void setUp() throws Exception {
        service = Desk.service(Desk.data());
        token = ((SoapObject) Desk.call(service, "ClubClientClubAccountLogin", "loginName", "desk", "password", "123456")
                .getProperty("CONTENT")).getProperty("OPERATORTOKEN").toString();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private SoapObject use(String card, String member) throws Exception {
        return Desk.call(service, "SelectedClubCardNew", "clubCardGuid", card, "subjectGuid", member,
                "operatorGuid", "OP-1", "operatorToken", token, "lockerNum", "7");
    }

    private static String value(SoapObject reply) {
        return reply.getProperty("VALUE").toString();
    }

    @Test
    public void cardsAreUsedUntilNoUsesAreLeft() throws Exception {
        assertEquals("0", value(use("CARD-1", "M-1")));
        assertEquals("0", value(use("CARD-1", "M-1")));
        assertEquals("1", value(use("CARD-1", "M-1")));
        assertEquals("1", value(use("CARD-3", "M-3")));
        assertEquals("1", value(use("CARD-5", "M-1")));
        assertEquals("1", value(Desk.call(service, "EntranceSignWithoutCard", "scanResult", "MEMBER-3",
                "operatorGuid", "OP-1", "operatorToken", token)));
        assertEquals("3", value(Desk.call(service, "EntranceSignWithoutCard", "scanResult", "MEMBER-2",
                "operatorGuid", "OP-1", "operatorToken", token)));
        assertEquals("2", value(Desk.call(service, "SelectedClubCard", "clubCardGuid", "CARD-5", "subjectGuid", "M-5",
                "operatorGuid", "OP-1", "operatorToken", "old", "lockerNum", "")));
    }

    @Test
    public void aVisitClosesOnce() throws Exception {
        use("CARD-1", "M-1");
        SoapObject visit = (SoapObject) Desk.call(service, "LeaveClub", "scanResult", "MEMBER-1",
                "operatorGuid", "OP-1", "operatorToken", token).getProperty(1);
        assertEquals("7", visit.getProperty("LOCKERNUM").toString());
        String record = visit.getProperty("USERECORDGUID").toString();
        String[] checkOut = {"useRecordGuid", record, "operatorGuid", "OP-1", "operatorToken", token};
        assertEquals("0", value(Desk.call(service, "SelectedCardCheckOut", checkOut)));
        assertEquals("2", value(Desk.call(service, "SelectedCardCheckOut", checkOut)));
        checkOut[1] = "NO-SUCH-VISIT";
        assertEquals("2", value(Desk.call(service, "SelectedCardCheckOut", checkOut)));
    }

    @Test
    public void markedBookingStaysSigned() throws Exception {
        SoapObject classes = (SoapObject) use("CARD-1", "M-1").getProperty("GROUPCLASSLIST");
        assertEquals(2, classes.getPropertyCount());
        assertEquals("0", ((SoapObject) classes.getProperty(0)).getProperty("IS_SIGN").toString());
        Desk.call(service, "ClubSignforMember", "groupClassMemberGuid", "B-1", "seatNum", "12", "accountGuid", "OP-1", "token", token);
        classes = (SoapObject) use("CARD-1", "M-1").getProperty("GROUPCLASSLIST");
        assertEquals("1", ((SoapObject) classes.getProperty(0)).getProperty("IS_SIGN").toString());
        assertEquals("0", ((SoapObject) classes.getProperty(1)).getProperty("IS_SIGN").toString());
    }

    @Test
    public void wrongSoapHeaderIsAFault() throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(new SoapObject("http://tempuri.org/", "GetAvailableClubItemList"));
        new HttpTransportSE("http://127.0.0.1:" + service.port() + "/interface.asmx", 5000)
                .call("http://tempuri.org/GetAvailableClubItemList", envelope);
        try {
            envelope.getResponse();
            fail("no fault");
        } catch (SoapFault expected) {
            assertEquals("SOAP header rejected", expected.getMessage());
        }
    }
}
