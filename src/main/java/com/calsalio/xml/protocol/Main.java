/*
 * Runs ProtocolManager once on a fixed Windows directory, passing null as the second argument.
 */
package com.calsalio.xml.protocol;

public class Main {

    public static void main(String[] args) {
        ProtocolManager.getInstance().loadProtocols("E:\\Het\\xml",null);
    }

}
