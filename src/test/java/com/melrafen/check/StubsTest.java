package com.melrafen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** The replacements' work the jobs rest on. */
public class StubsTest {

    @Test
    public void qrFrameDecodesToItsText() throws Exception {
        ImageScanner scanner = new ImageScanner();
        Image image = new Image(640, 480, "Y800");
        image.setData(Desk.frame("UFBEGINMEMBER-1UFEND", 640, 480));
        assertEquals(1, scanner.scanImage(image));
        for (Symbol symbol : scanner.getResults()) {
            assertEquals("UFBEGINMEMBER-1UFEND", symbol.getData());
        }
        image.setData(new byte[640 * 480]);
        assertEquals(0, scanner.scanImage(image));
        assertTrue(!scanner.getResults().iterator().hasNext());
    }

    private static SoapSerializationEnvelope reply(String body) throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"" + SoapEnvelope.ENV
                + "\"><s:Header><H>x</H></s:Header><s:Body>" + body + "</s:Body></s:Envelope>"));
        envelope.parse(parser);
        return envelope;
    }

    @Test
    public void soapReplyParsesIntoTheTreeTheCodeReads() throws Exception {
        SoapObject result = (SoapObject) reply("<LeaveClubResponse xmlns=\"http://tempuri.org/\"><LeaveClubResult><R>"
                + "<VALUE>0</VALUE><RECORD><NAME>年卡</NAME><LEAVETIME></LEAVETIME></RECORD><RECORD><NAME>次卡</NAME>"
                + "<LEAVETIME/></RECORD></R></LeaveClubResult></LeaveClubResponse>").getResponse();
        SoapObject container = (SoapObject) result.getProperty(0);
        assertEquals(3, container.getPropertyCount());
        assertEquals("0", container.getProperty("VALUE").toString());
        SoapObject second = (SoapObject) container.getProperty(2);
        assertEquals("次卡", second.getProperty("NAME").toString());
        assertEquals("anyType{}", second.getProperty("LEAVETIME").toString());
        try {
            second.getProperty("LOCKERNUM");
            fail("a missing property throws");
        } catch (RuntimeException expected) {
            // as the code's parsers rely on
        }
        assertNull(reply("<EmptyResponse/>").getResponse());
    }
}
