/*
 * Checked exception with an optional message, thrown by CmppMoMt setup when settings fail
 * validation or login fails.
 */
package net.bravevel.dajiangnan.cmppclient;

public class InitCmppSenderException extends Exception {
    private static final long serialVersionUID = 5690480185300163938L;

    public InitCmppSenderException() {
    }

    public InitCmppSenderException(String msg) {
        super(msg);
    }
}
