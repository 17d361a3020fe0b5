package com.sun.sdm;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

/**
 * SDM Exception class supposed to contain all exception info
 * necessary to present error message without host program
 *
 */ 
public class SDMException extends Exception implements Serializable {
    private Vector subargs = null; 
    
    // imbedded exception field 
    private Exception subexcept = null;
    
    /**
     * arg is SDM message key or pure message
     */    
    public SDMException(String key) { super(key); }
    
    /**
     * arg1 is SDM message key or pure message
     * arg2 contains arguments for message formater
     */    
    public SDMException(String key, String[] args) { 
        super(key); 
        for (int i = 0; i < args.length; i++)
            this.addArg(args[i]);
    }
    
    /**
     * arg1 is SDM message key or pure message
     * arg2 is argument for message formater
     */    
    public SDMException(String key, String arg) { 
        super(key); 
        this.addArg(arg);
    }
    
    /**
     * arg1 is SDM message key or pure message
     * arg2 is argument for message formater
     * arg3 is argument for message formater
     */    
    public SDMException(String key, String arg1, String arg2) { 
        super(key); 
        this.addArg(arg1);
        this.addArg(arg2);
    }
    
    /**
     * arg1 is SDM message key or pure message
     * arg2 is imbedded exception
     */    
    public SDMException(String key, Exception excpt) { 
        super(key); 
        subexcept = excpt;
    }
    
    /**
     * Add message format parameters
     */
    public void addArg(Object arg) { addNextArg(arg); }
    public void addArg(String arg) { addNextArg(arg); }
    public void addArg(Integer arg) { addNextArg(arg); }
    public void addArg(Long arg) { addNextArg(arg); }
    public void addArg(Date arg) { addNextArg(arg); }
    
    public String getMessage() { 
        String msg = super.getMessage();
        // get formated message and all imbedded messages
        int j = 0;
        
        if (subargs != null)
            j = subargs.size();
        
        Object[] o = new Object[j];
        for (int i = 0; i < j; i++)
            o[i] = subargs.elementAt(i);
        
        try {
            msg = MessageFormat.format(SDMRes.getMsg(msg), o);
        } 
        catch (Exception ex) { 
            // use original imput to getMessage 
            // since it does not look like "error key"
        }
        if (subexcept != null)
            msg += "\n" + SDMRes.getMsg("CAUSED_BY") + " : " + subexcept.getMessage(); 
        return msg; 
    }
    
    public boolean isImbeddedException() {
        return (subexcept != null );
    }
    
    public Exception getImbeddedException() {
        return subexcept;
    }
    
    public String toString() {
        String s = getClass().getName();
        String message = getMessage();
        return (message != null) ? (s + ": " + message) : s;
    }
        
    public void printStackTrace() {
        super.printStackTrace();
        if (subexcept != null)
            subexcept.printStackTrace(); 
    }
    
    /**
     * Show error with message deduced from exception parameter 
     */
    public void showError() { 
        (new SDMPromptDialog(null, true, SDMRes.getMsg("SDM_TITLE_TEXT"),   
                this.getMessage(), SDMPromptDialog.SHOW_BUTTON_OK, 
                null, null)).showPrompt();
    }
    
    public int showQuestion() { 
        return ((new SDMPromptDialog(null, true, SDMRes.getMsg("SDM_TITLE_TEXT"),   
            this.getMessage(), SDMPromptDialog.SHOW_BUTTON_YES | SDMPromptDialog.SHOW_BUTTON_NO, 
            null, null)).showPrompt());
    }
    
    private void addNextArg(Object arg) {
        if (subargs == null)
            subargs = new Vector();
        if (subargs.size() < 10)
            subargs.addElement(arg);
    }
}
