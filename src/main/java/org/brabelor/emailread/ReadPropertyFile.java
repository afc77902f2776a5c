/*
 * Resolves the IMAP host and port as a two-item list. When no file of the given name exists in the
 * working directory, the bundled config.properties is copied there first; then the comma-separated
 * value of the given key is read. When the file, key or comma is missing, the GOOGLEMAIL host and
 * port are used instead.
 */
package org.brabelor.emailread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

public class ReadPropertyFile {
    public static List<String> copyAndReadIMAPPropertyFile(String fileName, String key) {
        /**
         * Copy properties file into the working directory if it does not exist there
         */
        File sourceFileLocation = new File(Objects.requireNonNull(ReadPropertyFile.class.getClassLoader().getResource("config.properties")).getFile().replaceAll("%20", " "));
        // The path uses the platform's separator around fileName.
        File arbitraryFileLocation = Paths.get(System.getProperty("user.dir") + File.separator + fileName + File.separator).toFile();
        // A null fileName becomes the text null in the path, so the file used is named null in the
        // working directory.
        if (!arbitraryFileLocation.exists()) {
            fileCopy(sourceFileLocation, arbitraryFileLocation);
        }
        return readIMAPPropertyFile(fileName, key);
    }

    public static void fileCopy(File sourceFile, File destinationFile) {
        try (InputStream inputStream = new FileInputStream(sourceFile);
             OutputStream outputStream = new FileOutputStream(destinationFile)) {
            // Copies in 1 KB chunks until read returns -1; an error is printed and may leave a
            // partly written destination.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (NullPointerException | IOException exception) {
            exception.printStackTrace();
        }
    }

    public static List<String> readIMAPPropertyFile(String fileName, String key) {
        /**
         * Create Properties object to read file
         */
        Properties propDetails = new Properties();
        File arbitraryFile = Paths.get(System.getProperty("user.dir") + File.separator + fileName + File.separator).toFile();
        List<String> listIMAPDetails = new ArrayList<>();
        // Both readers open the same file: the stream feeds Properties.load, and the reader checks
        // that the first line is not null, meaning the file is not empty.
        try (InputStream input = new FileInputStream(arbitraryFile);
             BufferedReader reader = new BufferedReader(new FileReader(arbitraryFile))) {
            propDetails.load(input);
            // The value is split only when the file has a line and the key's value holds a comma.
            // A missing key makes getProperty return null. The resulting NullPointerException
            // leads to the fallback below.
            if ((arbitraryFile.exists() && reader.readLine() != null) && (propDetails.size() != 0 && key != null && propDetails.getProperty(key).contains(","))) {
                // Parts are split but not trimmed, so host,993 gives [host, 993], while host, 993
                // leaves a leading space that Integer.parseInt rejects in the caller. The caller
                // ignores parts after the second.
                String[] arrayIMAPDetails = propDetails.getProperty(key).split(",");
                Collections.addAll(listIMAPDetails, arrayIMAPDetails);
            } else {
                System.out.println("Sorry, provided properties file \"" + fileName + "\" do not contain any key and value.\n" +
                        " Getting value from emun.");
                listIMAPDetails.add(ImapPropertyKeys.GOOGLEMAIL.getIMAPHostName());
                listIMAPDetails.add(Integer.toString(ImapPropertyKeys.GOOGLEMAIL.getIMAPPort()));
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException | IOException exception) {
            // A missing or unreadable file also ends up here, with the same fallback list.
            listIMAPDetails.add(ImapPropertyKeys.GOOGLEMAIL.getIMAPHostName());
            listIMAPDetails.add(Integer.toString(ImapPropertyKeys.GOOGLEMAIL.getIMAPPort()));
        }
        return listIMAPDetails;
    }
}
