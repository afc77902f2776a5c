/*
 * Helpers for blank-string checks and for turning HTML message bodies into text with Jsoup, either
 * keeping line breaks or removing every tag.
 */
package org.brabelor.common;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

public final class GenericFunction {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static String getMessageBody(Object objMsgBody) {
        String msgBodyContent = objMsgBody.toString();
        Document jsoupDocument = Jsoup.parse(msgBodyContent);
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);
        jsoupDocument.outputSettings(outputSettings);
        // Inserts a literal backslash-n before each br and p element; the final replaceAll turns
        // those two-character markers into real newlines.
        jsoupDocument.select("br").before("\\n");
        jsoupDocument.select("p").before("\\n");
        return jsoupDocument.html().replaceAll("\\\\n", "\n");
    }

    public static String setFormattedMessageBody(String strMessageBody) {
        return Jsoup.clean(strMessageBody, "", Safelist.none(), new Document.OutputSettings().prettyPrint(false));
    }
}
