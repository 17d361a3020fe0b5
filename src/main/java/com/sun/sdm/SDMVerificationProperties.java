package com.sun.sdm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *  A Peristence Class for accessing verification properties.
 *  The properties are saved in a local file with extension ".sdm" to the specified
 *  directory.  
 *  If the verification, file already exists then it is read and reused. 
 *  If the verification file is missing and/or the file size could not be 
 *  determined, then the constructor is made to throw exception EXM_NPF (No Property file).
 *  In this case, it is up to the class user to build the properties first.
 */
public class SDMVerificationProperties 
{
    /** 
     *  Any block on a given HTTP stream must be no larger than 8K.
     */
    public static final long VERIFY_PROP_BUF_SIZE = 8192;
    /**
     *  Whenever a sdm file is compressed with ZIP, the extension ".zip" is 
     *  appended
     */
    public static final String VERIFY_PROP_ZIP = ".zip";
    /**
     *  The extention of the verification properties file
     */
    public static final String VERIFY_PROP_SDM = ".sdm";
    /** 
     *  The default directory location of the local .sdm property file 
     */
    private static final String VERIFY_PROP_DIR = ".";
    /** 
     *  The default filename of the local .sdm property file
     */
    private static final String VERIFY_PROP_DEF = "default";
    /**
     *  The name of the file to extract from the remote .zip archive 
     *  of sdm file.
     *  This name also becomes part of each property name
     *  used in the sdm property file 
     */
    private String fileName = VERIFY_PROP_DEF;
    /** 
     *  The underlying SDM Property object 
     */
    private SDMProps sdmProps = null;
    /**
     *  The placeholder header text for the .sdm property file
     */    
    private static final String VERIFY_PROP_HEADER = 
        "\n" +
        "# Copyright (c) 2001-2006 Sun Microsystems, Inc.\n" +
        "# All rights reserved.\n" +
        "# Use subject to license terms.\n" +
        "#\n" +
        "# Verification properties for Sun (TM) Download Manager.\n" +
        "#\n" +
        "# This is an automatically generated file.\n" +
        "#";
    /**
     *  The maximum size of the .sdm property file
     */
    private static final long VERIFY_PROP_MAX_SIZE = 1048576; // 1 MB
    /**
     *  The expiration time for the .sdm property file
     */
    private static final long VERIFY_PROP_EXP_TIME = 28800000; // 8 hours
    /** 
     *  The file size property for the remote file to download
     */
    private static final String VERIFY_PROP_FIL_SIZE = "CompressedSize_"; // + fn
    /** 
     *  The segment size property for the remote file to download
     */
    private static final String VERIFY_PROP_SEG_SIZE = "SegmentSize_"; // + fn
    /** 
     *  The segment checksum template property string for the remote file
     */
    private static final String VERIFY_PROP_SEG_CSUM = "SegmentChecksum_"; // + fn + "." + idx
    
    /**
     *  This method builds a property file when the file is missing 
     *  and/or the file size could not be determined.
     *  Build is the default mode for the VerificationProperties
     *  class, which is used as a convenient container 
     *  for setting the segment size property.
     *
     *  @param	fn	Verification File Name (may be NULL, default="default")
     *  @param	dir	Temp directory for verification properties, 
     *          if NULL, then current directory is used
     *  @param	ss  The default segment size property
     *  @exception	SDMException thrown when an error occurs
     */
    public SDMVerificationProperties(String fn, String dir, long ss)
        throws SDMException
    {
        // *
        // * Examine the filename
        // *
        if (fn != null) {
        	fileName = fn;
        } // else stay with default

        // *
        // * Examine the directory, if null
        // * then set VERIFY_PROP_DIR as default
        // *
        if (dir == null) {
            dir = VERIFY_PROP_DIR;
        } // else stay with given
        
        // *
        // * Create file (delete if existing)
        // *
        File propFile = null;
        try {
            propFile = new File(dir + File.separator + fileName + VERIFY_PROP_SDM);
            if (propFile.exists()) {
            	propFile.delete();
            } // else create a new one
            propFile.createNewFile();
        } catch (Exception exc) {
        	throw new SDMException( "EXM_COULDNOTCREATEFILE", new String[] { fileName } );
        }

        // *
        // * Initialize the underlying SDM properties object (mode 1: make new)
        // * There is nothing special done here except save the
        // * property file in the given directory
        // * 
        sdmProps = new SDMProps(propFile.getPath(), 1);

        // *
        // * Assign the segment size property
        // *
        String sizeText = null;
        try {
        	sizeText = String.valueOf(ss);
        } catch (Exception exc) {
        	throw new SDMException( "EXM_BADINT" );
        }
        setProp(VERIFY_PROP_SEG_SIZE + fileName, sizeText);
    }
    
    public boolean newVerifierExists(String fn, String dir, String url) 
        throws SDMException
    {
        try {
            // *
            // * If the file/directory does not exist, then there is
            // * no existing verifier to delete
            // *
            File propFile = null;
            if (fn == null) {
                fn = fileName;
            }
            if (dir == null) {
                dir = VERIFY_PROP_DIR;
            }
            propFile = new File(dir + File.separator + fn + VERIFY_PROP_SDM);
            if (!propFile.exists()) {
                return false; // no current verifier file
            }
            if (url == null) {
                return false; // no remote location to examine for new version
            }
            
            // *
            // * Continue looking at the remote verifier
            // *
            URL source = new URL(new StringBuffer(url).append("/").append(
                    propFile.getName()).append(VERIFY_PROP_ZIP).toString());
            if (!source.getProtocol().equals("http")) {
                return false; // not HTTP
            }
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection conn = (HttpURLConnection)source.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
            conn.connect();         
            
            int statusCode = 0;
            try {
                statusCode = conn.getResponseCode();
            }
            catch(Exception ex) {
                return false; // probably unable to connect
            }
            
            // *
            // * Attempt to get content type, fall back to text/html
            // *
            String contentType = null;
            try {
                contentType = conn.getContentType();
                if (contentType == null) {
                    contentType = "text/html";
                }
            }
            catch (Exception exc) {
                contentType = "text/html";
            }
            
            long lmod = conn.getLastModified();

            conn.disconnect();
            
            // * 
            // * Examine the client's last modified property and content type
            // * and make certain it is zip
            // *
            if (((statusCode/100) != 2) /* successful */
                || (contentType.indexOf("application/zip") <= -1) /* No ZIP */
                ) {
                return false;
            }
            
            // *
            // * If the proplocal last modified time is less than the remote,
            // * then indeed there is a fresh verifier.
            // * Also, make sure to delete the old verifier file.
            // *
            if (propFile.lastModified() < lmod) {
                propFile.delete();
                return true; // caller must fetch the new verifier
            }
            return false;
        }
        catch (Exception exc) {
            // *
            // * Stay with false
            // *
            return false; 
        }
    }
    
    /** 
     *  This constructor reads or builds a property file based on the
     *  parameters supplied.  When the property file is missing 
     *  and/or the file size could not be determined, then the 
     *  constructor will throw exception:  EXM_NPF.<br>
     *  Properties in SDMVerificationProperties:
     *  CompressedSize_<filename>
     *  SegmentSize_<filename>
     *  SegmentChecksum_<filename>.<idx>
     *
     *  @param	fn	Verification File Name (may be NULL, default="default")
     *  @param	dir	Temp directory for verification properties, 
     *          if NULL, then current directory is used
     *  @param	pu  The Downloader's VERIFYURL to read the Property file.
     *  @exception	SDMException thrown when an error occurs, especially
     *              when EXM_NPF occurrs.
     */
    public SDMVerificationProperties(String fn, String dir, String pu)
        throws SDMException
    {
        // *
        // * Examine the filename
        // *
        if (fn != null) {
        	fileName = fn;
        } // else stay with default

        // *
        // * Examine the directory, if null
        // * then set VERIFY_PROP_DIR as default
        // *
        if (dir == null) {
            dir = VERIFY_PROP_DIR;
        } // else stay with given
        
        // *
        // * Locate the property file and allocate the copy buffer
        // *
        File propFile = null;
        byte[] BUFFER = null; // initialize later
        try {
            propFile = new File(dir + File.separator + fileName + VERIFY_PROP_SDM);
            BUFFER = new byte[(int) SDMVerificationProperties.VERIFY_PROP_BUF_SIZE]; 
        } catch (Exception exc) {
        	throw new SDMException( "EXM_NPF" );
        }
        
        // *
        // * Based on URL and file last modified time tell
        // * if the propFile exists and is sufficiently recent
        // *
        boolean makeURL = true;
        try {
            if ((propFile.exists())) {
                long lastmod = propFile.lastModified();
                long currTime = (new Date()).getTime();
                if (currTime < (lastmod + VERIFY_PROP_EXP_TIME))  {
                	makeURL = false; // wait until expiration date
                } // else make URL
            } else {
            	makeURL = true;
            }
        }
        catch (Exception exc) {
            // there was some problem, 
            // so stay with "make URL" true
            makeURL = true; 
        }
        
        // *
        // * Catch any exception thrown from HTTP operation
        // * such as unknown location of the verification URL
        // *
        if (pu != null) {
        	if (makeURL) {
                try {
                	File zipFile = new File(propFile.getPath() + VERIFY_PROP_ZIP);
                	if (zipFile.exists()) {
                		zipFile.delete();
                	}
                    URL source = new URL(new StringBuffer(pu).
                            append("/").append(zipFile.getName()).toString());
                    if (!source.getProtocol().equals("http")) {
                    	throw new SDMException( "EXM_NPF" );
                    }
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection conn = (HttpURLConnection)source.openConnection();
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Sun Download Manager/2.0");
                    conn.connect();         

                    int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                    try {
                    	statusCode = conn.getResponseCode();
                    }
                    catch(Exception ex) {
                        // stay with HTTP bad request
                    }

                    // *
                    // * Attempt to get content type, fall back to text/html
                    // *
                    String contentType = null;
                    try {
                    	contentType = conn.getContentType();
                    	if (contentType == null) {
                    		contentType = "text/html";
                    	}
                    }
                    catch (Exception exc) {
                    	contentType = "text/html";
                    }

                    // * 
                    // * Examine the client's last modified property 
                    // * and the content type of the requested
                    // * object and make certain it is ZIP
                    // *
                    if (((statusCode/100) != 2) /* successful */
                    	|| (contentType.indexOf("application/zip") <= -1) /* No ZIP */
                    	) {
                    	// nothing to copy, 
                        // but do close the connection
                    } else {
                        // *
                        // * If the propFile exists, but is older than remote, 
                        // * or the propFile does not exist, then make it
                        // *
                        boolean makeFileNow = false;
                        if ((propFile.exists())) {
                            long lastmod = propFile.lastModified();
                            long lmod = conn.getLastModified();
                            if (lastmod > lmod) {
                                makeFileNow = false;
                            	if (propFile.exists()) {
                            		propFile.setLastModified((new Date()).getTime());
                            	}
                            } else {
                            	makeFileNow = true;
                            }
                        } else {
                        	makeFileNow = true;
                        }
                        if (makeFileNow) {
                            // *
                            // * Copy the zip file from the resource to pathname
                            // *
                        	if (zipFile.exists()) {
                        		zipFile.delete();
                        	}
                            OutputStream fout = null;
                            try {
                                zipFile.createNewFile();
                                fout = new FileOutputStream(zipFile);
                                InputStream fin = conn.getInputStream();
                                long nread = 0;
                                long subtot = 0;
                                while (true) {
                                    nread = (long) fin.read(BUFFER);
                                    // *
                                    // * Validate the byte-count
                                    // * against the VERIFY_PROP_MAX_SIZE
                                    if (nread > 0) {
                                        if (subtot < VERIFY_PROP_MAX_SIZE) {
                                            subtot = subtot + nread;
                                            fout.write(BUFFER, 0, (int)nread);
                                        } else {
                                            // *
                                            // * Intentionally invalidate
                                            // *
                                            subtot = VERIFY_PROP_MAX_SIZE + 1;
                                            nread = -1;
                                        }
                                    }
                                    // *
                                    // * Watch for end of stream
                                    // *
                                    if (nread > -1) {
                                        continue;
                                    }
                                    // *
                                    // * Close the Output Stream
                                    // * on end-of-stream
                                    // *
                                    fout.close();
                                    break;
                                }
                                // *
                                // * Make certain that the file
                                // * was indeed created
                                // * and is of valid non-zero size.
                                // *
                                if (subtot <= 0 
                                    || subtot >= VERIFY_PROP_MAX_SIZE) {
                                    zipFile.delete();
                                }
                            }
                            catch (Exception exc) {
                                // *
                                // * Delete the zipfile, just in case 
                                // *
                                if (fout != null) try { fout.close(); } catch (Exception e) { }
                            	zipFile.delete();
                            }
                        }
                    }
                    conn.disconnect();
                }
                catch (Exception exc) {
                    // no need to do anything exceptionally
                    // at this point, just eat it and 
                    // stay with the free property file,
                    // if any.
                }
        	}
        }
        ZipInputStream zin = null;
        try {
            File zipFile = new File(propFile.getPath() + VERIFY_PROP_ZIP);
            if (zipFile.exists() && (!propFile.exists() || (propFile.lastModified() <= zipFile.lastModified()))) {
            	String fileInZipName = propFile.getName();
            	// *
            	// * Read the zip file and find the fn in the zipfile
            	// *
            	zin = new ZipInputStream(new FileInputStream(zipFile));
            	ZipEntry ze = null;
            	// *
            	// * iterate through the contents of the zipfile
            	while (true) {
                	ze = zin.getNextEntry();
                	if (ze == null) { // no more elements
                		break;
                	}
                	if (fileInZipName.equals(ze.getName())) {
                		break; // go on
                	}
            	}
            	// *
            	// * If the entry was found, then attempt to save it
            	// *
            	if (ze != null) {
                	if (propFile.exists()) {
                		propFile.delete();
                	}
                    OutputStream fout = null;
                    try {
                    	propFile.createNewFile();
                        fout = new FileOutputStream(propFile);
                        long nread = 0;
                        long subtot = 0;
                        while (true) {
                            nread = (long) zin.read(BUFFER);
                            // *
                            // * Validate the byte-count
                            // * against the VERIFY_PROP_MAX_SIZE
                            if (nread > 0) {
                                if (subtot < VERIFY_PROP_MAX_SIZE) {
                                    subtot = subtot + nread;
                                    fout.write(BUFFER, 0, (int)nread);
                                } else {
                                    // *
                                    // * Intentionally invalidate
                                    // *
                                    subtot = VERIFY_PROP_MAX_SIZE + 1;
                                    nread = -1;
                                }
                            }
                            // *
                            // * Watch for end of stream for the
                            // * matching zip entry
                            // *
                            if (nread > -1) {
                                continue;
                            }
                            // *
                            // * Close the Output Stream
                            // * on end-of-stream
                            // *
                            fout.close();
                            break;
                        }
                        // *
                        // * Make certain that the file
                        // * was indeed created
                        // * and is of valid non-zero size.
                        // *
                        if (subtot <= 0 
                            || subtot >= VERIFY_PROP_MAX_SIZE) {
                            propFile.delete();
                        }
                    }
                    catch (Exception exc) {
                        // *
                        // * Delete the property
                        // * file, just in case 
                        // *
                        if (fout != null) try { fout.close(); } catch (Exception e) { }
                    	propFile.delete();
                    }
            	}
            	zin.close();
            }
            // *
            // * Afterwards, 
            // * if a zipFile exists and a pu is present,
            // * then delete the zipFile, but not the propFile.
            // * The reason for doing this is to allow the propFile to be checked
            // * for expiration in a subsequent operation within
            // * VERIFY_PROP_EXP_TIME (8 hours).
            // * 
            if (zipFile.exists() && (pu != null)) {
            	zipFile.delete();
            }
        }
        catch (Exception exc) {
            // *
            // * Never mind if the read of the zipFile 
            // * into the propFile has thrown an exception.
            // * Just try to stay with what's there, if anything.
            // *
            if (zin != null) try { zin.close(); } catch (Exception e) { }
        }
        
        // *
        // * Prior to creating the SDMProps,
        // * make certain the property file
        // * actually exists
        // *
        if (!propFile.exists()) {
        	throw new SDMException( "EXM_NPF" );
        }
        
        // *
        // * Initialize the underlying SDM properties object (mode 0: read)
        // * There is nothing special done here except save the
        // * property file in the given directory
        // * 
        sdmProps = new SDMProps(propFile.getPath(), 0);
       
        // *
        // * If the verification file is missing required properties,
        // * then invalidate the file and throw exception EXM_NPF.
        // *
        if (pu != null) {
            try {
                if ((getFileSize() > 0) && (getSegmentSize() > 0)) {
                    ; // great; the property file is valid as is
                } else {
                    propFile.delete();
                    throw new SDMException( "EXM_NPF" );
                }
            }
            catch (Exception exc) {
                try {
                    propFile.delete();
                } catch (Exception ignore) { }
                throw new SDMException( "EXM_NPF" );
            }
        }
    }
    
    /**
     *  Method for retrieving the compressed filesize property
     *
     *  @return	The compressed filesize property
     *  @throws SDMException thrown when an error occurs
     */
    public long getFileSize()
        throws SDMException
    {
        String fs = getProp(VERIFY_PROP_FIL_SIZE + fileName);
        try {
            return Long.valueOf(fs).longValue();
        } catch (Exception exc) {
        	throw new SDMException( "EXM_BADINT" );
        }
    }
    
    /**
     *  Method for setting the compressed filesize property
     *
     *  @param	csiz	The compressed filesize property
     *  @throws SDMException thrown when an error occurs
     */
    public void setFileSize(long csiz) 
        throws SDMException
    {
        String sizeText = null;
        try {
        	sizeText = String.valueOf(csiz);
        } catch (Exception exc) {
        	throw new SDMException( "EXM_BADINT" );
        }
        setProp(VERIFY_PROP_FIL_SIZE + fileName, sizeText);
    }
    
    /**
     *  Method for retrieving the segmentsize property
     *
     *  @return	The segment size property
     *  @throws SDMException thrown when an error occurs
     */
    public long getSegmentSize()
        throws SDMException
    {
        String sz = getProp(VERIFY_PROP_SEG_SIZE + fileName);
        try {
            return Long.valueOf(sz).longValue();
        } catch (Exception exc) {
        	throw new SDMException( "EXM_BADINT" );
        }
    }
    
    /**
     *  Method for retrieving the n-th segment checksum property
     *
     *  @param	nseg	The segment index to find
     *  @return	The checksum of the segment
     *  @throws SDMException thrown when an error occurs
     */
    public String getSegmentChecksum(long nseg)
        throws SDMException
    {
        return getProp(VERIFY_PROP_SEG_CSUM + fileName + "." + nseg);
    }
    
    /**
     *  Method for setting the n-th segment checksum property
     *
     *  @param	nseg	The segment index to set
     *  @param	csum	The checksum of the segment
     *  @throws SDMException thrown when an error occurs
     */
    public void setSegmentChecksum(long nseg, String csum)
        throws SDMException
    {
        setProp(VERIFY_PROP_SEG_CSUM + fileName + "." + nseg, csum);
    }
    
    /**
     *  Method for deleting the local property file
     */
    public void delPropFile() {
    	try {
    		sdmProps.delPropFile();
    	} catch (Exception exc) {
    		;
    	}
    }
    
    /**
     *  Wrapper around the SDMProps getProp method
     *
     *  @param	p  The property key
     */
    private String getProp(String p)
        throws SDMException
    {
        return sdmProps.getProp(p);
    }

    /**
     *  Wrapper around the SDMProps putProp method; replaces the
     *  property and saves the file
     *
     *  @param	p  The property key
     *  @param	v  The property value
     */
    private void setProp(String p, String v)
        throws SDMException
    {
        sdmProps.delProp(p);
        sdmProps.putProp(p, v);
        sdmProps.saveProps(VERIFY_PROP_HEADER);
    }
    
}
