package com.raldevik.msglogdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldevik.msglog.interfaces.IMsgLogInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MsglogDirectExecutorTest {

    /** A fallback that records the names of the calls it receives. */
    static IMsgLogInterface recorder(final List calls) {
        return (IMsgLogInterface) Proxy.newProxyInstance(IMsgLogInterface.class.getClassLoader(),
                new Class[] { IMsgLogInterface.class }, (p, m, a) -> { calls.add(m.getName()); return null; });
    }

    @Test
    public void brokenUrlSendsEveryCallToTheFallback() throws Exception {
        List calls = new ArrayList();
        MsglogDirectExecutor x = new MsglogDirectExecutor("org.h2.Driver", "jdbc:nosuchdbms:target/none", "sa", "", recorder(calls));
        x.submitCursorLogQuery(null);
        x.fetchLogRecordDescriptors(null);
        x.fetchLogRecords(null);
        x.fetchFingerPrintRecords(null);
        x.runQuery(null);
        x.deleteData(null);
        assertEquals("[submitCursorLogQuery, fetchLogRecordDescriptors, fetchLogRecords, fetchFingerPrintRecords, runQuery, deleteData]",
                calls.toString());
        try {
            new MsglogDirectExecutor("org.h2.Driver", "jdbc:nosuchdbms:target/none", "sa", "", null).submitCursorLogQuery(null);
            fail();
        } catch (MsglogDirectExecutor.FallbackUnavailable e) {
        }
    }
}
