// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

public class CallOpParam {
    pjsip_status_code statusCode;
    final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) { this.statusCode = statusCode; }
    public CallSetting getOpt() { return opt; }

    public static class CallSetting {
        long flag;

        public void setFlag(long flag) { this.flag = flag; }
    }
}
