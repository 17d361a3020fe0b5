package com.sun.sdm;

/**
 * Keeps the verification and online-help URLs in a properties file inside the directory named by
 * the "propdir" system property. Both getters fall back to the built-in defaults, so they never
 * return null or an empty string.
 */
public class SDMOnlineProperties {

    /*
     * ONLINE_PROP_FILE is the name of the file that this class uses
     * to store the online properties.
     */
    public static final String ONLINE_PROP_FILE = "SDMOnline.properties";
    
    /*
     * ONLINE_PROP_HEADER is the comment block written at the top of
     * the SDMOnline property file.
     */
    private static final String ONLINE_PROP_HEADER =
"\n" +
"# Copyright (c) 2001-2003 by Example Corp.\n" +
"# All rights reserved.\n" +
"#\n" +
"# Online properties for Sun (TM) Download Manager.\n" +
"#\n" +
"# This is an automatically generated file.\n" +
"# The properties set up to built-in defaults.\n" +
"#";

    /*
     * String ONLINE_PROP_VERBASEURL =
     * The property holding the URL for the installed location of the
     * verification files.
     */
    private static final String ONLINE_PROP_VERBASEURL =
        "VerificationBaseURL";
    
    /*
     * String ONLINE_PROP_ONLINEHELPURL =
     * The property holding the URL that points to the Online-Help file set.
     */
    private static final String ONLINE_PROP_ONLINEHELPURL =
        "OnlineHelpURL";

    /*
     * String ONLINE_PROP_DEFAULT_VERBASEURL =
     * The built-in default URL for the installed location of the
     * verification files.
     */
    private static final String ONLINE_PROP_DEFAULT_VERBASEURL =
        "http://www.vendor.example/software/download/sdm/pf";
    
    /*
     * String ONLINE_PROP_DEFAULT_ONLINEHELPURL =
     * The built-in default URL that points to the Online-Help file set.
     */
    private static final String ONLINE_PROP_DEFAULT_ONLINEHELPURL =
        "http://www.vendor.example/download/sdm/help.html";
    

    /*
     * method createProp:
     * creates or updates the SDMOnline prop file with default values.
     */
    public void createProp() throws SDMException {
        SDMProps temp = null;
        try {
            // Opening the file loads what it already holds, so any other keys in it are written
            // back unchanged; only the two URL keys are reset.
            temp = new SDMProps(SDMProps.PROP_PATH,
                    SDMOnlineProperties.ONLINE_PROP_FILE,
                    SDMProps.PROP_MODE_WRITE);
            
            /*
             * Create all the properties
             */
            temp.delProp(ONLINE_PROP_VERBASEURL);
            temp.putProp(ONLINE_PROP_VERBASEURL,
                ONLINE_PROP_DEFAULT_VERBASEURL);

            temp.delProp(ONLINE_PROP_ONLINEHELPURL);
            temp.putProp(ONLINE_PROP_ONLINEHELPURL,
                ONLINE_PROP_DEFAULT_ONLINEHELPURL);
            
            /*
             * Save the properties back to the file using the 
             * pre-defined header.
             */
            temp.saveProps(ONLINE_PROP_HEADER);
        } catch (Exception e) {
            // Any failure, including an unset "propdir" property or a write error, is reported as
            // this one error with the file name as its argument.
            throw new SDMException("EXM_COULDNOTCREATEFILE",
                new String[] {ONLINE_PROP_FILE});
        }
    }
    
    /*
     * method getOnlineHelpURL:
     * return the value of the OnlineHelpURL property.  If it is missing
     * or empty, then return the built-in default.  Always return something.
     */
    public String getOnlineHelpURL() {
        String ret_val = null;
        
        try {
            // A missing key comes back as "", and an unreadable file comes back as null. In the
            // null case length() throws, and the catch below picks the default too.
            ret_val = getProp(ONLINE_PROP_ONLINEHELPURL);
            if (ret_val.length() == 0) {
                ret_val = ONLINE_PROP_DEFAULT_ONLINEHELPURL;
            }
        } catch (Exception e) {
            ret_val = ONLINE_PROP_DEFAULT_ONLINEHELPURL;
        }
        return ret_val;
    }

    /*
     * method for internal use:
     * return whatever
     * is stored as the value for the specified property, or null
     * if the file cannot be read.
     */
    private String getProp(String propname) {
        String ret_val = null;
        SDMProps localprop = null;

        try {
            // The file is read again on every call, so later edits to it are picked up.
            localprop = new SDMProps(SDMProps.PROP_PATH, ONLINE_PROP_FILE,
                SDMProps.PROP_MODE_READ);
            ret_val = localprop.getProp(propname);
        } catch (Exception e) {
            ret_val = null;
        }
        return ret_val;
    }
    
    /*
     * method getVerificationBaseURL:
     * return whatever
     * is stored as the value of the property.  If it is missing or
     * empty, then return the built-in default.  Always return something.
     */
    public String getVerificationBaseURL() {
        String ret_val = null;

        try {
            // Same fallback as getOnlineHelpURL: an empty result, or null from an unreadable file,
            // yields the default.
            ret_val = getProp(ONLINE_PROP_VERBASEURL);
            if (ret_val.length() == 0) {
                ret_val = ONLINE_PROP_DEFAULT_VERBASEURL;
            }
        } catch (Exception e) {
            ret_val = ONLINE_PROP_DEFAULT_VERBASEURL;
        }
        return ret_val;
    }
    
}
