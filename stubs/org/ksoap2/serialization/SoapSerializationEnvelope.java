/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SOAP 1.1 request from the header elements
 * and the request object, and reads the reply into SoapObjects.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the reply's ...Response element; a SOAP Fault throws. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out, "UTF-8");
        writer.startDocument("UTF-8", null);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(writer);
            }
        }
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        SoapObject request = (SoapObject) bodyOut;
        writer.setPrefix("", request.namespace);
        writer.startTag(request.namespace, request.name);
        for (int i = 0; i < request.names.size(); i++) {
            writer.startTag(dotNet ? request.namespace : "", request.names.get(i));
            // Each value is written as String.valueOf text, so a nested SoapObject comes out as
            // its toString text, where ksoap2 writes it as nested elements with its properties.
            writer.text(String.valueOf(request.values.get(i)));
            writer.endTag(dotNet ? request.namespace : "", request.names.get(i));
        }
        writer.endTag(request.namespace, request.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /** Reads the reply; the parser has namespaces on and stands before the document. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            read(parser);
        }
        parser.nextTag();
        Object body = read(parser);
        if ("Fault".equals(parser.getName())) {
            Object reason = ((SoapObject) body).getProperty("faultstring");
            bodyIn = new SoapFault(reason.toString());
        } else {
            bodyIn = body;
        }
    }

    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty(name, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // A leaf comes back as a plain String here, where ksoap2 gives a SoapPrimitive; both give
        // the element's text from toString.
        return element.getPropertyCount() == 0 && text.length() > 0 ? text.toString() : element;
    }
}
