/*
 * Registers the CDO property manager once per JVM and gives each instance a deserializer taken
 * from one shared implementation. That implementation's default types map the four property
 * interfaces to implementation classes given by name. The first constructor call both registers
 * that instance and builds the shared implementation; later instances reuse it until cleanup drops
 * it. After cleanup, the next constructor call registers again.
 */
package com.raldevik.cdo.manager;

import com.raldevik.cdo.IAggregateProperty;
import com.raldevik.cdo.IGroupByExpr;
import com.raldevik.cdo.IInternalProperty;
import com.raldevik.cdo.IXpathProperty;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Map;

/**
 * Manager of the CDO property types (namespace http://namespace.raldevik.com/amf): its
 * deserializer creates the property classes named by the property elements of a definition.
 */
public class SOAManager extends SOAManagerBase {

    public static final String TARGET_NAMESPACE = "http://namespace.raldevik.com/amf";

    /**
     * Shared by all instances and guarded by the class lock; null before the first constructor
     * call and after cleanup.
     */
    private static SOAManagerImpl sImpl;

    private Deserializer mDeser;

    public SOAManager() {
        synchronized (SOAManager.class) {
            if (sImpl == null) {
                // Only the instance that creates the implementation is registered, so later
                // instances are never passed to registerManager.
                SOAManagerBase.registerManager(this);
                sImpl = new SOAManagerImpl();
            }
        }
        // Read outside the lock; each instance keeps the deserializer it got here even after
        // cleanup.
        mDeser = sImpl.getDeserializer().getMutableDeserializer();
    }

    public static Deserializer getDefaultDeserializer() {
        // Builds a whole new manager on each call, so the first call in a JVM also does the
        // one-time registration.
        return new SOAManager().getDeserializer();
    }

    public Deserializer getDeserializer() {
        return mDeser;
    }

    public String getTargetNamespace() {
        return TARGET_NAMESPACE;
    }

    public void cleanup() {
        synchronized (SOAManager.class) {
            // Only drops the shared implementation; existing instances keep their deserializers,
            // and the next constructor call registers a manager anew.
            sImpl = null;
        }
    }

    static class SOAManagerImpl extends SOAManagerImplBase {

        SOAManagerImpl() {
            super(false);
        }

        public String getTargetNamespace() {
            return TARGET_NAMESPACE;
        }

        protected GlobalElementDef[] getGlobalElements() {
            return new GlobalElementDef[0];
        }

        protected FaultClassDef[] getFaultClasses() {
            return new FaultClassDef[0];
        }

        protected MappingDef[] getDefaultTypes() {
            // Each property interface is paired with its implementation class as a name string
            // rather than a class literal.
            return new MappingDef[] {
                new MappingDef(IXpathProperty.class, "com.raldevik.cdo.impl.XpathProperty"),
                new MappingDef(IInternalProperty.class, "com.raldevik.cdo.impl.InternalProperty"),
                new MappingDef(IAggregateProperty.class, "com.raldevik.cdo.impl.AggregateProperty"),
                new MappingDef(IGroupByExpr.class, "com.raldevik.cdo.impl.GroupByExpr"),
            };
        }

        protected SchemaTypeMapDef[] getSchemaMappings() {
            return new SchemaTypeMapDef[0];
        }

        protected void addImportedManagers(Map importedManagers, String topNS) {
        }
    }
}
