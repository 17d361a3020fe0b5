/*
 * Keeps saved credentials in a list keyed by protocol, host and port, plus three in-memory proxy
 * credential slots. A static initializer fills the list from a serialized file and installs one
 * instance as the JVM-wide default Authenticator. When a connection asks for credentials,
 * getPasswordAuthentication checks the proxy slots for http and https requests, then the list with
 * the exact port, then the list with port 0. Proxy credentials come from modal dialogs, using host
 * and port from system properties or from the caller. getAuthParamsList takes a snapshot before
 * edits so restoreAuthParams can roll back; saveOnDisk drops that snapshot and writes or deletes
 * the file.
 */
package com.sun.sdm;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * All state is static, so every caller shares the one list and the three proxy slots; the single
 * instance exists only to receive callbacks from java.net.
 */
public class SDMAuthenticator extends Authenticator {
    /**
     * Resolved under SDMProps.PROP_PATH both when the list is loaded at class initialization and
     * when saveOnDisk writes or deletes it.
     */
    static final String AUTH_FILE_NAME ="SDMAuthentication.properties";
    /*
     * PasswordAuthentication structures for different protocols
     */
    private static SDMAuthParams httpPA = null;
    /**
     * Filled by setFtpProxyAuthentication with protocol "http", because the FTP proxy is reached
     * as an HTTP proxy; getPasswordAuthentication consults it for "http" requests.
     */
    private static SDMAuthParams ftpPA = null;
    /**
     * Filled by setHttpsProxyAuthentication; also offered for "http" proxy requests, since an
     * HTTPS proxy tunnel is requested under that protocol.
     */
    private static SDMAuthParams httpsPA = null;
    
    /*
     * Flags indicating whether to use different PasswordAuthentication structures
     */
    static boolean useHttpForFtp = false;
    /**
     * Read only when force is false: while set, setHttpsProxyAuthentication returns true without
     * prompting, and useHttpForFtp does the same for setFtpProxyAuthentication.
     */
    static boolean useHttpForHttps = false;
    
    /*
     * Stored present valid structures for different protocols.
     * Used by restoreAuthParams to bring these objects back.
     */
    private static SDMAuthParams storedHttpPA = null;
    /**
     * Set together with storedHttpPA, storedHttpsPA and storedAuthParams by the first
     * getAuthParamsList call after a restore or save, and cleared again by restoreAuthParams and
     * saveOnDisk.
     */
    private static SDMAuthParams storedFtpPA = null;
    private static SDMAuthParams storedHttpsPA = null;
    
    /*
     * SDMAuthenticator object (only one) that is common for
     * all Authentication instances of SDM
     */
    static Authenticator sdmAuthenticator;
    
    /* 
     * List of Authentication data objects representing all
     * authentication information 
     */
    private static LinkedList allAuthParams = null;
    
    /*
     * Temporary storage for watermark backup
     */
    private static LinkedList storedAuthParams = null;
    
    /*
     * Authentication data structures backup indicator
     */
    private static boolean stored = false;
    
    /**
     * This class is state-based and therefore all methods and fields are static.
     * Loads the content of SDMAuthentication.properties into the local list
     * and installs the authenticator as default.
     */
  
    static {
        // A missing or unreadable file lands in the catch, which closes the stream and starts from
        // an empty list. Closing the ObjectInputStream on success also closes fis.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(SDMProps.PROP_PATH + 
                File.separator + AUTH_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            allAuthParams = (LinkedList) ois.readObject();
            ois.close();
        }
        catch (Exception ex) { 
            if (fis != null) try { fis.close(); } catch (Exception e) { }
            // allAuthParams is assigned only after a successful read and cast, so any failure
            // before that leaves it null here.
            if (allAuthParams == null)
                allAuthParams = new LinkedList();
        }
        // Installing the default here means merely loading this class routes every java.net
        // authentication challenge in the JVM to the instance method getPasswordAuthentication().
        sdmAuthenticator = new SDMAuthenticator();
        Authenticator.setDefault(sdmAuthenticator);
    }
    
    protected static void setUseHttpForFtp(boolean flag) { 
        useHttpForFtp = flag;
    }
    
    protected static void setUseHttpForHttps(boolean flag) { 
        useHttpForHttps = flag;
    }
    
    /**
     * Get list of all authentication information items. List is cloned 
     * to give back full copy. Each item in the list is object of SDMAuthParams 
     * class that has the following public fields:
     * --------------------------------------
     * public String protocol;
     * public String site;
     * public int port;
     * public String user;
     * public char[] pwd;
     * --------------------------------------
     */
    protected static LinkedList getAuthParamsList() {
        // Only the first call after a restore or save takes the snapshot; later calls keep the
        // earliest one, so restoreAuthParams rolls back to the state before the whole editing
        // session.
        if (!stored) {
            // backup data structures if something goes wrong
            if (httpPA != null)
                storedHttpPA = (SDMAuthParams) httpPA.clone();
            if (ftpPA != null)
                storedFtpPA = (SDMAuthParams) ftpPA.clone();
            if (httpsPA != null)
                storedHttpsPA = (SDMAuthParams) httpsPA.clone();
            // LinkedList.clone copies the list structure but not its elements; this works because
            // edits add and remove entries rather than changing them.
            storedAuthParams = (LinkedList) allAuthParams.clone();
            stored = true;
        }
        
        // The caller receives its own list, so changing it does not touch allAuthParams; edits
        // must go through setAuthentification and removeAuthentification.
        return (LinkedList) allAuthParams.clone();
    }
    
    /**
     * Restore present valid authentication structures when new 
     * authentication information does not work
     */
    protected static void restoreAuthParams() { 
        // restore data structures back to previous states
        httpPA = storedHttpPA;
        // Puts the snapshot from getAuthParamsList back and empties it, so the next
        // getAuthParamsList call takes a new snapshot.
        ftpPA = storedFtpPA;
        httpsPA = storedHttpsPA;
        allAuthParams = storedAuthParams;
        // clean backup storage
        storedHttpPA = null;
        storedFtpPA = null;
        storedHttpsPA = null;
        storedAuthParams = null;
        stored = false;
    }
    
    /**
     * Keeps at most one entry per key: protocol compared ignoring case, site case-sensitive, exact
     * port. The existing entry is removed before the new one is inserted.
     */
    protected static void setAuthentification(String protocol, String site, int port,
            String user, char[] pwd) {
        // remove authetication information for the same location
        removeAuthentification(protocol, site, port);
        
        SDMAuthParams ap = new SDMAuthParams(protocol, site, port, user, pwd);
        // Inserting at the front makes the newest entry index 0 in the list the dialogs and
        // showAuthentication walk.
        allAuthParams.addFirst(ap);
    }
    
    protected static void setHttpAuthentification(String site, int port,
            String user, char[] pwd) {
        setAuthentification("http", site, port, user, pwd);
    }

    /**
     * Get authentication data object from list by following keys:
     * protocol, site, port.
     */
    private static SDMAuthParams getAuthentification(String protocol, String site, int port) {
        // Linear scan that stops at the first match; reaching the end shows up as
        // IndexOutOfBoundsException from get, which becomes null, as does an empty list. Example:
        // list [(ftp,a,0), (HTTP,b,8080)] and query (http,b,8080): index 0 fails, index 1 matches
        // because protocol ignores case.
        SDMAuthParams ap;
        
        try {
            int index = 0;
            
            do {
                ap = (SDMAuthParams) allAuthParams.get(index++);
                
            }
            while (!(port == ap.port && ap.protocol.equalsIgnoreCase(protocol) 
                 && site.equals(ap.site)));
        }
        catch (IndexOutOfBoundsException ex) {
            return null;
        }
        return ap;
    }
    
    /**
     * Get authentication data object from list by its index
     */
    public static SDMAuthParams getAuthentification(int index) throws IndexOutOfBoundsException {
        // Throws IndexOutOfBoundsException past the end; showAuthentication relies on that to stop
        // its loop.
        return (SDMAuthParams) allAuthParams.get(index);
    }
    
    /**
     * Remove authentication data object from list by following keys:
     * protocol, site, port.
     */
    protected static void removeAuthentification(String protocol, String site, int port) {
        // Uses the same key matching as getAuthentification, so only the first matching entry is
        // removed; setAuthentification keeps keys unique.
        SDMAuthParams ap = getAuthentification(protocol, site, port);
        if (ap != null)
            allAuthParams.remove(ap);
    }
    
    /**
     * Remove authentication data object from list by its index
     */
    protected static void removeAuthentification(int index) {
        // An index outside the list is ignored without any report to the caller.
        try {
            allAuthParams.remove(index);
        }
        catch (Exception ex) {
        }
    }
    
    protected static void setFtpAuthentification(String site, int port,
            String user, char[] pwd) {
        setAuthentification("ftp", site, port, user, pwd);
    }
    
    /**
     * Get authentication pair for following keys:
     * protocol : http, ftp
     * site : name of host
     * port : string representing port number
     */
    protected static PasswordAuthentication getPasswordAuthentication(String protocol,
            String site, String port) {
        int iPort;
        try {
            // A null or non-numeric port falls back to 0, which matches entries saved without a
            // port; for example "abc" becomes 0.
            iPort = Integer.parseInt(port);
        }
        catch (Exception ex) {
            iPort = 0;
        }
        return getPasswordAuthentication(protocol, site, iPort);
    }
    
    /**
     * Get authentication pair for following keys:
     * protocol : http, ftp
     * site : name of host
     * port : port number
     */
    protected static PasswordAuthentication getPasswordAuthentication(String protocol,
            String site, int port) {
        PasswordAuthentication pa;
        
        // Returns null when no entry has exactly this protocol, site and port; the port-0 fallback
        // is done only by the instance method.
        SDMAuthParams ap = getAuthentification(protocol, site, port);
        
        if (ap == null)
            return null;
        else {
            pa = new PasswordAuthentication(ap.user, ap.pwd);
        } 
        return pa;
    }
    
    /**
     * Get authentication pair for host or proxy
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        // Order of lookup: for "http", httpPA, then ftpPA, then httpsPA for proxy requests only;
        // for "https", httpsPA, then httpPA. Each slot must match the requesting host name and
        // port exactly. Example: an https request to proxy p:3128 with only httpPA=(http,p,3128)
        // set returns httpPA's credentials.
        PasswordAuthentication pa = null;
        if (getRequestingProtocol().equals("http")) {
            if (httpPA != null && httpPA.site.equals(getRequestingSite().getHostName()) &&
                    getRequestingPort() == httpPA.port) {
                pa = new PasswordAuthentication(httpPA.user, httpPA.pwd);
                return pa;
            }
            
            // ftpPA holds HTTP proxy data, so try it for HTTP as well
            if (ftpPA != null && ftpPA.site.equals(getRequestingSite().getHostName()) &&
                    getRequestingPort() == ftpPA.port) {
                pa = new PasswordAuthentication(ftpPA.user, ftpPA.pwd);
                return pa;
            }
            
            // the tunnel of an HTTPS proxy is asked for as an "http" proxy
            if (getRequestorType() == RequestorType.PROXY && httpsPA != null && 
                    httpsPA.site.equals(getRequestingSite().getHostName()) && 
                    getRequestingPort() == httpsPA.port) {
                pa = new PasswordAuthentication(httpsPA.user, httpsPA.pwd);
                return pa;
            }
        }
        if (getRequestingProtocol().equals("https")) {
            if (httpsPA != null && httpsPA.site.equals(getRequestingSite().getHostName()) && 
                    getRequestingPort() == httpsPA.port) {
                pa = new PasswordAuthentication(httpsPA.user, httpsPA.pwd);
                return pa;
            }
            else {
                // last chance try to use HTTP proxy settings with SSL
                if (httpPA != null && httpPA.site.equals(getRequestingSite().getHostName()) && 
                getRequestingPort() == httpPA.port) {
                    pa = new PasswordAuthentication(httpPA.user, httpPA.pwd);
                    return pa;
                }
            }
        }
        // Reached by other protocols directly and by http or https when no slot matched. Example:
        // request to host h port 8080 with list entry (http,h,0) fails the exact lookup and
        // succeeds on the port-0 lookup below.
        pa = getPasswordAuthentication(getRequestingProtocol(), 
            getRequestingSite().getHostName(), getRequestingPort());
        if (pa == null) {
            // Authentication may be defined without specifying port
            pa = getPasswordAuthentication(getRequestingProtocol(), 
                getRequestingSite().getHostName(), 0);
        }
        return pa;
    }
    
    /**
     * Set HTTP proxy authentication for FTP protocol from System properties
     */
    protected static boolean setFtpProxyAuthentication(boolean force) {
        // Host and port come from the ftp.proxyHost and ftp.proxyPort system properties; an unset
        // port reads as -1. Returns false only when the user cancels the dialog, leaving ftpPA
        // unchanged.
        PasswordAuthentication pa;
        int port;
        String host;
                
        host = System.getProperty("ftp.proxyHost");
            
        port = Integer.getInteger("ftp.proxyPort", -1).intValue();
        
        // Without force, no dialog is shown when useHttpForFtp is set or ftpPA already matches.
        // Example: ftp.proxyHost=p, ftp.proxyPort=8080 and ftpPA=(http,p,8080) returns true at
        // once.
        if (!force) {
            if (useHttpForFtp)
                return true;
            else
                if (ftpPA != null) {
                    if (host.equals(ftpPA.site) && port == ftpPA.port)
                        return true;
                }
        }
        // The dialog gets the raw property strings, and its prefill compares the port text with
        // String.valueOf(ftpPA.port), so "8080" matches but "08080" does not.
        pa = setProxyPasswordAuthentication("ftp", System.getProperty("ftp.proxyHost"), 
                System.getProperty("ftp.proxyPort"));
        if (pa == null)
            return false;
        
        // ftpPA is an HTTP structure
        ftpPA = new SDMAuthParams("http", host, port, pa.getUserName(), pa.getPassword());
      
        return true;
    }

    /**
     * Variant for a caller-supplied proxy that always prompts. The port is parsed only after the
     * dialog succeeds, so a non-numeric port throws NumberFormatException from Integer.parseInt
     * after the user has answered.
     */
    protected static boolean setFtpProxyAuthentication(String site, String port) {
        PasswordAuthentication pa;
        
        pa = setProxyPasswordAuthentication("ftp", site, port);
        
        if (pa == null)
            return false;
      
        int iPort = Integer.parseInt(port);
        ftpPA = new SDMAuthParams("http", site, iPort, pa.getUserName(), pa.getPassword());
      
        return true;
    }

    /**
     * Set HTTP proxy authentication for HTTPS protocol from System properties
     */
    protected static boolean setHttpsProxyAuthentication(boolean force) {
        // Same flow as the FTP variant but stores protocol "https", and its no-prompt shortcut
        // uses useHttpForHttps.
        PasswordAuthentication pa;
        int port;
        String host;
                
        host = System.getProperty("https.proxyHost");
            
        port = Integer.getInteger("https.proxyPort", -1).intValue();
        
        if (!force) {
            if (useHttpForHttps)
                return true;
            else
                if (httpsPA != null) {
                    if (host.equals(httpsPA.site) && port == httpsPA.port)
                        return true;
                }
        }
        pa = setProxyPasswordAuthentication("https", System.getProperty("https.proxyHost"), 
                System.getProperty("https.proxyPort"));
        if (pa == null)
            return false;
        
        httpsPA = new SDMAuthParams("https", host, port, pa.getUserName(), pa.getPassword());
      
        return true;
    }

    /**
     * Always prompts; as in the FTP variant, the port must be a valid integer or Integer.parseInt
     * throws after the dialog.
     */
    protected static boolean setHttpsProxyAuthentication(String site, String port) {
        PasswordAuthentication pa;
        
        pa = setProxyPasswordAuthentication("https", site, port);
        
        if (pa == null)
            return false;
      
        int iPort = Integer.parseInt(port);
        httpsPA = new SDMAuthParams("https", site, iPort, pa.getUserName(), pa.getPassword());
      
        return true;
    }

    /**
     * Set HTTP proxy authentication for HTTP protocol from System properties
     */
    protected static boolean setHttpProxyAuthentication(boolean force) {
        // Unlike the FTP and HTTPS variants, there is no flag shortcut here; without force, only
        // an httpPA that matches host and port avoids the dialog.
        PasswordAuthentication pa;
        int port;
        String host;
                
        host = System.getProperty("http.proxyHost");
            
        port = Integer.getInteger("http.proxyPort", -1).intValue();
        
        if (!force) {
            if (httpPA != null)
                if (host.equals(httpPA.site) && port == httpPA.port)
                    return true;
        }
        pa = setProxyPasswordAuthentication("http", System.getProperty("http.proxyHost"), 
                System.getProperty("http.proxyPort"));
        if (pa == null)
            return false;
        
        httpPA = new SDMAuthParams("http", host, port, pa.getUserName(), pa.getPassword());
        
        return true;
    }

    /**
     * Always prompts for the given proxy; on success httpPA is replaced, and a non-numeric port
     * throws after the dialog.
     */
    protected static boolean setHttpProxyAuthentication(String site, String port) {
        PasswordAuthentication pa;
        
        pa = setProxyPasswordAuthentication("http", site, port);
        
        if (pa == null)
            return false;
      
        int iPort = Integer.parseInt(port);
        httpPA = new SDMAuthParams("http", site, iPort, pa.getUserName(), pa.getPassword());
      
        return true;
    }

    /**
     * Modal editor for a list entry. A selIndex of 0 or more edits that entry with protocol, host
     * and port locked; a negative or out-of-range index gives blank fields for a new entry. Loops
     * until valid input is saved or the user cancels.
     */
    protected static void setOthersAuthentication(int selIndex) {
        // create combo for protocol selection depending on 
        // HTTPS support in Java Runtime
        JComboBox authProtCombo;
        
        // "https" is offered as a protocol only when SunDownloadManager.supportHttps() reports
        // support.
        if (SunDownloadManager.supportHttps())
            authProtCombo = new JComboBox(new Object[] {"http", "ftp", "https"});
        else
            authProtCombo = new JComboBox(new Object[] {"http", "ftp"});

        JTextField authSiteField = new JTextField(20);
        JTextField authPortField = new JTextField(4);
        JTextField authUserField = new JTextField(10);
        JPasswordField authPwdField = new JPasswordField(10);
        JPasswordField authRepeatPwdField = new JPasswordField(10);

        try {
            // An out-of-range selIndex raises an exception here that is swallowed, so the dialog
            // opens with blank, editable fields.
            if (selIndex >= 0) {
                //update fields if modifying
                SDMAuthParams ap = (SDMAuthParams) allAuthParams.get(selIndex);

                authProtCombo.setSelectedItem(ap.protocol);
                authSiteField.setText(ap.site);
                authUserField.setText(ap.user);
                //convert port to a string only if one is specify
                //to display an empty field
                if (ap.port > 0)
                    authPortField.setText(String.valueOf(ap.port));
                authProtCombo.setEnabled(false);
                authSiteField.setEditable(false);
                authPortField.setEditable(false);

                //display placeholders to give a hint about password length
                authPwdField.setText(new String(ap.pwd));
                authRepeatPwdField.setText(new String(ap.pwd));
            }
        }
        catch (Exception ex) {
            //Nothing to do in this case
        }
        
        Font font = new Font(SDMRes.getMsg("TEXT_PROMPT_DIALOG_NAME"), Font.PLAIN,
                SDMRes.getInt("TEXT_PROMPT_DIALOG_SIZE"));
        Color color = Color.decode(
                SDMRes.getMsg("TEXT_COLOR_PROMPT_DIALOG"));
        SDMJLabel labelAuthProt = new SDMJLabel(SDMRes.getMsg("PROTOCOL") + ":", font, color);
        SDMJLabel labelAuthSite = new SDMJLabel(SDMRes.getMsg("HOST") + ":", font, color);
        SDMJLabel labelAuthPort = new SDMJLabel(SDMRes.getMsg("PORT") + " (" + 
                SDMRes.getMsg("OPTIONAL") + ")" + ":", font, color);
        SDMJLabel labelAuthUser = new SDMJLabel(SDMRes.getMsg("USER") + ":", font, color);
        SDMJLabel labelAuthPwd = 
                new SDMJLabel(SDMRes.getMsg("PASSWORD") + ":", font, color);
        SDMJLabel labelAuthRepeatPwd = 
                new SDMJLabel(SDMRes.getMsg("REPEATE_PASSWORD") + ":", font, color);

        JPanel panel = new JPanel(false);
        // Zero rows and two columns put each label beside its field, one pair per row, in the
        // order added below.
        panel.setLayout(new GridLayout(0, 2));
        panel.setOpaque(false);
        panel.add(labelAuthProt);
        panel.add(authProtCombo);
        panel.add(labelAuthSite);
        panel.add(authSiteField);
        panel.add(labelAuthPort);
        panel.add(authPortField);
        panel.add(labelAuthUser);
        panel.add(authUserField);
        panel.add(labelAuthPwd);
        panel.add(authPwdField);
        panel.add(labelAuthRepeatPwd);
        panel.add(authRepeatPwdField);
        // PWD FIELDS are shown distorted in GTK. 
        // Workaround is to change border and background color
        if (UIManager.getLookAndFeel().getID().equalsIgnoreCase("GTK")) {
            authPwdField.setBorder(LineBorder.createGrayLineBorder());
            authRepeatPwdField.setBorder(LineBorder.createGrayLineBorder());
            authPwdField.setBackground(Color.white);
            authRepeatPwdField.setBackground(Color.white);
        }

        // The same panel and fields are reused on every pass, so valid input stays in place after
        // an error; only the password fields are cleared where the code does so.
        while (true) {
            SDMPromptDialog dlg = new SDMPromptDialog(true, 
                    SunDownloadManager.getSDM(), 
                    SDMRes.getMsg("SDM_TITLE_TEXT"),
                    SDMRes.getMsg("ENTER_HOST_AUTH_INFO"),
                    SDMPromptDialog.SHOW_BUTTON_OK | SDMPromptDialog.SHOW_BUTTON_CANCEL, null, panel);

            if (dlg.showPrompt() == JOptionPane.CANCEL_OPTION) return;

            String protocol = ((String) authProtCombo.getSelectedItem()).trim();                        
            String site = authSiteField.getText().trim();
            int port;
            
            // Checks run in order host, port, user, password, repeat; the first failure shows an
            // error and reopens the dialog.
            if (site.length() == 0) {
                SunDownloadManager.showError(SDMRes.getMsg("NO_HOST_NAME_ERR"));
                continue;
            }

            String sPort = authPortField.getText().trim();

            // An empty port is stored as 0, which the port-0 fallback in
            // getPasswordAuthentication() matches for any requesting port.
            if (sPort.length() == 0)
                port = 0;
            else {
                port = SDMUtility.getPortValue(sPort);
                // SDMUtility.getPortValue signals a rejected port text with a negative result.
                if (port < 0) {
                    SunDownloadManager.showError(SDMRes.getMsg("WRONG_PORT_ERR", sPort));
                    continue;
                }
            }

            String user = authUserField.getText().trim();
            char[] pwd;

            if (user.length() == 0) {
                SunDownloadManager.showError(SDMRes.getMsg("NO_USER_NAME_ERR"));
                continue;
            }
            try {
                pwd = authPwdField.getPassword();
                if (pwd.length == 0) {
                    SunDownloadManager.showError(SDMRes.getMsg("NO_PWD_ERR"));
                    authPwdField.setText("");
                    authRepeatPwdField.setText("");
                    continue;
                }
            }
            catch (Exception ex) {
                SunDownloadManager.showError(SDMRes.getMsg("NO_PWD_ERR"));
                authPwdField.setText("");
                authRepeatPwdField.setText("");
                continue;
            }
            
            // On a match, setAuthentification replaces any entry with the same protocol, host and
            // port, so editing an existing entry does not leave a duplicate.
            if (new String(authPwdField.getPassword()).equals(
                    new String(authRepeatPwdField.getPassword()))) {
                setAuthentification(protocol, site, port, user, pwd);
                return;
            }
            
            SunDownloadManager.showError(SDMRes.getMsg("WRONG_PWD_ERR"));
            authPwdField.setText("");
            authRepeatPwdField.setText("");
        }
    } 

    /**
     * Ask user for proxy authentication pair for following keys:
     * protocol : http, ftp, https
     * site : name of host
     * port : port number
     */
    private static PasswordAuthentication setProxyPasswordAuthentication(String protocol,
            String site, String port) {
        // Shared credential prompt for the three proxy setters. Returns null on cancel and
        // otherwise a user name and password that have been confirmed by the repeat field. The
        // title shows protocol, site and port.
        PasswordAuthentication pa = null;
        String user;
        char[] pwd;
        
        JTextField authProxyUserField = new JTextField(10);
        JPasswordField authProxyPwdField = new JPasswordField(10);
        JPasswordField authProxyRepeatPwdField = new JPasswordField(10);
        
        Font font = new Font(SDMRes.getMsg("TEXT_PROMPT_DIALOG_NAME"), Font.PLAIN,
                SDMRes.getInt("TEXT_PROMPT_DIALOG_SIZE"));
        Color color = Color.decode(
                SDMRes.getMsg("TEXT_COLOR_PROMPT_DIALOG"));
        SDMJLabel labelAuthProxyUser = 
                new SDMJLabel(SDMRes.getMsg("USER") + ":", font, color);
        SDMJLabel labelAuthProxyPwd = 
                new SDMJLabel(SDMRes.getMsg("PASSWORD") + ":", font, color);
        SDMJLabel labelAuthProxyRepeatPwd = 
                new SDMJLabel(SDMRes.getMsg("REPEATE_PASSWORD") + ":", font, color);

        JPanel labelPanel = new JPanel(false);
        labelPanel.setLayout(new GridLayout(0, 1));
        labelPanel.setOpaque(false);
        labelPanel.add(labelAuthProxyUser);
        labelPanel.add(labelAuthProxyPwd);
        labelPanel.add(labelAuthProxyRepeatPwd);

        JPanel fieldPanel = new JPanel(false);
        fieldPanel.setOpaque(false);
        fieldPanel.setLayout(new GridLayout(0, 1));
        fieldPanel.add(authProxyUserField);
        fieldPanel.add(authProxyPwdField);
        fieldPanel.add(authProxyRepeatPwdField);
        
        // PWD FIELDS are shown distorted in GTK. 
        // Workaround is to change border and background color
        if (UIManager.getLookAndFeel().getID().equalsIgnoreCase("GTK")) {
            authProxyPwdField.setBorder(LineBorder.createGrayLineBorder());
            authProxyRepeatPwdField.setBorder(LineBorder.createGrayLineBorder());
            authProxyPwdField.setBackground(Color.white);
            authProxyRepeatPwdField.setBackground(Color.white);
        }

        JPanel panel = new JPanel(false);
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(labelPanel);
        panel.add(fieldPanel);

        // look for password saved for this proxy to display
        // it as a default value       
        user = "";
        // These defaults stay empty unless the slot for this protocol matches both site and the
        // port string, as the comment below explains.
        pwd = new char[] {};
        
        /* 
         * Check 'site' and 'port' so that the information of one proxy
         * is not offered as default when a different proxy has to be
         * configured.
         */
        if (protocol.equals("http") && 
            httpPA != null &&
            site.equals(httpPA.site) &&
            port.equals(String.valueOf(httpPA.port))) {
            user = httpPA.user;
            pwd = httpPA.pwd;
        } 
        if (protocol.equals("ftp") && 
            ftpPA != null &&
            site.equals(ftpPA.site) &&
            port.equals(String.valueOf(ftpPA.port))) {
            user = ftpPA.user;
            pwd = ftpPA.pwd;
        } 
        if (protocol.equals("https") && 
            httpsPA != null && 
            site.equals(httpsPA.site) && 
            port.equals(String.valueOf(httpsPA.port))) {
            user = httpsPA.user;
            pwd = httpsPA.pwd;
        }
        
        // On the first pass the fields show the stored password; after a mismatch, passwordError
        // clears both fields for the next pass. After an empty-user error the fields are refilled
        // from pwd, which still holds the prefilled value.
        boolean passwordError = false;
        while (pa == null) {
            // user holds the last trimmed input, so the field shows what the user typed, or the
            // prefill on the first pass.
            authProxyUserField.setText(user);
            
            // password stored in memory is acceptable
            // for first attempt only. Second attempt  
            // require user's input
            if (passwordError){
                authProxyPwdField.setText("");
                authProxyRepeatPwdField.setText("");
                passwordError = false;
            }
            else {
                authProxyPwdField.setText(new String(pwd));
                authProxyRepeatPwdField.setText(new String(pwd));
            }
            
            SDMPromptDialog dlg = new SDMPromptDialog(true, 
                    SunDownloadManager.getSDM(), 
                    SDMRes.getMsg("SDM_TITLE_TEXT"),
                    SDMRes.getMsg("LOGIN_DIALOG_TEXT", protocol.toUpperCase(), site, port),
                    SDMPromptDialog.SHOW_BUTTON_OK | SDMPromptDialog.SHOW_BUTTON_CANCEL, null, panel);

            // Returning null makes each proxy setter return false and leaves its slot as it was.
            if (dlg.showPrompt() == JOptionPane.CANCEL_OPTION) return null;

            user = authProxyUserField.getText().trim();
            if (user.length() == 0) {
                SunDownloadManager.showError(SDMRes.getMsg("NO_USER_NAME_ERR"));
                continue;
            }
            try {
                pwd = authProxyPwdField.getPassword();
                if (pwd.length == 0) {
                    SunDownloadManager.showError(SDMRes.getMsg("NO_PWD_ERR"));
                    continue;
                }
            }
            catch (Exception ex) {
                SunDownloadManager.showError(SDMRes.getMsg("NO_PWD_ERR"));
                continue;
            }
            // Both fields are read again for comparison, while pwd holds the first field's array
            // read just above.
            if (new String(authProxyPwdField.getPassword()).equals(
                    new String(authProxyRepeatPwdField.getPassword())))
                pa = new PasswordAuthentication(user, pwd);
            else {
                // Second attempt starts here
                passwordError = true;
                SunDownloadManager.showError(SDMRes.getMsg("WRONG_PWD_ERR"));
            }
        }
        
        return pa;
    }
    
    /**
     * Builds one message listing every list entry and shows it in a single message box; entries
     * are read by index until IndexOutOfBoundsException ends the loop.
     */
    protected static void showAuthentication() { 
        int i = 0;
        SDMAuthParams ap = null; 
        StringBuffer sb = new StringBuffer();
        // Missing proxy port properties become -1, which no entry can match unless its port is -1.
        int iproxyPort = Integer.getInteger("http.proxyPort", -1).intValue();
        int fproxyPort = Integer.getInteger("ftp.proxyPort", -1).intValue();

        try {
            while (true) {
                ap = getAuthentification(i);
                String tempStr = "";
        
                if (i == 0)
                    sb.append("SDM knows passwords for following users on authecticated hosts :");
            
                tempStr =  "\n     user " + ap.user + " on ";
                
                // An entry is labelled as a proxy when its site and port equal the proxy
                // properties. Example: entry (http,p,3128) with http.proxyHost=p and
                // http.proxyPort=3128 gives "user u on http proxy p : 3128".
                if (ap.site.equals(System.getProperty("http.proxyHost")) 
                        && ap.port == iproxyPort)
                    tempStr += "http proxy";
                else
                    if (ap.site.equals(System.getProperty("ftp.proxyHost")) 
                            && ap.port == fproxyPort)
                        tempStr += "ftp proxy";
                    else
                        tempStr += ap.protocol+ " " + "server" + " " ;
            
                tempStr += " "+ ap.site;
            
                // Port 0 means the entry was saved without a port, so no port suffix is added.
                if (ap.port != 0)
                    tempStr += " : " + ap.port;

                sb.append(tempStr);    
                i++;
            }
        }
        catch (IndexOutOfBoundsException ex) {
        }
        // i stays 0 only if the first lookup already threw, that is, if the list is empty.
        if (i == 0) 
            sb.append("SDM does not know passwords for any authecticated host");
        SunDownloadManager.showMessage(sb.toString());
    }
    
    /**
     * Cleanup previous copy of SDMAuthentication.properties file and 
     * save authtntication information in it if boolean parameter is true
     */
    protected static void saveOnDisk(boolean keepPwd) { 
        // Clears the rollback snapshot before writing, so the current entries become the committed
        // state even if the write then fails. Only the list is written; the three proxy slots are
        // kept in memory only.
        FileOutputStream fos = null;
        // erase watermark backup 
        storedHttpPA = null;
        storedFtpPA = null;
        storedHttpsPA = null;
        storedAuthParams = null;
        stored = false;
        try {
            File f = new File(SDMProps.PROP_PATH + File.separator +
                    AUTH_FILE_NAME);
            // With keepPwd the list is serialized in the form the static initializer reads back;
            // otherwise the file is deleted, so the next start begins with an empty list.
            if (keepPwd) {
                f.createNewFile();
                fos = new FileOutputStream(f);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(allAuthParams);
                oos.flush();
                oos.close();
            }
            else 
                f.delete();
        }
        catch (Exception ex) {
            // Write failures are swallowed after the stream is closed, so callers get no report
            // that saving failed.
            if (fos != null) try { fos.close(); } catch (Exception e) { }
        }
    }
}
