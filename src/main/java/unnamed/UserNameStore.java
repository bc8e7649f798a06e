/*
 * Keeps a short list of recent user names in a text file, one name per line, inside the app's
 * private Users directory. loadUserNames reads the non-empty lines in file order. saveUserName
 * loads that list, puts a new name at the front and rewrites the file with at most maxEntries
 * names, so the oldest entries fall off the end. A name already in the list keeps its place.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public final class UserNameStore {
    /**
     * This caps the number of names saveUserName writes back; reading does not enforce it.
     */
    private static int maxEntries = 5;
    private static String directoryName = "Users";
    private static String fileName = "userNames.store";

    public static Vector loadUserNames(boolean descending, Context context) {

        String line = "";

        Vector bf = new Vector();

        try {

            File myDir;
            myDir = context.getDir(directoryName, Context.MODE_PRIVATE);

            File myFile = new File(myDir, fileName);
            FileReader fileReader = new FileReader(myFile);
            BufferedReader br = new BufferedReader(fileReader, 16384);
            // The loop starts with line as "", so the first pass only logs. Empty lines are
            // skipped by the length check, and a null from readLine ends the loop.
            while (line != null) {
                if (line != "" && line.length() > 0) {
                    bf.add(line);
                }
                MessageLog.log(line);
                line = br.readLine();
            }
            br.close();
        } catch (IOException ex) {
            String errorMessage = "errorMessage, reading: ";
            String str = errorMessage + ex.getMessage();
            MessageLog.log(str);
        }

        return bf;
    }

    private static Vector reverseList(Vector inputList) {
        // Returns a new vector with the elements in reverse order and leaves the input unchanged.
        Vector resultList = new Vector();
        for (int k = inputList.size() - 1; k >= 0; k--) {
            resultList.add(inputList.get(k));
        }
        return resultList;
    }

    /**
     * Changes and returns the given vector. A name already present stays where it is, and only a
     * missing name is inserted, at index 0.
     */
    private static Vector toggleUserName(String userName, Vector myVector) {
        boolean removed;
        if (userName != "") {
            removed = false;
            for (int counted = 0; counted < myVector.size(); counted = counted + 1) {
                String str = (String) myVector.get(counted);
                MessageLog.log(str);
                if (((String) myVector.get(counted)).equals(userName)) {
                    str = "User " + ((String) myVector.get(counted)).equals(myVector);
                    MessageLog.log(str);
                    str = "Remove " + counted;
                    MessageLog.log(str);
                    removed = true;
                    break;
                }
            }
            if (removed == false) {
                myVector.add(0, userName);
            }
        }
        return myVector;
    }

    public static void saveUserName(String userName, Context context) {
        Vector myVector = loadUserNames(false, context);
        boolean removed = false;
        boolean NOT = false;

        // Example: with a, b, c, d, e stored, saving f gives f, a, b, c, d, e in memory, and only
        // f through d are written. Saving c leaves the order as it was.
        if (!"".equals(userName)) {
            NOT = false;
            removed = false;
            for (int counted = 0; counted < myVector.size(); counted++) {
                String str = (String) myVector.get(counted);
                MessageLog.log(str);
                NOT = ((String) myVector.get(counted)).equals(userName);
                if (!(NOT)) {
                    continue;
                } else {
                    str = "User " + ((String) myVector.get(counted)).equals(myVector);
                    MessageLog.log(str);
                    str = "Remove " + counted;
                    MessageLog.log(str);
                    removed = true;
                }
                break;
            }
            if (removed == false) {
                myVector.add(0, userName);
            }
        }

        try {
            File myDir, myFile;

            myDir = context.getDir(directoryName, Context.MODE_PRIVATE);
            myFile = new File(myDir, fileName);
            // Passing false truncates the file, so the whole list is rewritten each time, even
            // when the name was empty and nothing changed.
            FileWriter fileWriter = new FileWriter(myFile, false);
            BufferedWriter bw = new BufferedWriter(fileWriter, 8192);
            try {
                for (int counted = 0; (counted < myVector.size() && counted < maxEntries); counted++) {
                    bw.write((String) myVector.get(counted));
                    bw.newLine();
                }
            } finally {
                bw.close();
            }

        } catch (IOException e) {
            MessageLog.logError("Failed writing to file.", e);
        }
    }
}
