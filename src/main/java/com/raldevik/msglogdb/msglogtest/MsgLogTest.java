package com.raldevik.msglogdb.msglogtest;

import com.raldevik.msglogdb.SQLGeneratorTest;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public final class MsgLogTest {
    /**
     * preventing construction
     */
    private MsgLogTest() {
    }

    /**
     * Runs the SQL generator test; args[3] is the destination, optional args[4] turns on verbose output.
     * @param args
     */
    public static void main(String[] args) throws Exception, TransformerException, SAXException {
        // args[0] to args[3] go to the test in order, so at least four arguments are required.
        // args[4] turns verbose on only for "true" in any case.
        boolean verbose = false;
        if(args.length>4){
            verbose = Boolean.valueOf(args[4]).booleanValue();
        }

        SQLGeneratorTest t;
        System.out.println("destination is "+args[3]);
        t = new SQLGeneratorTest(args[0],args[1],args[2],args[3],verbose);
        t.testInterface();
        t.close();
    }
}
