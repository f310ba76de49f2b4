package com.ps;

import com.ps.consul.eclipse.ui.floatplugin.LicenseServer;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;

/**
 * Command line utility that checks whether a given URL points to a reachable
 * license server. If the server can be reached, its URL is printed together
 * with the version of the server.
 * 
 * Usage:
 * 
 *   java -cp "pvcore.jar;mail.jar;soap.jar" com.ps.LicenseTest URL
 */

public class LicenseTest {
   
    public static void main( String args[] ) {
        
        // Exactly one argument is accepted; with none or with several, only the usage text is
        // printed.
        if ( args.length == 1 ) {
            try {
                URL      url  = new URL( args[ 0 ] );
                String   info = LicenseServer.getVersion( url );
                // Output appears only after getVersion has returned, so any failure leaves nothing
                // but the error text.
                System.out.println( "License Server found");
                System.out.println( "      URL: " + url );
                System.out.println( "  Version: " + info );
               
            } catch ( MalformedURLException mfe ) {
                System.out.println( "Error invalid URL: " + args[ 0 ] );
            } catch ( CoreException e ) {
                // Errors are printed rather than rethrown, so main returns normally in every
                // branch.
                System.out.println( "Error connecting to License Server" + "\n" + e.getMessage() );
            }
        } else {
            System.out.println( "Error missing argument URL\nUsage: java -cp \"pvcore.jar;mail.jar;soap.jar\" com.ps.LicenseTest URL" );
        }
    }
    
}
