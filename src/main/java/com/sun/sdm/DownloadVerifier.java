/*
 * Computes and checks CRC32 checksums of a file split into fixed-size segments, keeping the file
 * size, segment size and per-segment checksums in an SDMVerificationProperties object. The
 * long-argument constructor reads a local file and records its size and one checksum per segment.
 * The String-argument constructor leaves setup to the properties object, given a file name, path
 * and base URL. Segment counts and sizes are always derived from the stored file size and segment
 * size. maxSegmentVerified scans a downloaded file in order and advances currentSegment, which
 * getProgressValue turns into a 0 to 100 value; main exposes make, check and load commands.
 */
package com.sun.sdm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadVerifier
{
    // -----------------------------------------------------------------------
    /** The verification properties. */
    private SDMVerificationProperties vp;

    // -----------------------------------------------------------------------
    /** The current segment being downloaded, or the current verified segment number. */
    private long currentSegment;

    // -----------------------------------------------------------------------
    /** Maximum progress value. */
    private static final int DEFAULT_MAXIMUM_PROGRESS = 100;

    // -----------------------------------------------------------------------
    // DownloadVerifier(String, String, long)
    public DownloadVerifier(String fPath, String mPath, long segsize)
	throws SDMException
    {
	vp = null;
	currentSegment = 0;

	File f = null;
	CRC32 crc = null;
	byte buf[] = null;
	FileInputStream inp = null;

	try {
	    f = new File(fPath);
	    crc = new CRC32();
	    // The buffer holds exactly one default-size segment and is reused for every read.
	    buf = new byte[(int) segsize];
	} catch (Exception e) {
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}

	// Only the file's name, not its full path, is passed on, together with the directory mPath.
	vp = new SDMVerificationProperties(f.getName(), mPath, segsize);

	try {
	    inp = new FileInputStream(f);
	} catch (Exception e) {
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}

	// The size must be stored before the loop below, because getNumberOfSegments and
	// getSegmentSize(long) both derive from getFileSize().
	try {
	    RandomAccessFile ras = null;
	    ras = new RandomAccessFile(f, "r");
	    vp.setFileSize(ras.length());
	    ras.close();
	} catch (Exception e) {
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}

	long i = 0;

	for (; (i < getNumberOfSegments()) ; i++) {
	    try {
		inp.read(buf);
	    } catch (Exception e) {
		SDMException ne = new SDMException("EXM_FVNF", e);
		ne.addArg(f.getPath());
		throw ne;
	    }

	    crc.reset();
	    // Only the bytes that belong to segment i are summed, so a short last segment ignores
	    // bytes left in buf by the previous read.
	    crc.update(buf, 0, (int) getSegmentSize(i));

	    // The checksum is stored as the decimal string of the unsigned CRC value, which is the
	    // same form isSegmentVerified compares against.
	    vp.setSegmentChecksum(i, String.valueOf(crc.getValue()));
	}

	try {
	    inp.close();
	} catch (Exception e) {
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}
    }

    // -----------------------------------------------------------------------
    // DownloadVerifier(String, String, String)
    public DownloadVerifier(String fileName, String mainPath, String abase_url)
	throws SDMException
    {
	vp = null;
	currentSegment = 0;

	// No checksums are computed here; every segment value comes from whatever the properties
	// object holds.
	vp = new SDMVerificationProperties(fileName, mainPath, abase_url);
    }

    // -----------------------------------------------------------------------
    // newVerifierExists(String, String, String);
    public boolean newVerifierExists(String fileName, String mainPath, String abase_url)
	throws SDMException
    {
	return vp.newVerifierExists(fileName, mainPath, abase_url);
    }

    // -----------------------------------------------------------------------
    // getFileSize()
    /** Returns the total file size from the verification properties. */
    public long getFileSize()
	throws SDMException
    {
	return vp.getFileSize();
    }

    // -----------------------------------------------------------------------
    // getSegmentSize()
    /** Returns the default segment size from the verification properties. */
    public long getSegmentSize()
	throws SDMException
    {
	return vp.getSegmentSize();
    }

    // -----------------------------------------------------------------------
    // getSegmentSize(long)
    /** Returns the size of the specified segment. */
    public long getSegmentSize(long segmentNumber)
	throws SDMException
    {
	// Every segment has the default size except the last, which gets the remainder. Example: a
	// file of 2,621,440 bytes with 1,048,576-byte segments has 3 segments, and segment 2 is
	// 524,288 bytes. When the size divides evenly, the last segment is full size.
	long segment_size = getSegmentSize();

	if (segmentNumber + 1 == getNumberOfSegments()) {

	    try {
		if (getFileSize() % segment_size != 0) {
		    segment_size = getFileSize() % segment_size;
		}
	    } catch (Exception e) {
		// A zero segment size makes the modulo throw, and that is reported as EXM_BADINT.
		throw new SDMException("EXM_BADINT");
	    }
	}

	return segment_size;
    }

    // -----------------------------------------------------------------------
    // getNumberOfSegments()
    /** Returns the number of segments in the file. */
    public long getNumberOfSegments()
	throws SDMException
    {
	long fs = getFileSize();
	long ss = getSegmentSize();

	try {
	    // Rounds the count up. Example: 2,621,440 / 1,048,576 gives 2 remainder 524,288, so the
	    // count is 3. An empty file gives 0 segments, and a zero segment size throws
	    // ArithmeticException.
	    return (long)((fs / ss) + ((fs % ss != 0) ? 1 : 0));
	} catch (Exception e) {
	    throw new SDMException("EXM_BADINT");
	}
    }

    // -----------------------------------------------------------------------
    // isSegmentVerified(byte[], long)
    /** Returns true if the specified segment in the specified buffer is valid. */
    public boolean isSegmentVerified(byte buf[], long segmentNumber)
	throws SDMException
    {
	CRC32 crc = null;
	String sum = null;

	try {

	    // A buffer shorter than the segment cannot match, so it fails without computing a
	    // checksum.
	    if (buf.length < (int) getSegmentSize(segmentNumber)) {
		return false;
	    }

	    crc = new CRC32();
	    crc.update(buf, 0, (int) getSegmentSize(segmentNumber));

	    return (String.valueOf(crc.getValue()).equals(vp.getSegmentChecksum(segmentNumber)));

	} catch (Exception e) { /* ignore */ }

	// Any exception from sizing, summing or looking up the stored checksum also counts as not
	// verified.
	return false;
    }

    // -----------------------------------------------------------------------
    // maxSegmentVerified(File)
    /** Returns the highest numbered segment that is verified. */
    public long maxSegmentVerified(File f)
	throws SDMException
    {
	FileInputStream inp = null;
	byte buf[] = null;
	long i = 0;

	// currentSegment counts the segments confirmed so far, so progress restarts at 0 for each
	// scan.
	currentSegment = 0;

	try {
	    inp = new FileInputStream(f);
	    buf = new byte[(int) getSegmentSize()];
	} catch (Exception e) {
	    currentSegment = 0;
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}

	for (; i < getNumberOfSegments(); i += 1) {
	    try {
		inp.read(buf);
	    } catch (Exception e) {
		currentSegment = 0;
		SDMException ne = new SDMException("EXM_FVNF", e);
		ne.addArg(f.getPath());
		throw ne;
	    }

	    // The scan stops at the first mismatch, so segments after a bad one are never checked even
	    // if they would match.
	    if ( isSegmentVerified(buf, i) == false ) {
		break;
	    }

	    currentSegment = i + 1;
	}

	try {
	    inp.close();
	} catch (Exception e) {
	    currentSegment = 0;
	    SDMException ne = new SDMException("EXM_FVNF", e);
	    ne.addArg(f.getPath());
	    throw ne;
	}

	// Once the scan ends, progress drops back to 0. The return value is the last good index: with
	// 3 segments, a failure at segment 1 gives 0, all passing gives 2, and a failure at segment 0
	// gives -1.
	currentSegment = 0;

	// i is the first segment that failed, or the segment count if all passed
	return i - 1;
    }

    // -----------------------------------------------------------------------
    // getProgressValue()
    /** Returns the current progress value. */
    public int getProgressValue()
    {
	int v = 0;
	long m = 0;

	try {
	    m = getNumberOfSegments();
	} catch (Exception e) {
	    // A failure while counting segments is marked with -1, which falls through to a progress
	    // of 0.
	    m = -1;
	}

	if (m > 0) {
	    try {
		// Example: 3 of 8 segments verified gives 300 / 8 = 37.
		v = (int) ((DEFAULT_MAXIMUM_PROGRESS * currentSegment) / m);
	    } catch (Exception e) {
		v = 0;
	    }

	    if (v < 0) {
		v = 0;
	    }
	    if (v > DEFAULT_MAXIMUM_PROGRESS) {
		v = DEFAULT_MAXIMUM_PROGRESS;
	    }
	} else if (m == 0) {
	    // An empty file has no segments to check, so it is reported as fully done.
	    v = DEFAULT_MAXIMUM_PROGRESS;
	} else {
	    v = 0;
	}

	return v;
    }

    // -----------------------------------------------------------------------
    // getMaximumProgress()
    /** Returns the maximum progress value. */
    public int getMaximumProgress() {
	return DEFAULT_MAXIMUM_PROGRESS;
    } 

    // -----------------------------------------------------------------------
    // delPropFile()
    /** Deletes the verification properties file. */
    public void delPropFile() {
	try {
	    // Any failure while deleting is swallowed, so callers get no signal.
	    vp.delPropFile();
	} catch (Exception e) { /* ignore */ }
    }

    // -----------------------------------------------------------------------
    /**
     * Command line tool:
     *
     *  % java com.sun.sdm.DownloadVerifier make [ segmentSize ] <file> ...
     *  % java com.sun.sdm.DownloadVerifier [ check | load ] <file> ...
     */

    public static void main(String[] args) {

	String checkCommand = "check";
	String makeCommand = "make";
	String loadCommand = "load";
	String comment = "Verification properties for Sun (TM) Download Manager.";

	// 1,048,576 bytes is used when no usable segment size is given.
	long def_segsize = 1024 * 1024;	// 1 MB

	File cur = null;
	File f = null;
	File zipf = null;
	DownloadVerifier dv = null;
	int j = 0;

	try {
	    cur = new File(".");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}

	if (args.length < 2) {
	    System.out.println("Usage: java com.sun.sdm.DownloadVerifier [ " + makeCommand + " [ segmentSize ] | " + checkCommand + " | " + loadCommand + " ] fileName ...");
	    return;
	}

	if (args[0].equals(makeCommand)) {

	    long ssize = def_segsize;

	    j = 1;

	    // With exactly two arguments, args[1] must be the file name. Otherwise args[1] is tried as
	    // a number and consumed only if it parses, so "make big.iso" and "make 4096 big.iso" both
	    // work.
	    if (args.length == 2) {
		ssize = def_segsize;
	    } else {
		try {
		    ssize = Long.valueOf(args[1]).longValue();
		    j++;
		} catch (Exception e) {
		    ssize = def_segsize;
		}
	    }

	    // A zero or negative size would break the segment arithmetic, so it falls back to the
	    // default.
	    if (ssize <= 0) {
		ssize = def_segsize;
	    }

	    for (int i = j; (i < args.length) ; i++) {
		try {
		    dv = new DownloadVerifier(args[i], cur.getCanonicalPath(), ssize);
		    f = new File(cur.getCanonicalPath() + File.separator + (new File(args[i])).getName() + ".sdm");

		    // The constructor is expected to have left "<name>.sdm" in the current directory; if
		    // that file is absent, processing stops with EXM_NPF.
		    if (!f.exists()) {
			throw new SDMException("EXM_NPF");
		    }

		    ZipOutputStream zout = null;
		    byte buf[] = null;
		    long can = 0;
		    FileInputStream finp = null;
		    InputStream ins = null;

		    finp = new FileInputStream(f);
		    zipf = new File(f.getPath() + ".zip");

		    // Any old archive is replaced, not appended to.
		    if (zipf.exists()) {
			zipf.delete();
		    }

		    zipf.createNewFile();

		    try {

			buf = new byte[8192];
			zout = new ZipOutputStream(new FileOutputStream(zipf));
			zout.setComment(comment);
			zout.putNextEntry(new ZipEntry(f.getName()));

			// Copies until read returns -1; a read of 0 bytes writes nothing and loops again.
			do {
			    can = finp.read(buf);

			    if (can > 0) {
				zout.write(buf, 0, (int) can);
			    }

			} while (! (can <= -1));

			zout.closeEntry();
			zout.close();

		    } catch (Exception e) {
			// A partial archive is removed, and processing still continues with the next steps.
			zipf.delete();
		    }

		    finp.close();
		    // The plain .sdm file is deleted in every case that reaches this point, so only the
		    // zipped copy remains, or nothing if zipping failed.
		    f.delete();

		} catch (Exception e) {
		    // The first failing file ends the whole command, and later files are skipped.
		    e.printStackTrace();
		    return;
		}

		System.out.println(SDMRes.getMsg("FILE_MAKE1_TEXT") + args[i] + " " + SDMRes.getMsg("FILE_MAKE2_TEXT"));

	    }

	    return;

	} else if (args[0].equals(checkCommand)) {

	    for (int i = 1; (i < args.length) ; i++) {
		boolean b = false;
		try {
		    f = new File(args[i]);
		    dv = new DownloadVerifier(f.getName(), cur.getCanonicalPath(), (String) null);
		    // A file counts as complete only when the last verified index plus one equals the
		    // segment count, meaning every segment matched.
		    b = (dv.getNumberOfSegments() == dv.maxSegmentVerified(f) + 1);
		} catch (Exception e) {
		    e.printStackTrace();
		    return;
		}

		if (b) {
		    System.out.println(SDMRes.getMsg("FILE_CHECK1_TEXT") + args[i] + " " + SDMRes.getMsg("FILE_CHECK2_TEXT"));
		} else {
		    System.out.println(SDMRes.getMsg("FILE_CHECK1_TEXT") + args[i] + " " + SDMRes.getMsg("FILE_CHECK3_TEXT"));
		}
	    }

	} else if (args[0].equals(loadCommand)) {

	    SDMConfigurationProperties cp = null;
	    SDMOnlineProperties op = null;

	    try {
		cp = new SDMConfigurationProperties();
		op = new SDMOnlineProperties();
		// The proxy settings are placed in the system properties before any verifier is built, so
		// network access made while loading uses the configured proxy.
		if (cp.getUseProxy()) {
		    System.getProperties().put("proxySet", "true");
		    System.getProperties().put("proxyHost", cp.getProxyAddress());
		    System.getProperties().put("proxyPort", cp.getProxyPort());
		} else {
		    System.getProperties().put("proxySet", "false");
		    System.getProperties().remove("proxyHost");
		    System.getProperties().remove("proxyPort");
		}
	    } catch (Exception e) {
		e.printStackTrace();
		return;
	    }

	    for (int i = 1; (i < args.length) ; i++) {
		try {
		    f = new File(args[i]);
		    // Building the verifier with the online base URL is the only work done per file; the
		    // message below is printed after it succeeds.
		    dv = new DownloadVerifier(f.getName(), cur.getCanonicalPath(), op.getVerificationBaseURL());
		} catch (Exception e) {
		    e.printStackTrace();
		    return;
		}

		System.out.println(SDMRes.getMsg("FILE_LOAD1_TEXT") + args[i] + " " + SDMRes.getMsg("FILE_LOAD2_TEXT"));
	    }

	    return;

	} else {
	    System.out.println("Usage: java com.sun.sdm.DownloadVerifier [ " + makeCommand + " [ segmentSize ] | " + checkCommand + " | " + loadCommand + " ] fileName ...");
	    return;
	}
    }
}
