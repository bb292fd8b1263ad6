/*
 * Describes a service through the service-info interface: the friendly name and type name are
 * fixed at construction, and the service UUID, replicate UUID, clusterable flag and database
 * resource name can each be read and set. Version, database sharing and the lifecycle driver are
 * constant answers that no field changes.
 */
package com.raldevik.monitorgroupdb;

import com.raldevik.util.UUID;
import com.raldevik.util.soa.utils.RaldeVikServiceInfo;
import com.raldevik.util.soa.utils.IDeploymentUnitLifecycleListener;

public class STMService implements RaldeVikServiceInfo{

	 /**
	  * Stays null until setServiceUUID is called, unlike the replicate UUID, which starts as a new
	  * UUID instance.
	  */
	 private UUID _uuid = null;
	 
	 private String _friendlyName;
	
	 private String _type;	
	 
	 private UUID _replicated_uuid = new UUID();
	 
	 private boolean _clusterable = false;
	 
	 private String _DBResourceName = null;


	     /**
	      * The no-argument form fills in fixed default name and type strings.
	      */
	     public STMService(){
	    	 _friendlyName = "STMStorageService";	    	 
	    	 _type = "DatastoreTestType";
	     }
	 
	     public STMService(String friendlyName,String type){
	    	 _friendlyName = friendlyName;	    	 
	    	 _type = type;
	     }

		public String getServiceTypeName() {			
			return _type;
		}

		

		public String getFriendlyName() {			
			return _friendlyName;
		}

		

		public UUID getServiceUUID() {
			return _uuid;
		}
		
		public void setServiceUUID(UUID uuid){
			_uuid = uuid;
		}
		
		public UUID getReplicateUUID() {
			
			return _replicated_uuid;
		}
		
		public void setReplicateUUID(UUID uuid){
			this._replicated_uuid = uuid;
		}

		public void setResourceSuccess(String resourceName) {
			
		}

		public boolean canShareDatabase() {		
			return false;
		}

		public String getServiceVersion() {			
			return "0.0";
		}

		public boolean isClusterable() {			
			return _clusterable;
		}

		/**
		 * Returns null, so no lifecycle driver is supplied.
		 */
		public IDeploymentUnitLifecycleListener getDeploymentUnitLifecycleDriver() {			
			return null;
		}

		public void setIsClusterable(boolean _clusterable) {
			this._clusterable = _clusterable;
		}

		public String getDBResourceName() {			
			return _DBResourceName;
		}

		public void seDBResourceName(String resourceName) {
			_DBResourceName = resourceName;			
		}

}
