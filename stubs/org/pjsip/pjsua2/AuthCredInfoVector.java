// Stand-in for the pjsua2 binding (PJSIP), which no registry serves: see README.md.
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
