/*
 * Holds one read result: the sender, the To, Cc and Bcc lists, the subject and the body text, set
 * once through the constructor and read back through getters.
 */
package org.brabelor.emailread;

import java.util.List;

public class EmailInfoModel {

    private final String fromAddress;
    private final List<String> toAddressList;
    private final List<String> ccAddressList;
    private final List<String> bccAddressList;
    private final String messageSubject;
    private final String messageBody;
    private String[] fromAddressAsList;

    public String getFromAddress() {
        return fromAddress;
    }

    public List<String> getToAddressList() {
        return toAddressList;
    }

    public List<String> getCcAddressList() {
        return ccAddressList;
    }

    public List<String> getBccAddressList() {
        return bccAddressList;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public String getMessageBody() {
        return messageBody;
    }

    /**
     * The subject comes before the body in the argument order. The lists are stored as the given
     * references, so later changes by the caller show through the getters.
     */
    public EmailInfoModel(String fromAddress, List<String> toAddressList, List<String> ccAddressList, List<String> bccAddressList, String messagesubject, String messageBody) {
        this.fromAddress = fromAddress;
        this.toAddressList = toAddressList;
        this.ccAddressList = ccAddressList;
        this.bccAddressList = bccAddressList;
        this.messageSubject = messagesubject;
        this.messageBody = messageBody;
    }
}
