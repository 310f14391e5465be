// Stand-in for com.dynamicode.parsereturncode.ParseReturnCode, the reply of the one-time-password
// server's client (not served by any registry). A plain stand-in, filled by the stand-in
// com.dynamicode.invoked.Standard.
package com.dynamicode.parsereturncode;

public class ParseReturnCode {

    private final String retcode;
    private final String retdesc;
    private String passcode;
    private String responsecode;
    private String responsenumber;
    private Object tokenStateBean;

    /** retcode "0" is success. */
    public ParseReturnCode(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public String getRetcode() {
        return retcode;
    }

    public String getRetdesc() {
        return retdesc;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getResponsecode() {
        return responsecode;
    }

    public void setResponsecode(String responsecode) {
        this.responsecode = responsecode;
    }

    public String getResponsenumber() {
        return responsenumber;
    }

    public void setResponsenumber(String responsenumber) {
        this.responsenumber = responsenumber;
    }

    public Object getTokenStateBean() {
        return tokenStateBean;
    }

    public void setTokenStateBean(Object tokenStateBean) {
        this.tokenStateBean = tokenStateBean;
    }
}
