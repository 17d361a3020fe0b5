package com.sun.sdm;

/**
 * Class representing configuration properties of the SDM.
 */

public class SDMConfigurationProperties {

    /**
     * Name of the configuration properties file.
     */

    public static final String CONFIGURATION_PROP_FILE =
        "SDMConfiguration.properties";

    /**
     * Names of configuration properties.
     */

    public static final String CONFIG_PROP_DOWNLOAD_DIRECTORY =
        "DownloadDirectory";

    public static final String CONFIG_PROP_PROXY_ADDRESS =
        "ProxyAddress";

    public static final String CONFIG_PROP_PROXY_PORT =
        "ProxyPort";

    public static final String CONFIG_PROP_USE_PROXY =
        "UseProxy";

    public static final String CONFIG_PROP_AUTH_PROXY =
        "AuthProxy";

    public static final String CONFIG_PROP_NON_PROXY_HOSTS =
        "NonProxyHosts";

    public static final String CONFIG_PROP_PROXY_HTTPS_ADDRESS =
        "ProxyHttpsAddress";

    public static final String CONFIG_PROP_PROXY_HTTPS_PORT =
        "ProxyHttpsPort";

    public static final String CONFIG_PROP_USE_PROXY_HTTPS =
        "UseProxyHttps";

    public static final String CONFIG_PROP_HTTP_PROXY_HTTPS =
        "HttpProxyHttps";

    public static final String CONFIG_PROP_AUTH_PROXY_HTTPS =
        "AuthProxyHttps";

    public static final String CONFIG_PROP_PROXY_FTP_ADDRESS =
        "ProxyFtpAddress";

    public static final String CONFIG_PROP_PROXY_FTP_PORT =
        "ProxyFtpPort";

    public static final String CONFIG_PROP_USE_PROXY_FTP =
        "UseProxyFtp";

    public static final String CONFIG_PROP_HTTP_PROXY_FTP =
        "HttpProxyFtp";

    public static final String CONFIG_PROP_AUTH_PROXY_FTP =
        "AuthProxyFtp";

    public static final String CONFIG_PROP_USE_ANON_FTP =
        "UseAnonFtp";

    public static final String CONFIG_PROP_LOGIN_FTP =
        "FtpLogin";

    public static final String CONFIG_PROP_PASSWORD_FTP =
        "FtpPassword";

    public static final String CONFIG_PROP_SAVE_AUTH =
        "SaveAuthentication";

    public static final String CONFIG_PROP_OVERWRITE_DOWNLOAD_FILES =
        "OverwriteDownloadFiles";

    public static final String CONFIG_PROP_OPTIONS_SET_FIRST_TIME =
        "OptionsSetFirstTime";

    public static final String CONFIG_PROP_MAX_RETRIES =
        "MaxRetries";

    public static final String CONFIG_PROP_MAX_LOG_SIZE =
        "MaxLogSize";

    public static final String CONFIG_PROP_MAX_ZERO_SIZE =
        "MaxZeroSize";

    public static final String CONFIG_PROP_USE_VERIFICATION =
        "UseVerification";

    public static final String CONFIG_PROP_AUTODL =
        "AutoDL";

    public static final String CONFIG_PROP_EXTRACT_ZIP =
        "ExtractZIP";

    public static final String CONFIG_PROP_REMOVE_ZIP =
        "RemoveZIP";

    public static final String CONFIG_PROP_DELETE_FILES =
        "DeleteFiles";

    public static final String CONFIG_PROP_LICENSE_VERSION =
        "LicenseVersion";

    public static final String CONFIG_PROP_SAVE_LOG_DIR =
        "SaveLogDir";

    public static final String CONFIG_PROP_INTEGRATED_TIMESTAMP =
        "IntegratedTimestamp";

    /**
     * Defaults of configuration properties.
     */

    public static final String CONFIG_PROP_DEFAULT_DOWNLOAD_DIRECTORY =
        ".";

    public static final String CONFIG_PROP_DEFAULT_PROXY_ADDRESS =
        "";

    public static final String CONFIG_PROP_DEFAULT_PROXY_PORT =
        "8080";

    public static final String CONFIG_PROP_DEFAULT_USE_PROXY =
        "false";

    public static final String CONFIG_PROP_DEFAULT_AUTH_PROXY =
        "false";

    public static final String CONFIG_PROP_DEFAULT_NON_PROXY_HOSTS =
        "";

    public static final String CONFIG_PROP_DEFAULT_PROXY_HTTPS_ADDRESS =
        "";

    public static final String CONFIG_PROP_DEFAULT_PROXY_HTTPS_PORT =
        "8080";

    public static final String CONFIG_PROP_DEFAULT_USE_PROXY_HTTPS =
        "false";

    public static final String CONFIG_PROP_DEFAULT_HTTP_PROXY_HTTPS =
        "false";

    public static final String CONFIG_PROP_DEFAULT_AUTH_PROXY_HTTPS =
        "false";

    public static final String CONFIG_PROP_DEFAULT_PROXY_FTP_ADDRESS =
        "";

    public static final String CONFIG_PROP_DEFAULT_PROXY_FTP_PORT =
        "8080";

    public static final String CONFIG_PROP_DEFAULT_USE_PROXY_FTP =
        "false";

    public static final String CONFIG_PROP_DEFAULT_HTTP_PROXY_FTP =
        "false";

    public static final String CONFIG_PROP_DEFAULT_AUTH_PROXY_FTP =
        "false";

    public static final String CONFIG_PROP_DEFAULT_USE_ANON_FTP =
        "true";

    public static final String CONFIG_PROP_DEFAULT_LOGIN_FTP =
        "";

    public static final String CONFIG_PROP_DEFAULT_PASSWORD_FTP =
        "";

    public static final String CONFIG_PROP_DEFAULT_SAVE_AUTH =
        "false";

    public static final String CONFIG_PROP_DEFAULT_OVERWRITE_DOWNLOAD_FILES =
        "false";

    public static final String CONFIG_PROP_DEFAULT_OPTIONS_SET_FIRST_TIME =
        "true";

    public static final int CONFIG_PROP_MINVAL_RETRIES =
        1;

    public static final int CONFIG_PROP_MAXVAL_RETRIES =
        20;

    public static final int CONFIG_PROP_DEFAULT_RETRIES =
        10;

    public static final int CONFIG_PROP_MINVAL_LOG_SIZE =
        128;

    public static final int CONFIG_PROP_MAXVAL_LOG_SIZE =
        10240;

    public static final int CONFIG_PROP_DEFAULT_LOG_SIZE =
        1024;

    public static final int CONFIG_PROP_MINVAL_MAX_ZERO_SIZE =
        1024;

    public static final int CONFIG_PROP_MAXVAL_MAX_ZERO_SIZE =
        536870912;

    public static final int CONFIG_PROP_DEFAULT_MAX_ZERO_SIZE =
        524288;

    public static final String CONFIG_PROP_DEFAULT_USE_VERIFICATION =
        "true";

    public static final String CONFIG_PROP_DEFAULT_AUTODL =
        "false";

    public static final String CONFIG_PROP_DEFAULT_EXTRACT_ZIP =
        "true";

    public static final String CONFIG_PROP_DEFAULT_REMOVE_ZIP =
        "false";

    public static final String CONFIG_PROP_DEFAULT_DELETE_FILES =
        "false";

    public static final String CONFIG_PROP_DEFAULT_LICENSE_VERSION =
        "";

    public static final String CONFIG_PROP_DEFAULT_INTEGRATED_TIMESTAMP =
        "0";

    /**
     * Handler for properties.
     */
    private SDMProps sdmProps;

    /**
     * Default constructor.
     */
    public SDMConfigurationProperties() throws SDMException {
        // init props
        sdmProps = null;
        sdmProps = new SDMProps(SDMProps.PROP_PATH,
                                CONFIGURATION_PROP_FILE, 1);

        // store the default maximum zero size if none is set
        if (getProp(CONFIG_PROP_MAX_ZERO_SIZE).length() == 0) {
            setMaximumZeroSize(CONFIG_PROP_DEFAULT_MAX_ZERO_SIZE);
        }

        initProxies();

        System.out.println("Configuration file created.");
    } // constructor

    /**
     * Initializes proxies.
     */
    protected void initProxies() {
        // Java sends a Basic proxy login for an HTTPS tunnel only when this is empty
        System.getProperties().put(
            "jdk.http.auth.tunneling.disabledSchemes", "");
        if (getUseProxy()) {
            System.getProperties().put(
                "http.proxySet", "true");
            System.getProperties().put(
                "http.proxyHost", getProxyAddress());
            System.getProperties().put(
                "http.proxyPort", getProxyPort());

            System.getProperties().put(
                "proxyHost", getProxyAddress());
            System.getProperties().put(
                "proxyPort", getProxyPort());
        } else {
            System.getProperties().put(
                "http.proxySet", "false");
            System.getProperties().remove(
                "http.proxyHost");
            System.getProperties().remove(
                "http.proxyPort");

            System.getProperties().remove(
                "proxyHost");
            System.getProperties().remove(
                "proxyPort");
        }

        SDMAuthenticator.setUseHttpForHttps(getHttpProxyHttps());
        if (getUseProxyHttps()) {
            System.getProperties().put(
                "https.proxySet", "true");
            if (getHttpProxyHttps()) {
                System.getProperties().put(
                    "https.proxyHost", getProxyAddress());
                System.getProperties().put(
                    "https.proxyPort", getProxyPort());
            } else {
                System.getProperties().put(
                    "https.proxyHost", getProxyHttpsAddress());
                System.getProperties().put(
                    "https.proxyPort", getProxyHttpsPort());
            }
        } else {
            System.getProperties().put(
                "https.proxySet", "false");
            System.getProperties().remove(
                "https.proxyHost");
            System.getProperties().remove(
                "https.proxyPort");
        }

        SDMAuthenticator.setUseHttpForFtp(getHttpProxyFtp());
        if (getUseProxyFtp()) {
            System.getProperties().put(
                "ftp.proxySet", "true");
            if (getHttpProxyFtp()) {
                System.getProperties().put(
                    "ftp.proxyHost", getProxyAddress());
                System.getProperties().put(
                    "ftp.proxyPort", getProxyPort());
            } else {
                System.getProperties().put(
                    "ftp.proxyHost", getProxyFtpAddress());
                System.getProperties().put(
                    "ftp.proxyPort", getProxyFtpPort());
            }
        } else {
            System.getProperties().put(
                "ftp.proxySet", "false");
            System.getProperties().remove(
                "ftp.proxyHost");
            System.getProperties().remove(
                "ftp.proxyPort");
        }

        // join the non proxy hosts (separated by spaces or commas) with '|'
        String allNonProxy = "";
        String NonProxy    = getNonProxyHosts();
        NonProxy = NonProxy.trim();
        char [] NonProxyC = NonProxy.toCharArray();
        boolean prevSeparator = false;
        for (int i = 0; i < NonProxyC.length; i++) {
            if (NonProxyC[i] == ' ' ||
                NonProxyC[i] == ',') {
                prevSeparator = true;
            } else {
                if (prevSeparator && (allNonProxy.length() > 0)) {
                    allNonProxy = allNonProxy + "|";
                }

                allNonProxy = allNonProxy + NonProxyC[i];
                prevSeparator = false;
            }
        }

        System.getProperties().put("http.nonProxyHosts",
                                   allNonProxy);
        System.getProperties().put("https.nonProxyHosts",
                                   allNonProxy);
        System.getProperties().put("ftp.nonProxyHosts",
                                   allNonProxy);
    } // initProxies

    /**
     * Gets a property from the SDMProps object.
     */
    private String getProp(String key) {
        return sdmProps.getProp(key);
    } // getProp

    /**
     * Sets a property of the SDMProps object.
     */
    private void setProp(String key, String value) {
        sdmProps.delProp(key);
        sdmProps.putProp(key, value);
    } // setProp

    /**
     * Saves properties into file.
     */
    public void saveProps() throws SDMException {
        String header = "";

        header = header +
            "\n# Copyright (c) 2001-2006 "+
            "Example Corp.";

        header = header +
            "\n# All rights reserved.";

        header = header +
            "\n# Use subject to license terms.";

        header = header +
            "\n#";

        header = header +
            "\n# Configuration properties for Example(TM) Download Manager.";

        header = header +
            "\n#";

        header = header +
            "\n# This is an automatically generated file.";

        header = header +
            "\n# It will be read and overwritten. Do Not Edit.";

        header = header +
            "\n#";

        sdmProps.saveProps(header);
    } // saveProps

    /**
     * Gets the download directory.
     */
    public String getDownloadDirectory() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_DOWNLOAD_DIRECTORY);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_DOWNLOAD_DIRECTORY;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_DOWNLOAD_DIRECTORY;
        }
        return result;
    } // getDownloadDirectory

    /**
     * Sets a value for the download directory.
     */
    public void setDownloadDirectory(String value) {
        setProp(CONFIG_PROP_DOWNLOAD_DIRECTORY, value);
    } // setDownloadDirectory

    /**
     * Gets the proxy host address.
     */
    public String getProxyAddress() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_ADDRESS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_ADDRESS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_ADDRESS;
        }
        return result;
    } // getProxyAddress

    /**
     * Sets a value for the HTTP proxy host address.
     */
    public void setProxyAddress(String value) {
        setProp(CONFIG_PROP_PROXY_ADDRESS, value);
    } // setProxyAddress

    /**
     * Gets a list of non proxy hosts.
     */
    public String getNonProxyHosts() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_NON_PROXY_HOSTS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_NON_PROXY_HOSTS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_NON_PROXY_HOSTS;
        }
        return result;
    } // getNonProxyHosts

    /**
     * Sets a list of non proxy hosts.
     */
    public void setNonProxyHosts(String value) {
        setProp(CONFIG_PROP_NON_PROXY_HOSTS, value);
    } // setNonProxyHosts

    /**
     * Gets the proxy host port.
     */
    public String getProxyPort() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_PORT);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_PORT;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_PORT;
        }
        return result;
    } // getProxyPort

    /**
     * Sets a value for the HTTP proxy host port.
     */
    public void setProxyPort(String value) {
        setProp(CONFIG_PROP_PROXY_PORT, value);
    } // setProxyPort

    /**
     * Gets the maximum number of retries of download.
     */
    public int getMaxRetries() {
        int result = CONFIG_PROP_DEFAULT_RETRIES;

        try {
            String retries = getProp(CONFIG_PROP_MAX_RETRIES);
            if (retries.length() == 0) {
                retries = String.valueOf(
                    CONFIG_PROP_DEFAULT_RETRIES);
            }
            result = Integer.valueOf(retries).intValue();
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_RETRIES;
        }
        if (result < CONFIG_PROP_MINVAL_RETRIES) {
            result = CONFIG_PROP_MINVAL_RETRIES;
        }
        if (result > CONFIG_PROP_MAXVAL_RETRIES) {
            result = CONFIG_PROP_MAXVAL_RETRIES;
        }
        return result;
    } // getMaxRetries

    /**
     * Sets the maximum number of retries of download.
     */
    public void setMaxRetries(int retries) {
        if (retries < CONFIG_PROP_MINVAL_RETRIES) {
            retries = CONFIG_PROP_MINVAL_RETRIES;
        }
        if (retries > CONFIG_PROP_MAXVAL_RETRIES) {
            retries = CONFIG_PROP_MAXVAL_RETRIES;
        }
        setProp(CONFIG_PROP_MAX_RETRIES, String.valueOf(retries));
    } // setMaxRetries

    /**
     * Gets whether to use a proxy host.
     */
    public boolean getUseProxy() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_USE_PROXY);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_USE_PROXY;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_USE_PROXY;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getUseProxy

    /**
     * Sets the condition for using a proxy host.
     */
    public void setUseProxy(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_USE_PROXY, "true");
        } else {
            setProp(CONFIG_PROP_USE_PROXY, "false");
        }
    } // setUseProxy

    /**
     * Gets whether to authenticate with the proxy host.
     */
    public boolean getAuthProxy() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_AUTH_PROXY);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_AUTH_PROXY;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_AUTH_PROXY;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getAuthProxy

    /**
     * Sets the condition for authenticating with the proxy host.
     */
    public void setAuthProxy(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_AUTH_PROXY, "true");
        } else {
            setProp(CONFIG_PROP_AUTH_PROXY, "false");
        }
    } // setAuthProxy

    /**
     * Gets whether to use a proxy host for HTTPS.
     */
    public boolean getUseProxyHttps() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_USE_PROXY_HTTPS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_USE_PROXY_HTTPS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_USE_PROXY_HTTPS;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getUseProxyHttps

    /**
     * Sets the condition for using a proxy host for HTTPS.
     */
    public void setUseProxyHttps(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_USE_PROXY_HTTPS, "true");
        } else {
            setProp(CONFIG_PROP_USE_PROXY_HTTPS, "false");
        }
    } // setUseProxyHttps

    /**
     * Gets whether to use the HTTP proxy for HTTPS.
     */
    public boolean getHttpProxyHttps() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_HTTP_PROXY_HTTPS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_HTTP_PROXY_HTTPS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_HTTP_PROXY_HTTPS;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getHttpProxyHttps

    /**
     * Sets the condition for using the HTTP proxy for HTTPS.
     */
    public void setHttpProxyHttps(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_HTTP_PROXY_HTTPS, "true");
        } else {
            setProp(CONFIG_PROP_HTTP_PROXY_HTTPS, "false");
        }
    } // setHttpProxyHttps

    /**
     * Gets the HTTPS proxy host address.
     */
    public String getProxyHttpsAddress() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_HTTPS_ADDRESS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_HTTPS_ADDRESS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_HTTPS_ADDRESS;
        }
        return result;
    } // getProxyHttpsAddress

    /**
     * Sets a value for the HTTPS proxy host address.
     */
    public void setProxyHttpsAddress(String value) {
        setProp(CONFIG_PROP_PROXY_HTTPS_ADDRESS, value);
    } // setProxyHttpsAddress

    /**
     * Gets the HTTPS proxy host port.
     */
    public String getProxyHttpsPort() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_HTTPS_PORT);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_HTTPS_PORT;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_HTTPS_PORT;
        }
        return result;
    } // getProxyHttpsPort

    /**
     * Sets a value for the HTTPS proxy host port.
     */
    public void setProxyHttpsPort(String value) {
        setProp(CONFIG_PROP_PROXY_HTTPS_PORT, value);
    } // setProxyHttpsPort

    /**
     * Gets whether to authenticate with the HTTPS proxy host.
     */
    public boolean getAuthProxyHttps() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_AUTH_PROXY_HTTPS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_AUTH_PROXY_HTTPS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_AUTH_PROXY_HTTPS;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getAuthProxyHttps

    /**
     * Sets the condition for authenticating with the HTTPS proxy host.
     */
    public void setAuthProxyHttps(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_AUTH_PROXY_HTTPS, "true");
        } else {
            setProp(CONFIG_PROP_AUTH_PROXY_HTTPS, "false");
        }
    } // setAuthProxyHttps

    /**
     * Gets whether to use a proxy host for FTP.
     */
    public boolean getUseProxyFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_USE_PROXY_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_USE_PROXY_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_USE_PROXY_FTP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getUseProxyFtp

    /**
     * Sets the condition for using a proxy host for FTP.
     */
    public void setUseProxyFtp(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_USE_PROXY_FTP, "true");
        } else {
            setProp(CONFIG_PROP_USE_PROXY_FTP, "false");
        }
    } // setUseProxyFtp

    /**
     * Gets whether to use the HTTP proxy for FTP.
     */
    public boolean getHttpProxyFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_HTTP_PROXY_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_HTTP_PROXY_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_HTTP_PROXY_FTP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getHttpProxyFtp

    /**
     * Sets the condition for using the HTTP proxy for FTP.
     */
    public void setHttpProxyFtp(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_HTTP_PROXY_FTP, "true");
        } else {
            setProp(CONFIG_PROP_HTTP_PROXY_FTP, "false");
        }
    } // setHttpProxyFtp

    /**
     * Gets the FTP proxy host address.
     */
    public String getProxyFtpAddress() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_FTP_ADDRESS);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_FTP_ADDRESS;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_FTP_ADDRESS;
        }
        return result;
    } // getProxyFtpAddress

    /**
     * Sets a value for the FTP proxy host address.
     */
    public void setProxyFtpAddress(String value) {
        setProp(CONFIG_PROP_PROXY_FTP_ADDRESS, value);
    } // setProxyFtpAddress

    /**
     * Gets the FTP proxy host port.
     */
    public String getProxyFtpPort() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PROXY_FTP_PORT);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PROXY_FTP_PORT;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PROXY_FTP_PORT;
        }
        return result;
    } // getProxyFtpPort

    /**
     * Sets a value for the FTP proxy host port.
     */
    public void setProxyFtpPort(String value) {
        setProp(CONFIG_PROP_PROXY_FTP_PORT, value);
    } // setProxyFtpPort

    /**
     * Gets whether to authenticate with the FTP proxy host.
     */
    public boolean getAuthProxyFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_AUTH_PROXY_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_AUTH_PROXY_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_AUTH_PROXY_FTP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getAuthProxyFtp

    /**
     * Sets the condition for authenticating with the FTP proxy host.
     */
    public void setAuthProxyFtp(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_AUTH_PROXY_FTP, "true");
        } else {
            setProp(CONFIG_PROP_AUTH_PROXY_FTP, "false");
        }
    } // setAuthProxyFtp

    /**
     * Gets whether to use an anonymous login (FTP).
     */
    public boolean getUseAnonFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_USE_ANON_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_USE_ANON_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_USE_ANON_FTP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getUseAnonFtp

    /**
     * Sets the condition for anonymous login (FTP).
     */
    public void setUseAnonFtp(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_USE_ANON_FTP, "true");
        } else {
            setProp(CONFIG_PROP_USE_ANON_FTP, "false");
        }
    } // setUseAnonFtp

    /**
     * Gets the FTP login.
     */
    public String getLoginFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_LOGIN_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_LOGIN_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_LOGIN_FTP;
        }
        return result;
    } // getLoginFtp

    /**
     * Sets a value for the FTP login.
     */
    public void setLoginFtp(String value) {
        setProp(CONFIG_PROP_LOGIN_FTP, value);
    } // setLoginFtp

    /**
     * Gets the FTP password.
     */
    public String getPasswordFtp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_PASSWORD_FTP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_PASSWORD_FTP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_PASSWORD_FTP;
        }
        return result;
    } // getPasswordFtp

    /**
     * Sets a value for the FTP password.
     */
    public void setPasswordFtp(String value) {
        setProp(CONFIG_PROP_PASSWORD_FTP, value);
    } // setPasswordFtp

    /**
     * Gets whether to save the authentication information.
     */
    public boolean getSaveAuth() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_SAVE_AUTH);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_SAVE_AUTH;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_SAVE_AUTH;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getSaveAuth

    /**
     * Sets the condition for saving the authentication information.
     */
    public void setSaveAuth(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_SAVE_AUTH, "true");
        } else {
            setProp(CONFIG_PROP_SAVE_AUTH, "false");
        }
    } // setSaveAuth

    /**
     * Gets whether this is the first time the options set is shown.
     */
    public boolean getOptionsSetFirstTime() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_OPTIONS_SET_FIRST_TIME);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_OPTIONS_SET_FIRST_TIME;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_OPTIONS_SET_FIRST_TIME;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getOptionsSetFirstTime

    /**
     * Sets the condition of first time show.
     */
    public void setOptionsSetFirstTime(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_OPTIONS_SET_FIRST_TIME, "true");
        } else {
            setProp(CONFIG_PROP_OPTIONS_SET_FIRST_TIME, "false");
        }
    } // setOptionsSetFirstTime

    /**
     * Gets the maximum size of the log.
     */
    public int getMaxLogSize() {
        int result = CONFIG_PROP_DEFAULT_LOG_SIZE;

        try {
            String logsize = getProp(CONFIG_PROP_MAX_LOG_SIZE);
            if (logsize.length() == 0) {
                logsize = String.valueOf(
                    CONFIG_PROP_DEFAULT_LOG_SIZE);
            }
            result = Integer.valueOf(logsize).intValue();
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_LOG_SIZE;
        }
        if (result < CONFIG_PROP_MINVAL_LOG_SIZE) {
            result = CONFIG_PROP_MINVAL_LOG_SIZE;
        }
        if (result > CONFIG_PROP_MAXVAL_LOG_SIZE) {
            result = CONFIG_PROP_MAXVAL_LOG_SIZE;
        }
        return result;
    } // getMaxLogSize

    /**
     * Sets the maximum size of the log.
     */
    public void setMaxLogSize(int size) {
        if (size < CONFIG_PROP_MINVAL_LOG_SIZE) {
            size = CONFIG_PROP_MINVAL_LOG_SIZE;
        }
        if (size > CONFIG_PROP_MAXVAL_LOG_SIZE) {
            size = CONFIG_PROP_MAXVAL_LOG_SIZE;
        }
        setProp(CONFIG_PROP_MAX_LOG_SIZE, String.valueOf(size));
    } // setMaxLogSize

    /**
     * Gets whether to overwrite existing downloaded files.
     */
    public boolean getOverwriteDownloadFiles() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_OVERWRITE_DOWNLOAD_FILES);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_OVERWRITE_DOWNLOAD_FILES;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_OVERWRITE_DOWNLOAD_FILES;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getOverwriteDownloadFiles

    /**
     * Gets mode of overwriting existing downloaded files.
     * @return 0 if overwrite ALL files, 1 if skip ALL files;
     */
    public int getOverwriteDownloadMode() {
        String flag = null;
        int result = 1;

        try {
            flag = getProp(CONFIG_PROP_OVERWRITE_DOWNLOAD_FILES);
            if (flag.length() == 0) {
                flag = CONFIG_PROP_DEFAULT_OVERWRITE_DOWNLOAD_FILES;
            }
        } catch (Exception e) {
            flag = CONFIG_PROP_DEFAULT_OVERWRITE_DOWNLOAD_FILES;
        }

        if (flag.equals("true")) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    } // getOverwriteDownloadMode

    /**
     * Sets the condition for overwriting existing downloaded files.
     */
    public void setOverwriteDownloadFiles(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_OVERWRITE_DOWNLOAD_FILES, "true");
        } else {
            setProp(CONFIG_PROP_OVERWRITE_DOWNLOAD_FILES, "false");
        }
    } // setOverwriteDownloadFiles

    /**
     * Gets the maximum zero size.
     */
    public long getMaximumZeroSize() {
        long result = CONFIG_PROP_DEFAULT_MAX_ZERO_SIZE;

        try {
            String strMaxZeroSize = getProp(CONFIG_PROP_MAX_ZERO_SIZE);
            if (strMaxZeroSize.length() == 0) {
                strMaxZeroSize = String.valueOf(
                    CONFIG_PROP_DEFAULT_MAX_ZERO_SIZE);
            }
            result = Long.valueOf(strMaxZeroSize).longValue();
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_MAX_ZERO_SIZE;
        }
        if (result < CONFIG_PROP_MINVAL_MAX_ZERO_SIZE) {
            result = CONFIG_PROP_MINVAL_MAX_ZERO_SIZE;
        }
        if (result > CONFIG_PROP_MAXVAL_MAX_ZERO_SIZE) {
            result = CONFIG_PROP_MAXVAL_MAX_ZERO_SIZE;
        }
        return result;
    } // getMaximumZeroSize

    /**
     * Sets the maximum zero size.
     */
    public void setMaximumZeroSize(long size) {
        if (size < CONFIG_PROP_MINVAL_MAX_ZERO_SIZE) {
            size = CONFIG_PROP_MINVAL_MAX_ZERO_SIZE;
        }
        if (size > CONFIG_PROP_MAXVAL_MAX_ZERO_SIZE) {
            size = CONFIG_PROP_MAXVAL_MAX_ZERO_SIZE;
        }
        setProp(CONFIG_PROP_MAX_ZERO_SIZE, String.valueOf(size));
    } // setMaximumZeroSize

    /**
     * Gets whether to use verification.
     */
    public boolean getUseVerification() {
        String result = getProp(CONFIG_PROP_USE_VERIFICATION);
        if (result.length() == 0) {
            result = CONFIG_PROP_DEFAULT_USE_VERIFICATION;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getUseVerification

    /**
     * Sets the condition for using verification.
     */
    public void setUseVerification(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_USE_VERIFICATION, "true");
        } else {
            setProp(CONFIG_PROP_USE_VERIFICATION, "false");
        }
    } // setUseVerification

    /**
     * Gets whether to extract the contents of the ZIP archives.
     */
    public boolean getArchiveExtraction() {
        String result = null;

        try {
            result = getProp(CONFIG_PROP_EXTRACT_ZIP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_EXTRACT_ZIP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_EXTRACT_ZIP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getArchiveExtraction

    /**
     * Sets the condition for extracting the contents of the ZIP archives.
     */
    public void setArchiveExtraction(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_EXTRACT_ZIP, "true");
        } else {
            setProp(CONFIG_PROP_EXTRACT_ZIP, "false");
        }
    } // setArchiveExtraction

    /**
     * Gets whether to remove the ZIP archives after extraction.
     */
    public boolean getArchiveRemoving() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_REMOVE_ZIP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_REMOVE_ZIP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_REMOVE_ZIP;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getArchiveRemoving

    /**
     * Sets the condition for removing ZIP archives after extraction.
     */
    public void setArchiveRemoving(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_REMOVE_ZIP, "true");
        } else {
            setProp(CONFIG_PROP_REMOVE_ZIP, "false");
        }
    } // setArchiveRemoving

    /**
     * Gets whether to delete the data of stopped downloads.
     */
    public boolean getDeleteStoppedFiles() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_DELETE_FILES);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_DELETE_FILES;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_DELETE_FILES;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getDeleteStoppedFiles

    /**
     * Sets the condition for deleting the data of stopped downloads.
     */
    public void setDeleteStoppedFiles(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_DELETE_FILES, "true");
        } else {
            setProp(CONFIG_PROP_DELETE_FILES, "false");
        }
    } // setDeleteStoppedFiles

    /**
     * Gets default directory to save logs.
     */
    public String getSaveLogDirectory() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_SAVE_LOG_DIR);
            if (result.length() == 0) {
                result = SDMProps.PROP_PATH;
            }
        } catch (Exception e) {
            result = SDMProps.PROP_PATH;
        }
        return result;
    } // getSaveLogDirectory

    /**
     * Sets default directory to save logs.
     */
    public void setSaveLogDirectory(String value) {
        setProp(CONFIG_PROP_SAVE_LOG_DIR, value);
    } // setSaveLogDirectory

    /**
     * Gets accepted license version.
     */
    public String getLicenseVersion() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_LICENSE_VERSION);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_LICENSE_VERSION;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_LICENSE_VERSION;
        }
        return result;
    } // getLicenseVersion

    /**
     * Sets license version.
     */
    public void setLicenseVersion(String value) {
        setProp(CONFIG_PROP_LICENSE_VERSION, value);
    } // setLicenseVersion

    /**
     * Gets last known timestamp.
     */
    public String getIntegratedTimestamp() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_INTEGRATED_TIMESTAMP);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_INTEGRATED_TIMESTAMP;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_INTEGRATED_TIMESTAMP;
        }
        return result;
    } // getIntegratedTimestamp

    /**
     * Sets timestamp value.
     */
    public void setIntegratedTimestamp(String value) {
        setProp(CONFIG_PROP_INTEGRATED_TIMESTAMP, value);
    } // setIntegratedTimestamp

    /**
     * Gets whether auto download is enabled.
     */
    public boolean getAutoDLEnabled() {
        String result = null;
        try {
            result = getProp(CONFIG_PROP_AUTODL);
            if (result.length() == 0) {
                result = CONFIG_PROP_DEFAULT_AUTODL;
            }
        } catch (Exception e) {
            result = CONFIG_PROP_DEFAULT_AUTODL;
        }

        if (result.equals("true")) {
            return true;
        } else {
            return false;
        }
    } // getAutoDLEnabled

    /**
     * Sets the condition for auto download.
     */
    public void setAutoDLEnabled(boolean enabled) {
        if (enabled) {
            setProp(CONFIG_PROP_AUTODL, "true");
        } else {
            setProp(CONFIG_PROP_AUTODL, "false");
        }
    } // setAutoDLEnabled
} // SDMConfigurationProperties
