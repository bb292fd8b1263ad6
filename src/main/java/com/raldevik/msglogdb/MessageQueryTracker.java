package com.raldevik.msglogdb;

import com.raldevik.msglog.ParsedLogAddress;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.logging.LogBundleFactory;
import com.raldevik.util.logging.LogEntryId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to detect duplicates returned from multiple message log queries.
 * It remembers the most recently seen log entry time for each distinct destination id.
 */
public class MessageQueryTracker { 
    
    /**
     * Constructor.
     */
    public MessageQueryTracker() {
        mTracker = new HashMap();
        mProcessingAttempts = new HashMap();
    }
    
    /**
     * Constructor.
     *
     * @param state a comma separated list of ParsedLogAddresses
     * @param processingAttempts state saved to track the number of times the
     * current log entry has been seen in a failed query.
     */
    public MessageQueryTracker(String state, String processingAttempts) {
        mTracker = new HashMap();
        mProcessingAttempts = new HashMap();
        if (state != null) {
          // Empty pieces from split are skipped by add and addPA, so a null or empty string leaves
          // the tracker empty.
          String entries[] = state.split(",");
          for (int i = 0; i < entries.length; i++) {
            add(entries[i]);
          }
        }
        if (processingAttempts != null) {
          String paEntries[] = processingAttempts.split(",");
          for (int i = 0; i < paEntries.length; i++) {
            addPA(paEntries[i]);
          }
        }
    }

    /**
     * Parses one destId:logEntryId:attemptCnt entry. A later entry for the same destination
     * replaces an earlier one, and a malformed entry throws IllegalArgumentException.
     */
    private void addPA(String paEntry) {
        if (paEntry == null || paEntry.length() == 0) {
            return;
        }
        ProcessingAttemptState pas = new ProcessingAttemptState(paEntry);
        mProcessingAttempts.put(new Long(pas.getDestId()), pas);
    }
    
    /**
     * Get a string representing the processing attempts state.
     * The format is comma separated list of processing attempt strings.
     * @return see above
     */
    public String getProcessingAttemptsState() {
        StringBuffer ret = new StringBuffer();
        boolean first = true;
        Iterator i = mProcessingAttempts.values().iterator();
        while (i.hasNext()) {
            ProcessingAttemptState pas = (ProcessingAttemptState)i.next();
            String state = pas.getState();
            // Destinations with zero attempts are left out, so the result is empty when nothing
            // has been attempted.
            if (state == null) continue;
            if (!first) {
                ret.append(',');
            }
            first = false;
            ret.append(pas.getState());
        }
        return ret.toString();
    }
    
    /**
     * Get the state of the tracker -- loop through all the
     * lists of logentry addresses appending them as
     * a string that can be parsed by the ctor.
     *
     * @return see above.
     */
    public String getState() {
        StringBuffer ret = new StringBuffer();
        boolean first = true;
        // The output is the inverse of the constructor's state argument: every remembered address
        // joined by commas.
        Iterator i = mTracker.values().iterator();
        while (i.hasNext()) {
          List list = (List)i.next();
          Iterator it = list.iterator();
          while (it.hasNext()) {
            if (!first) {
              ret.append(',');
            }
            first = false;
            ParsedLogAddress pa = (ParsedLogAddress)it.next();
            ret.append(pa.toString());
          }
        }
        return ret.toString();
    }
 
    /**
     * Record a processing attempt for the log entry.
     *
     * @param logaddress log address of the entry
     * @param maxAttempts the number of processing attempts allowed per log entry
     * @return boolean true if the number of processing attempts exceeds maxAttempts
     */
    public boolean recordProcessingAttempt(String logaddress, int maxAttempts) {
        ParsedLogAddress address = null;
        if (logaddress == null) {
            return false;
        }
        address = ParsedLogAddress.parseLogAddress(logaddress);
        Long destIdL = new Long(address.getDestId());
        ProcessingAttemptState pas =
            (ProcessingAttemptState)mProcessingAttempts.get(destIdL);
        // A new state starts at zero attempts for this entry, so the recordAttempt call below
        // counts this as attempt 1.
        if (pas == null) {
            pas = new ProcessingAttemptState(address.getDestId(), address.getLocalId());
            mProcessingAttempts.put(destIdL, pas);
        }
        // With maxAttempts 3, calls one to three for the same entry return false and the fourth
        // returns true. A different local id for the destination restarts the count at 1.
        return pas.recordAttempt(address.getLocalId(), maxAttempts);
    }
    
    /**
     * Add a logaddress to the Tracker. If the logaddress is null or empty
     * the method returns without doing anything.
     *
     * @param logaddress the whole logaddress with wire, destination, and
     * localid fields
     */
    public void add(String logaddress) {

        ParsedLogAddress address = null;

        if (logaddress == null || logaddress.length() == 0) {
            return;
        }
        address = (ParsedLogAddress) ParsedLogAddress.parseLogAddress(logaddress);
          
        Long destIdL = new Long(address.getDestId());
        // Each list in mTracker is non-empty, and all its addresses share one log time, the newest
        // seen for that destination. The get(0) calls rely on this.
        List lastProcessed = (List) mTracker.get(destIdL);
        boolean add = true;
        if (lastProcessed != null) {              
            ParsedLogAddress first = (ParsedLogAddress)lastProcessed.get(0);
            // An address older than the remembered time is already covered, so nothing is kept.
            if (address.getLocalId().getLogTime() < first.getLocalId().getLogTime()) {
                //ignore it
                add = false;
            } else {
                if (first.getLocalId().getLogTime() == address.getLocalId().getLogTime()) {
                    //if we get here, times must be equal -- log all other entries 
                } else {
                    // A newer time replaces the whole list, which keeps the single-time rule. With
                    // a list at time 100, an address at 120 leaves only the 120 address.
                    lastProcessed.clear();
                }
            }
        }                
            
        if (add) {
            if (lastProcessed == null) {
                lastProcessed = new ArrayList();
                mTracker.put(destIdL, lastProcessed);
            }
            lastProcessed.add(address);
        }
    }
    
    /**
     * Returns true if the logaddress was seen already in a prior execution.
     *
     * @param logaddress contains the localId and the destinationId fields
     * @return true if the logaddress was seen during a previous execution
     */
    public boolean alreadySeen(String logaddress) {
        ParsedLogAddress address = ParsedLogAddress.parseLogAddress(logaddress);
        Long destIdL = new Long(address.getDestId());
        List lastProcessed = (List) mTracker.get(destIdL);
            
        if (lastProcessed == null) {                
            return false;
        }
        
        
        // Verifies the single-time rule. -1 means no time has been read yet.
        long time = -1;
        Iterator i = lastProcessed.iterator();
        while (i.hasNext()) {
            ParsedLogAddress pla = (ParsedLogAddress)i.next();
            if (time == -1) {
                time = pla.getLocalId().getLogTime();
            } else if (time != pla.getLocalId().getLogTime()) {
                throw new RuntimeException("time mismatch");
            }
        }
        i = lastProcessed.iterator();
            
        // All times match, so a differing time is decided on the first element: older means seen
        // and newer means not seen. Equal times are matched by serial number.
        while (i.hasNext()) {
            ParsedLogAddress pla = (ParsedLogAddress)i.next();
            if (address.getLocalId().getLogTime() != pla.getLocalId().getLogTime()) {
                //we are not seeing this entry since it is more recent than what has been processed
                return address.getLocalId().getLogTime() < pla.getLocalId().getLogTime();
            }
                
            if (address.getLocalId().getSerialNumber() == pla.getLocalId().getSerialNumber()) {
                 return true;
            }
        }
        
        // The time is the same but no serial number matches, so the entry has not been seen.
        return false;

    }
   
    /**
     * Get the log time of the last bundle successfully processed for the given destId.
     */
    protected long getLastBundleTime(long id) {
        // Returns -1 when nothing has been recorded for the destination. Element 0 is enough
        // because all times in the list are equal.
        List pla = (List)mTracker.get(new Long(id));
        
        if (pla != null) {
            return ((ParsedLogAddress)pla.get(0)).getLocalId().getLogTime();
        }

        return -1;
    }
 
    HashMap mTracker = null;
    //map of MessageQueryTracker.ProcessingAttemptState objects keyed by destinationId
    private Map mProcessingAttempts = null;
    
    /**
     * Counts consecutive processing attempts of the current log entry for one destination. It is
     * serialized as destId:logEntryId:attemptCnt.
     */
    private static class ProcessingAttemptState {
    
        ProcessingAttemptState(String entry) {
            try {
                // The first and last colon are used, so the middle log entry id may itself contain
                // colons. Any parse failure becomes an IllegalArgumentException that names the
                // entry.
                int startColon = entry.indexOf(":");
                int endColon = entry.lastIndexOf(":");
                mDestId = Long.parseLong(entry.substring(0, startColon));
                mEntryId = LogBundleFactory.logEntryIdFromString(entry.substring(startColon+1, endColon));
                mAttempts = Long.parseLong(entry.substring(endColon+1));
            } catch (Exception e) {
               IllegalArgumentException iae = new IllegalArgumentException("entry to ProcessingAttemptState \"" + 
                    entry + "\"does not have expected syntax (destId:<logEntryId>:attemptCnt) - " + ObjectUtil.getMessageWithCause(e));
               throw iae;
	        }
        }
        
        public ProcessingAttemptState(long destId, LogEntryId localId) {
            mDestId = destId;
            mEntryId = localId;
            mAttempts = 0;
        }
        
        String getState() {
            // A zero count is not persisted, and getProcessingAttemptsState drops these states.
            if (mAttempts == 0) {
                return null;
            }
            return mDestId + ":" + mEntryId + ":" + mAttempts;
        }
         
        //process the current entry. Returns true if attempts exceeds maxAttempts.
        boolean recordAttempt(LogEntryId id, int maxAttempts) {
            if (mEntryId.equals(id)) {
                mAttempts++;
                if (mAttempts > maxAttempts) {
                    return true;
                }
            } else {
                mEntryId = id;
                mAttempts = 1;
            }
            return false;
        }
        
        public long getDestId() { return mDestId; }
            
        private LogEntryId mEntryId;
        private long mAttempts;
        private long mDestId;
    }
}
