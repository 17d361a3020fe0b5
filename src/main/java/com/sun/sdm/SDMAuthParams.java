/*
 * Holds one set of login details for a protocol, host and port; clone gives the copy its own
 * password array, and toString leaves the password out.
 */
package com.sun.sdm;

import java.io.Serializable;

public class SDMAuthParams implements Serializable {

    String protocol;
    String site;
    int port;
    String user;
    char pwd[];

    public SDMAuthParams(String protocol, String site, int port, String user, char pwd[]) {
	this.protocol = protocol;
	this.site = site;
	this.port = port;
	this.user = user;
	this.pwd = pwd;
    }

    protected Object clone() {
	return new SDMAuthParams(protocol, site, port, user, (char[]) pwd.clone());
    }

    public String toString() {
	return protocol + "://" + site + ":" + port + " = " + user;
    }
}
