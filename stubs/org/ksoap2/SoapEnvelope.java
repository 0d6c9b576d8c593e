/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves: the SOAP version constant and
 * the parts of an envelope the app sets.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public String encodingStyle;

    /** Only SOAP 1.1 (VER11) is written, so the version asks for nothing more. */
    public SoapEnvelope(int version) {
    }
}
