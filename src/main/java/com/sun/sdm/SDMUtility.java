package com.sun.sdm;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Miscellaneous methods used at various places in SDM.
 */
public class SDMUtility {

    /** Convenience method for showing an error.
     *
     * @param e   A SDM exception
     */
    public static void showError(SDMException e) {
        new SDMPromptDialog(null, true,
                SDMRes.getMsg("SDM_TITLE_TEXT"),
                e.getLocalizedMessage(),
                SDMPromptDialog.SHOW_BUTTON_OK,
                null, null);
    }

    /**
     * A convenience method for formatting the error string.
     *
     * @param format The error string with one parameter.
     * @param argument The value for the parameter.
     *
     * @return The formatted string.
     */
    public static String insertArgumentsIntoMessage(
            String format, String argument) {
        String string = null;
        Object args[] = null;
        // A null argument is replaced by the localized NULL text before formatting. Any exception,
        // such as from a malformed pattern or a null format, returns the format as given, so a
        // null format returns null.
        try {
            args = new Object[] {argument};
            if (args[0] == null) {
                args[0] = SDMRes.getMsg("NULL");
            }
            string = MessageFormat.format(format, args);
        } catch (Exception ex) {
            string = format;
        }
        return string;
    }

    /**
     * A convenience method for formatting the error string.
     *
     * @param format The error string with two parameters.
     * @param argument1 The value for the first parameter.
     * @param argument2 The value for the second parameter.
     *
     * @return The formatted string.
     */
    public static String insertArgumentsIntoMessage(
            String format,
            String argument1, String argument2) {
        String string = null;
        Object args[] = null;
        try {
            args = new Object[] {argument1, argument2};
            if (args[0] == null) {
                args[0] = SDMRes.getMsg("NULL");
            }
            if (args[1] == null) {
                args[1] = SDMRes.getMsg("NULL");
            }
            string = MessageFormat.format(format, args);
        } catch (Exception ex) {
            string = format;
        }
        return string;
    }

    /**
     * A convenience method for formatting the error string.
     *
     * @param format The error string with three parameters.
     * @param argument1 The value for the first parameter.
     * @param argument2 The value for the second parameter.
     * @param argument3 The value for the third parameter.
     *
     * @return The formatted string.
     */
    public static String insertArgumentsIntoMessage(
            String format,
            String argument1, String argument2,
            String argument3) {
        String string = null;
        Object args[] = null;
        try {
            args = new Object[] {argument1, argument2, argument3};
            if (args[0] == null) {
                args[0] = SDMRes.getMsg("NULL");
            }
            if (args[1] == null) {
                args[1] = SDMRes.getMsg("NULL");
            }
            if (args[2] == null) {
                args[2] = SDMRes.getMsg("NULL");
            }
            string = MessageFormat.format(format, args);
        } catch (Exception ex) {
            string = format;
        }
        return string;
    }

    /**
     * A convenience method for formatting the error string.
     *
     * @param format The error string with four parameters.
     * @param argument1 The value for the first parameter.
     * @param argument2 The value for the second parameter.
     * @param argument3 The value for the third parameter.
     * @param argument4 The value for the fourth parameter.
     *
     * @return The formatted string.
     */
    public static String insertArgumentsIntoMessage(
            String format,
            String argument1, String argument2,
            String argument3, String argument4) {
        String string = null;
        Object args[] = null;
        try {
            args = new Object[] {argument1, argument2, argument3, argument4};
            if (args[0] == null) {
                args[0] = SDMRes.getMsg("NULL");
            }
            if (args[1] == null) {
                args[1] = SDMRes.getMsg("NULL");
            }
            if (args[2] == null) {
                args[2] = SDMRes.getMsg("NULL");
            }
            if (args[3] == null) {
                args[3] = SDMRes.getMsg("NULL");
            }
            string = MessageFormat.format(format, args);
        } catch (Exception ex) {
            string = format;
        }
        return string;
    }

    /**
     * Verify if a string is a valid host.
     * @param  address Host address string for HTTP proxy.
     *
     * @return         true if the host is valid
     *                 false if the host is not valid
     */
    public static boolean isValidHost(String address) {
        try {
            // An empty name must be rejected here because InetAddress.getByName("") returns the
            // loopback address and would otherwise count as valid. A null address throws a
            // NullPointerException, which the catch turns into false.
            if (address.equals("")) {
                return false;
            }
            /**
             * If anything can be found for the given host
             * then it is a valid host; a lookup failure
             * throws and is reported as invalid.
             */
            InetAddress maybe_a_host = InetAddress.getByName(address);
            if (maybe_a_host == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verify if a string is a valid port interger.
     * @param  value Port value as a string.
     *
     * @return       An integer for the port as long as the string is a
     *               integer in the range 1 - 65534 and -1 if not.
     */
    public static int getPortValue(String value) {
        int retval = -1;

        try {
            retval = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
        // Accepts 1 through 65534 only: "8080" gives 8080, while "0", "-1" and "65535" all give
        // -1. A null or space-padded string fails parseInt and also gives -1.
        if (retval > 0 && retval < 65535) {
            return retval;
        }
        return -1;
    }

    /**
     * Print stack trace for Exception to a file.
     *
     * @param e  Exception to be printed.
     */
    protected static void printStackTrace(Exception e) {
        FileWriter outFile = null;
        PrintWriter dumpTrace = null;

	//write to console
    	e.printStackTrace();

	//and also to a file
	try {
            // FileWriter without the append flag truncates the file, so stackTrace.txt only ever
            // holds the most recent trace. Any failure writing it is ignored, since the console
            // copy is already printed.
            outFile = new FileWriter(
	    	  SDMProps.PROP_PATH + File.separator +
		 		"stackTrace.txt");
	    // Auto-flush sends each println, including those inside printStackTrace, to the file as it
	    // is written.
	    dumpTrace = new PrintWriter(outFile,true);

	    dumpTrace.println(""); 
	    dumpTrace.println("");
	    dumpTrace.print("===============================   ");
	    dumpTrace.print(Calendar.getInstance().getTime().toString());
	    dumpTrace.println("   ===============================");

	    e.printStackTrace(dumpTrace);

	} catch(Exception ea) {
	} finally {
	    if (dumpTrace != null) dumpTrace.close();
	}
    }

    /**
      * compare if first String version is newer than or equal to second version
      * @param first  first version string
      * @param second second version string
      * @param lenient specify if compare is conducted in loose mode
      * @return true if first is newer than or the same as second
      * @throws		NumberFormatException	if lenient is false
      *										there is some string that cannot be convert to Int.
      */
    public static boolean compareVersion(String first, String second,
    									boolean lenient)
    						throws NumberFormatException {
        int[] version  =  splitStringInt(first, "._",lenient);
        int[] version1 =  splitStringInt(second,"._",lenient);
        // If either version yields no tokens, as an empty string does, length is 0. The loop never
        // runs and the result is false, even for two empty strings.
        int length = version.length;
        boolean value = false;

        if (version1.length < version.length) {
           length = version1.length;
        }
        // Only the common prefix is compared, and the first differing part decides. If the prefix
        // is equal the longer version wins, and equal lengths count as newer-or-equal: "1.4.2" vs
        // "1.4" is true, "1.4" vs "1.4.0" is false, "1.4" vs "1.4" is true.
        for (int i = 0; i < length; i++){
           if (version[i] > version1[i]) {
              value = true;
              break;
           } else if (version[i] < version1[i]) {
              break;
           } else {
              if (length == i + 1 ) {
                 if (version.length > version1.length) {//version is longer e.g 1.4.2 > 1.4
                    value = true;
                 } else if (version1.length > version.length) {
                    value = false;
                 } else {
                    value = true;
                 }
              }
           }
        }
        return value;
    }

    /**
      * split a string using delimiter to separate into integer values
      * @param value  version string
      * @param delimiter string for separate values e.g "._"
      * @param lenient specify if compare is conducted in loose mode
      * @return int array of integer
      * @throws		NumberFormatException	if lenient is false
      *										there is some string that cannot be convert to Int.
      */
    public static int[] splitStringInt(String value, String delimiter, boolean lenient) throws NumberFormatException{
        // The delimiter is a set of characters, not a sequence, and empty tokens are skipped. With
        // "._", "1.4.2_05" gives [1, 4, 2, 5] and "1..2" gives [1, 2].
        StringTokenizer tokens = new StringTokenizer(value,delimiter,false);
        int[] array = new int[tokens.countTokens()];
        int i=0;

        while (tokens.hasMoreTokens()) {
            try {
                // i is incremented before parseInt runs. In lenient mode a token that fails to
                // parse therefore leaves 0 in its slot, and later tokens keep their positions:
                // "1.4.beta" gives [1, 4, 0].
                array[i++] = Integer.parseInt(tokens.nextToken());
            } catch (NumberFormatException nfe) {
            	if (!lenient) {
            		throw nfe;
            	}
            }
        }
        return array;
   }

}
