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

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
