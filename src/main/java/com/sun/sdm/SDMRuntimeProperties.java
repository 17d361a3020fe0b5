package com.sun.sdm;

/**
 * The Runtime properties are used to track various aspects of SDM at runtime.
 */
public class SDMRuntimeProperties {
    /**
     * Runtime property file name.
     */
    public static final String RUNTIME_PROP_FILE =
	"SDMRuntime.properties";

    /** Manager is not running. */
    public static final boolean RUNTIME_PROP_NOT_RUNNING = false;

    /** Manager is running. */
    public static final boolean RUNTIME_PROP_IS_RUNNING = true;

    /**
     *  Reserved line at the top of all properties files to make
     *  it known that the files were generated programatically by
     *  SDM and should not be edited by the user.
     */
    private static final String RUNTIME_PROP_HEADER =
	"\n" +
	"# Copyright (c) 2001-2006 Example Corp.\n" +
	"# All rights reserved.\n" +
	"# Use subject to license terms.\n" +
	"#\n" +
	"# Runtime properties for Example (TM) Download Manager.\n" +
	"#\n" +
	"# This is an automatically generated file.\n" +
	"# It will be read and overwritten. Do Not Edit.\n" +
	"#";

    /** Launched from identifier. */
    private static final String RUNTIME_PROP_LAUNCH = "LaunchedFrom";

    /** Manager running identifier. */
    private static final String RUNTIME_PROP_RUNNING = "ManagerRunning";

    /** Last searched for url identifier. */
    private static final String RUNTIME_PROP_HELP_START_URL = "HelpStartUrl";


    /** Default manager not running value. */
    private static final boolean RUNTIME_PROP_DEFAULT_RUNNING = false;

    /** Default launched from entry not set value. */
    private static final int RUNTIME_PROP_DEFAULT_LAUNCH = 99;

    /** Integrated launch mode. */
    public static final int RUNTIME_PROP_LAUNCH_INTEGRATED = 1;

    /** Local launch mode. */
    public static final int RUNTIME_PROP_LAUNCH_LOCAL = 2;

    /** Standalone launch mode. */
    public static final int RUNTIME_PROP_LAUNCH_STANDALONE = 3;

    /** Textual launch mode value for integrated. */
    private static final String RUNTIME_PROP_LAUNCH_SYS_INTEGRATED =
	"integrated";

    /** Textual launch mode value for local. */
    private static final String RUNTIME_PROP_LAUNCH_SYS_LOCAL =
	"local";

    /** Textual launch mode value for standalone. */
    private static final String RUNTIME_PROP_LAUNCH_SYS_STANDALONE =
	"standalone";

    /** Text identifier for true, Java uses lower case booleans. */
    private final String RUNTIME_PROP_TRUE = "true";

    /** Text identifier for false, Java uses lower case booleans. */
    private final String RUNTIME_PROP_FALSE = "false";


    /**
     * Get the LaunchedFrom property.
     *
     * @return The launch origin integer.
     */
    public int getLaunchedFrom() {
        String i = getProp(RUNTIME_PROP_LAUNCH);
	if ((i != null) && !(i.equals(Integer.toString(RUNTIME_PROP_LAUNCH_LOCAL)))) {
	  if (i.equals(Integer.toString(RUNTIME_PROP_LAUNCH_STANDALONE))) {
	    return RUNTIME_PROP_LAUNCH_STANDALONE;
	  }
	  else if (i.equals(Integer.toString(RUNTIME_PROP_LAUNCH_INTEGRATED))) {
	    return RUNTIME_PROP_LAUNCH_INTEGRATED;
	  }
	  else {
	    return RUNTIME_PROP_DEFAULT_LAUNCH;
	  }
	}
	return RUNTIME_PROP_LAUNCH_LOCAL;
    }

    /**
     * Set the LaunchedFrom property.
     *
     * @param launchedFrom The launch origin identifier,
     *	    "local", "integrated" or "standalone".
     *
     * @exception SDMException	Unable to save settings.
     */
    public void setLaunchedFrom(String launchedFrom)
	    throws SDMException {
        if ((launchedFrom == null) ||
	    (launchedFrom.equals(RUNTIME_PROP_LAUNCH_SYS_LOCAL))) {
	  setProp(RUNTIME_PROP_LAUNCH, Integer.toString(RUNTIME_PROP_LAUNCH_LOCAL));
	} 
	else if (launchedFrom.equals(RUNTIME_PROP_LAUNCH_SYS_INTEGRATED)) {
	  setProp(RUNTIME_PROP_LAUNCH, Integer.toString(RUNTIME_PROP_LAUNCH_INTEGRATED));
	} 
	else if (launchedFrom.equals(RUNTIME_PROP_LAUNCH_SYS_STANDALONE)) {
	  setProp(RUNTIME_PROP_LAUNCH,  Integer.toString(RUNTIME_PROP_LAUNCH_STANDALONE));
	}
    }


    /**
     * Get the ManagerRunning property.
     *
     * @return True if the manager is running, otherwise false.
     */
    public boolean getManagerRunning() {
        String sRunning = getProp(RUNTIME_PROP_RUNNING);

	if (sRunning == null) {
	  return RUNTIME_PROP_DEFAULT_RUNNING;
	}

	return sRunning.equals(RUNTIME_PROP_TRUE)? true:false;
    }

    /**
     * Set the ManagerRunning property.
     *
     * @param running False if the manager is not running, otherwise true.
     *
     * @exception SDMException	Unable to save settings.
     */
    public void setManagerRunning(boolean running)
            throws SDMException {
     
      if (running) {
	setProp(RUNTIME_PROP_RUNNING, RUNTIME_PROP_TRUE);
      } 
      else {
	setProp(RUNTIME_PROP_RUNNING, RUNTIME_PROP_FALSE);
      }
    }

    public String getHelpStartUrl() {
      return getProp(RUNTIME_PROP_HELP_START_URL);
    }

    /**
     * Set the HelpStartUrl property.
     *
     * @param url Last searched for url in build help text search.
     *
     * @exception SDMException	Unable to save settings.
     */
    public void setHelpStartUrl(String url) throws SDMException {
        setProp(RUNTIME_PROP_HELP_START_URL, url);
    }

    /**
     * Read requested property if it exists.
     *
     * @param name  Name of property requested.
     *
     * @return The requested value or the value null if the property does not
     *   exist.
     */
    private String getProp(String name) {
        String sProp = null;

        try {
            // load mode 0: read the file without creating it
            SDMProps props =
	       new SDMProps(SDMProps.PROP_PATH,
		            RUNTIME_PROP_FILE,
		            0);

	    sProp = props.getProp(name);
	}
	catch (Exception ex) {
	}

	return sProp;
    }

    /**
     * Write requested property if it exists.
     *
     * @param name  Name of property requested.
     * @param prop  New property value to set.
     *
     * @exception SDMException	Unable to save settings.
     */
    private void setProp(String name, String prop)
            throws SDMException {
        try {
	  // load mode 1: create the file if needed
	  SDMProps props = new SDMProps(SDMProps.PROP_PATH,
		                        RUNTIME_PROP_FILE,
		                        1);
	  props.delProp(name);
	  props.putProp(name, prop);
	  props.saveProps(RUNTIME_PROP_HEADER);
	} catch (Exception ex) {
            throw new SDMException("EXM_NWP", new String[] {name});
	}
    }
}
