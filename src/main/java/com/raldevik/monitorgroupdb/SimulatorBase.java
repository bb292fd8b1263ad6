package com.raldevik.monitorgroupdb;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogReader;
import com.raldevik.msglog.socketimpl.SocketLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Replays a message traffic log to SocketLogWriters. It can add a suffix to ID headers so replays
 * do not repeat IDs, and can shift timestamps to be relative to the current time.
 */
public class SimulatorBase {
	
	MsgTrafficLogReader m_reader;
	  List m_writerList;
	  int m_loopCount=1;
	  int m_sleepTime=0;
	  boolean m_useNewId=true;
	  boolean m_useCurrentTime=false;
	  boolean m_waitMsgTime=false;
	  boolean m_trafficOnly=false;
	  boolean m_discoveryOnly=false;
	  /**
	   * Only the keys are used, as names of headers to suffix. An empty map means no header is
	   * rewritten. The full constructor replaces this map, so a null argument fails at the first
	   * isEmpty check.
	   */
	  TreeMap m_hdrMap=new TreeMap();
	  int m_suffixSN=1;
	  boolean m_verbose=false;
	  
	  
	  /**
	   * Log time of the first timestamp header seen; 0 means unset. It is never reset, so later
	   * loops still measure offsets from the first entry of the first pass.
	   */
	  private long m_baseTime;
	  private long m_currentTimebase;
	  private boolean m_setFragmentName;
	  
	
	  
	  /**
	   * defult constructor.
	   * 
	   * This should be used when you only want to send content to one
	   * writer, and you want to call sendTo directly.
	   */
	  public SimulatorBase() {
   
	  }
	  
  
	  
	  /**
	   * create a simulator with the sepcified settings.
	   * 
	   * @param reader
	   * @param writerList
	   * @param loopCount
	   * @param sleepTime
	   * @param useNewId
	   * @param useCurrentTime
	   * @param waitMsgTime
	   * @param trafficOnly
	   * @param discoveryOnly
	   * @param hdrMap
	   * @param suffixSN
	   * @param setFragmentName
	   * @param verbose
	   */
	  public SimulatorBase(
			  MsgTrafficLogReader reader,
			  List writerList,
			  int loopCount,
			  int sleepTime,
			  boolean useNewId,
			  boolean useCurrentTime,
			  boolean waitMsgTime,
			  boolean trafficOnly,
			  boolean discoveryOnly,
			  TreeMap hdrMap,
			  int suffixSN,
			  boolean setFragmentName,
			  boolean verbose) {
	    m_reader=reader;
	    m_writerList=writerList;
	    m_loopCount=loopCount;
	    m_sleepTime=sleepTime;
	    m_useNewId=useNewId;
	    m_useCurrentTime=useCurrentTime;
	    m_waitMsgTime=waitMsgTime;
	    m_trafficOnly=trafficOnly;
	    m_discoveryOnly=discoveryOnly;
	    m_hdrMap=hdrMap;
	    m_suffixSN=suffixSN;
	    m_verbose=verbose;
	    m_baseTime=0;
	    m_setFragmentName = setFragmentName;

	    
	    m_currentTimebase=System.currentTimeMillis();
	  }
	  
	  public void setReader (MsgTrafficLogReader reader){
		  
		  m_reader = reader;
	  }

	  
	  
	  /**
	   * use current time or not.
	   * 
	   * @param useCurrentTime
	   */
	  public void setUseCurrentTime(boolean useCurrentTime) {
	    m_useCurrentTime=useCurrentTime;
	  }
	  
	  /**
	   * will simuate the wait by the log time between messages or not.
	   * 
	   * This will be ignored if useCurrentTime is false.
	   * @param waitMsgTime
	   */
	  public void setWaitMsgTime(boolean waitMsgTime){
	  	m_waitMsgTime=waitMsgTime;
	 	 }

	  public void setTrafficOnly(boolean trafficOnly){
		 m_trafficOnly= trafficOnly;
	 }

	  public void setDiscoveryOnly(boolean discoveryOnly){
		  m_discoveryOnly= discoveryOnly;
	 }



	  /**
	   * set the writer list. It has to be called before startIt.
	   * @param writerList
	   */
	  public void setWriterList(List writerList){
	  	m_writerList= writerList;
	 	 }
	  
	  
	  /**
	   * send the content to the given writer untill the file end is reached.
	   * 
	   * @throws Exception
	   */
	  public void sendTo(SocketLogWriter writer) throws Exception{
	  	
	    // Each call replays from the start, so the reader must be set first.
	    m_reader.positionBeforeFirstEntry();
	    
	    MessageLogEntry curEntry = null;
	    
	    // A new random suffix per call gives IDs that differ between calls. It spans the whole int
	    // range, so "abc" may become "abc_-48213".
	    Random generator = new Random(System.currentTimeMillis());
	    int suffixNumber=generator.nextInt();
	    

	    
	    // if new message id will be used.
	    if (m_useNewId)
	      putIdHeadersToMap();

	    
	    // to hold the currentTime.
	    m_currentTimebase=System.currentTimeMillis();

	    
	    do {
	    	
	      if (m_sleepTime>0)
	        Thread.sleep(m_sleepTime);
	      
	      // Waits at most 200 ms for an entry; a null entry ends the pass.
	      curEntry=m_reader.readNextEntry(200);    

	      if (curEntry==null)
	        break;

	      // if this is start or shutdown, these messages will be ignored.
	      if ("STARTUP".equals(curEntry.getType()) || "SHUTDOWN".equals(curEntry.getType()))
	        continue;
	      
	      //if the flag is set to traffic only, don't send any discovery message.
	      if(isDiscoveryMsg(curEntry.getType()) && m_trafficOnly){
	    	  System.out.println("The " + curEntry.getType() + " message is ignored due to trafficOnly flag is set.");
	    	  continue;
	    	  
	      }

	      //if the flag is set to discovery only, don't send any non discovery message.
	      if(!isDiscoveryMsg(curEntry.getType()) && m_discoveryOnly){
	    	  System.out.println("The " + curEntry.getType() + " message is ignored due to discoveryOnly flag is set.");
	    	  continue;
	    	  
	      }
	      	      

	      
	      // append the suffix to the headers in the message.
	      if (!m_hdrMap.isEmpty()){
	    	  
	    	  //repace the id with new setting if applicable
	        	setHdrs(curEntry.getProps(),suffixNumber);
	      }	    	  
	      
	      long pauseTime = 0;
	      
	      // Absent time headers give a pause of 0. Only the two messageTime headers decide the
	      // pause; assoc timestamps are shifted but their waits are dropped.
	      if (m_useCurrentTime){
	    	  Map curMap=curEntry.getProps();
	    	  long pauseTime1=setMsgTime(curMap, "ap:messageTime");
	    	  long pauseTime2=setMsgTime(curMap, "apResponse_ap:messageTime");
	    	  
	    	  setMsgTime(curMap, "ap:assocRequestTimeStamp");
	    	  setMsgTime(curMap, "apResponse_ap:assocRequestTimeStamp");
	    	  
	    	  //if both response and request are set, choose the larger one.
	    	  pauseTime=pauseTime1>pauseTime2? pauseTime1:pauseTime2;

	      }
	      
	    	 //wait until the messageTime is the same as when it is captured or do not wait.
	      if (m_waitMsgTime && pauseTime>0)
	    	  Thread.sleep(pauseTime);

      		//set the wsdlFragmentName if requested
		    if (isDiscoveryMsg(curEntry.getType()) && m_setFragmentName){
		  	  Map curMap= curEntry.getProps();
		  	  // A missing header parses as false, so the entry is not treated as a fragment.
		  	  boolean isFrag = Boolean.parseBoolean((String)curMap.get("ap:wsdlFragment"));
		  	  if (isFrag){	  		  
		  		  String wsdl = new String(curEntry.getData());
		  		  // The data must hold operation name="..."; 16 skips the 15-character marker plus
		  		  // its opening quote, so operation name="getQuote" yields getQuote.
		  		  int opNameStartIdx = wsdl.indexOf("operation name=") + 16;
		  		  int opNameEndIdx = wsdl.indexOf('\"', opNameStartIdx);
		  		  String opName = wsdl.substring(opNameStartIdx, opNameEndIdx);
		  		  curMap.put("ap:wsdlFragmentName", opName);	  		  
		  	  }
		    }
	      
	      writer.addEntry(curEntry.getType(),curEntry.getProps(),curEntry.getData());
	      

	    }
	    while (curEntry!=null);
	    
	  }
	  
	  private boolean isDiscoveryMsg(String eType){
		  return eType.equals("CONTAINER_DISCOVERY") || eType.equals("OBSERVER_DISCOVERY") || eType.equals("ENDPOINT_DISCOVERY");
	  }
	  
	  /**
	   * m_writerList must be set and non-empty, because position 0 is always read.
	   */
	  public void startIt() throws Exception{

	    long totalCnt=0;
	    
	    // if new message id will be used.
	    if (m_useNewId)
	      putIdHeadersToMap();
	      
	    // Each loop replays the whole log; a loop count of 0 or less sends nothing.
	    for (int i=0;i<m_loopCount;i++) {
	    	//on each iteration, we start reading the file from the start
	      m_reader.positionBeforeFirstEntry();
	      
	      
	      // the position used for rolling over the output destination.
	      int position=0;
	      // Round robin: with 3 writers, entries go to 0, 1, 2, 0, … Skipped entries do not
	      // advance the position, and it restarts at 0 each loop.
	      int firstPos=position;
	      int lastPos=m_writerList.size()-1;
	      
	      // the current entry from the log file.
	      MessageLogEntry curEntry=null;
	      
	      // record the time so that the messageTime will be adjusted accordingly.
	      m_currentTimebase=System.currentTimeMillis();

	      //inner loop, go through the file and wait for entry no longer than 200ms.
	      do {
	        curEntry=m_reader.readNextEntry(200);
	        
	        if (curEntry==null)
	          break;
	        
	               	        	      

	        // if this is start or shutdown, these messages will be ignored.
	        if ("STARTUP".equals(curEntry.getType()) || "SHUTDOWN".equals(curEntry.getType()))
	          continue;

	        
	        //if the flag is set to traffic only, don't send any discovery message.
		      if(isDiscoveryMsg(curEntry.getType()) && m_trafficOnly){
		    	  System.out.println("The " + curEntry.getType() + " message is ignored due to trafficOnly flag is set.");
		    	  continue;
		    	  
		      }

		      //if the flag is set to discovery only, don't send any non discovery message.
		      if(!isDiscoveryMsg(curEntry.getType()) && m_discoveryOnly){
		    	  System.out.println("The " + curEntry.getType() + " message is ignored due to discoveryOnly flag is set.");
		    	  continue;
		    	  
		      }

	        
	        // roll over the destinations.
	        SocketLogWriter writer=(SocketLogWriter)m_writerList.get(position);
	        
	        // append the suffix to the headers in the message.
	        if (!m_hdrMap.isEmpty()){
	        	// With suffixSN 1, loop 0 appends "_1" and loop 1 appends "_2", so each pass sends
	        	// distinct IDs.
	        	setHdrs(curEntry.getProps(),m_suffixSN+i);
	        }
	        
	        long pauseTime = 0;
	        //set the new messageTime if applicable
	        if (m_useCurrentTime){
	        	Map curMap=curEntry.getProps();
	        	long pauseTime1=setMsgTime(curMap, "ap:messageTime");
	        	long pauseTime2=setMsgTime(curMap, "apResponse_ap:messageTime");
	        	
	            setMsgTime(curMap, "ap:assocRequestTimeStamp");
		    	setMsgTime(curMap, "apResponse_ap:assocRequestTimeStamp");
	        	
	        	//if both response and request are set, choose the larger one.
	        	pauseTime=pauseTime1>pauseTime2? pauseTime1:pauseTime2;

	        }
	        
	        //set the wsdlFragmentName if requested
		    if (isDiscoveryMsg(curEntry.getType()) && m_setFragmentName){
		  	  Map curMap= curEntry.getProps();
		  	  boolean isFrag = Boolean.parseBoolean((String)curMap.get("ap:wsdlFragment"));
		  	  if (isFrag){	  		  
		  		  String wsdl = new String(curEntry.getData());
		  		  int opNameStartIdx = wsdl.indexOf("operation name=") + 16;
		  		  int opNameEndIdx = wsdl.indexOf('\"', opNameStartIdx);
		  		  String opName = wsdl.substring(opNameStartIdx, opNameEndIdx);
		  		  curMap.put("ap:wsdlFragmentName", opName);	  		  
		  	  }
		    }
	        
	        
	        try {
	        	
		    	 //wait until the messageTime is the same as when it is captured or do not wait.
			      if (m_waitMsgTime && pauseTime>0){
			    	  if (m_verbose)
			    		  System.out.println("Pause " + pauseTime + " milliseconds for messageTime to catch up.");
			    	  
			    	  Thread.sleep(pauseTime);
			      }
	        	
	        	
	        	writer.addEntry(curEntry.getType(),curEntry.getProps(),curEntry.getData());
	          totalCnt++;
	        }
	        catch (Exception ex) {
	        	ex.printStackTrace();
	        	// Any sleep or write failure aborts all remaining loops, and the total count is
	        	// not printed.
	        	throw new RuntimeException("Writing to socket "+writer.getLogConfig().getLogName()+":"+writer.getLogConfig().getLogLocation()+" / Original exception message: "+ex.getMessage());
	        }
	        
	        System.out.println("Send message of type "+curEntry.getType()+" to: "+
	        		writer.getLogConfig().getLogName()+":"+
	        		writer.getLogConfig().getLogLocation());
	        
	        // Reached only after a successful send.
	        position++;
	        if (position>lastPos)
	          position=firstPos;
	        
	        if (m_sleepTime>0) {
	        	
	        	if (m_verbose)
	        		System.out.println("Sleep " + m_sleepTime + " milliseconds between log entry.");
	        	
	          Thread.sleep(m_sleepTime);
	        }

	      }
	      while (curEntry!=null);
	      
	      System.out.println("Finished loop "+(i+1));
	      
	    }        
	    
	    System.out.println("Total log entry sent = "+totalCnt);
	    
	  }



	/**
	 * Each key maps to itself; setHdrs reads only the keys. Both the request names and the
	 * apResponse_ names are listed. Repeated calls just overwrite the same keys.
	 */
	private void putIdHeadersToMap() {

		m_hdrMap.put("ap:clientIntId","ap:clientIntId");
	  m_hdrMap.put("apResponse_ap:clientIntId","apResponse_ap:clientIntId");
	  m_hdrMap.put("ap:interactionId","ap:interactionId");
	  m_hdrMap.put("apResponse_ap:interactionId","apResponse_ap:interactionId");
	  m_hdrMap.put("ap:requestID","ap:requestID");
	  m_hdrMap.put("apResponse_ap:requestID","apResponse_ap:requestID");

	}
	
	
	/**
	 * Appends "_" plus suffix to each listed header that is present and not blank: "abc" with 7
	 * becomes "abc_7". Absent or blank headers are left unchanged.
	 */
	private void setHdrs(Map curMap, int suffixNumber){
		
		// append the suffix to the headers in the message.
        if (!m_hdrMap.isEmpty()) {
        	
          Iterator hdriter=m_hdrMap.keySet().iterator();
          
          while (hdriter.hasNext()) {
          
            String curKey=(String)hdriter.next();
            String curValue=(String)curMap.get(curKey);
            
            if (curValue!=null && curValue.trim().length()>0) {
            	
              String newValue=curValue+"_"+suffixNumber;
              
              curMap.put(curKey,newValue);
              
              if (m_verbose)
            	  System.out.println("\t Replacing header ["+curKey+"]"+"="+curValue+ " with "+newValue);
            }
            

          }
        }
        
	}
	
	
	/**
	 * set the millis in the 'key' as the current date, and return the amount of time in millis the caller needs  to wait before 
	 * the logEntry processing
	 * 
	 * the return could be negative if the time has passed already due to reader is slower than that of the writer.
	 * 
	 * return the amount of time in millis to wait.
	 * @param curMap
	 * @param key
	 * @return
	 */
	private long setMsgTime(Map curMap, String key){
		String timeStr=(String)curMap.get(key);
	    long retValue=0;
	    if (timeStr!=null) {
	    	
	      // The value must parse as a long, or Long.valueOf throws NumberFormatException.
	      long curLogTime=Long.valueOf(timeStr).longValue();
	      
	      //if baseTime is not set, use this as the initial messageTime
	      if (m_baseTime==0)
	    	  m_baseTime=curLogTime;
		      
	      // Example: base 1000 and logged time 4000 give adjTime 3000, so the new time is timebase
	      // + 3000.
	      long adjTime=curLogTime-m_baseTime;
	      
	      //based off the timebase, adjust the newMessageTime relative to the programStart time
	      long newMsgTime = m_currentTimebase+ adjTime;
	      
	      retValue = newMsgTime - System.currentTimeMillis();

	      String newTimeStr=Long.toString(newMsgTime);
	      curMap.put(key,newTimeStr);
	      
	      if (m_verbose)
	    	  System.out.println("\t Replacing message time ["+key+"]"+"="+timeStr+ " with "+newTimeStr);
      }
        

        // Returns 0 and leaves the map unchanged when the key is absent.
        return retValue;
	}

}
